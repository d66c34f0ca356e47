package com.valneza.dudegenie.notboringactionbar;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.Random;

/**
 * Shows two pictures in turn, cross-fading between them; while a picture shows it slowly pans and
 * zooms from one random framing to another (the "Ken Burns" effect).
 */
public class KenBurnsSupportView extends FrameLayout {

    private static final long SWAP_INTERVAL_MS = 10000;
    private static final long FADE_DURATION_MS = 500;
    private static final float MIN_SCALE = 1.1f;
    private static final float MAX_SCALE = 1.4f;

    private final ImageView[] mImageViews = new ImageView[2];
    private int mActiveIndex = -1;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Random mRandom = new Random();

    private final Runnable mSwapImageRunnable = new Runnable() {
        @Override
        public void run() {
            swapImage();
            mHandler.postDelayed(this, SWAP_INTERVAL_MS);
        }
    };

    public KenBurnsSupportView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < mImageViews.length; i++) {
            mImageViews[i] = new ImageView(context);
            mImageViews[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(mImageViews[i], new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Sets the two pictures and starts showing them in turn, the first one first.
     */
    public void setResourceIds(Context context, int resourceId1, int resourceId2) {
        mImageViews[0].setImageDrawable(context.getDrawable(resourceId1));
        mImageViews[1].setImageDrawable(context.getDrawable(resourceId2));
        for (ImageView imageView : mImageViews) {
            imageView.setAlpha(0f);
        }
        mActiveIndex = -1;
        mHandler.removeCallbacks(mSwapImageRunnable);
        mSwapImageRunnable.run();
    }

    private void swapImage() {
        int inactiveIndex = mActiveIndex;
        mActiveIndex = (mActiveIndex + 1) % mImageViews.length;
        ImageView active = mImageViews[mActiveIndex];
        ObjectAnimator.ofFloat(active, "alpha", 0f, 1f).setDuration(FADE_DURATION_MS).start();
        if (inactiveIndex >= 0) {
            ImageView inactive = mImageViews[inactiveIndex];
            ObjectAnimator.ofFloat(inactive, "alpha", inactive.getAlpha(), 0f).setDuration(FADE_DURATION_MS).start();
        }
        animateKenBurns(active);
    }

    private void animateKenBurns(ImageView view) {
        float fromScale = randomScale();
        float toScale = randomScale();
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("scaleX", fromScale, toScale),
                PropertyValuesHolder.ofFloat("scaleY", fromScale, toScale),
                PropertyValuesHolder.ofFloat("translationX",
                        randomTranslation(view.getWidth(), fromScale), randomTranslation(view.getWidth(), toScale)),
                PropertyValuesHolder.ofFloat("translationY",
                        randomTranslation(view.getHeight(), fromScale), randomTranslation(view.getHeight(), toScale)));
        animator.setDuration(SWAP_INTERVAL_MS + FADE_DURATION_MS);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
    }

    private float randomScale() {
        return MIN_SCALE + mRandom.nextFloat() * (MAX_SCALE - MIN_SCALE);
    }

    /**
     * A shift that keeps the zoomed picture covering the view.
     */
    private float randomTranslation(int size, float scale) {
        float maxShift = size * (scale - 1) / 2;
        return (mRandom.nextFloat() * 2 - 1) * maxShift;
    }

    @Override
    protected void onDetachedFromWindow() {
        mHandler.removeCallbacks(mSwapImageRunnable);
        super.onDetachedFromWindow();
    }
}
