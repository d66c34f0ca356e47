/*
 * playGif decodes the stream and resets the clock. The first onDraw after that records the start
 * time, and each draw shows the frame at elapsed time modulo the duration, centred, then schedules
 * the next draw. stopGif clears the Movie, so drawing falls back to ImageView's own drawable.
 */
package com.valneza.dudegenie.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;

/**
 * Plays an animated GIF: playGif decodes it and the view draws the frame due at each moment,
 * looping, until stopGif.
 */
public class GifDecoderView extends ImageView {

    // Used when the GIF states no duration.
    private static final int DEFAULT_DURATION_MS = 1000;

    private Movie mMovie;
    /**
     * 0 means not started; onDraw replaces it with the time of the first frame drawn.
     */
    private long mStartTime;

    public GifDecoderView(Context context) {
        super(context);
        // Movie draws with the software renderer.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    public void playGif(InputStream stream) {
        // If decodeStream yields null, the view measures and draws as though stopped.
        mMovie = Movie.decodeStream(stream);
        mStartTime = 0;
        // The measured size follows the new GIF, so a new layout pass is needed.
        requestLayout();
        invalidate();
    }

    public void stopGif() {
        mMovie = null;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mMovie != null) {
            // resolveSize keeps the GIF's own size unless the parent's spec limits it.
            setMeasuredDimension(resolveSize(mMovie.width(), widthMeasureSpec),
                    resolveSize(mMovie.height(), heightMeasureSpec));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mMovie == null) {
            super.onDraw(canvas);
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (mStartTime == 0) {
            mStartTime = now;
        }
        int duration = mMovie.duration() > 0 ? mMovie.duration() : DEFAULT_DURATION_MS;
        // Example: with a 1200 ms GIF and 2500 ms elapsed, 2500 % 1200 = 100, so the frame at 100
        // ms shows and the animation loops.
        mMovie.setTime((int) ((now - mStartTime) % duration));
        mMovie.draw(canvas, (getWidth() - mMovie.width()) / 2f, (getHeight() - mMovie.height()) / 2f);
        // Schedules the next draw at display rate for as long as a Movie is set.
        postInvalidateOnAnimation();
    }
}
