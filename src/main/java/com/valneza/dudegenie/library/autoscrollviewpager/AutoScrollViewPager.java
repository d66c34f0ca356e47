package com.valneza.dudegenie.library.autoscrollviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * A ViewPager that moves to the next page every interval and wraps from the last page to the
 * first. The page scroll animation takes its usual time multiplied by the auto-scroll factor, or by
 * the swipe factor when the user drags.
 */
public class AutoScrollViewPager extends ViewPager {

    private static final long DEFAULT_INTERVAL_MS = 1500;

    private long interval = DEFAULT_INTERVAL_MS;
    private double autoScrollDurationFactor = 1.0;
    private double swipeScrollDurationFactor = 1.0;
    private boolean isBorderAnimation = true;
    private DurationScroller scroller;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable scrollToNextPage = new Runnable() {
        @Override
        public void run() {
            scrollOnce();
            handler.postDelayed(this, interval);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
        setViewPagerScroller();
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setViewPagerScroller();
    }

    /**
     * Puts a scroller with an adjustable duration into ViewPager's private mScroller; without it
     * the scroll durations stay unchanged.
     */
    private void setViewPagerScroller() {
        try {
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            scroller = new DurationScroller(getContext());
            scrollerField.set(this, scroller);
        } catch (NoSuchFieldException e) {
            scroller = null;
        } catch (IllegalAccessException e) {
            scroller = null;
        }
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setAutoScrollDurationFactor(double factor) {
        autoScrollDurationFactor = factor;
    }

    public void setSwipeScrollDurationFactor(double factor) {
        swipeScrollDurationFactor = factor;
    }

    /**
     * Whether the wrap from the last page to the first is animated.
     */
    public void setBorderAnimation(boolean isBorderAnimation) {
        this.isBorderAnimation = isBorderAnimation;
    }

    /**
     * The first move comes after delayTimeInMills, the next ones every interval.
     */
    public void startAutoScroll(int delayTimeInMills) {
        handler.removeCallbacks(scrollToNextPage);
        handler.postDelayed(scrollToNextPage, delayTimeInMills);
    }

    private void scrollOnce() {
        PagerAdapter adapter = getAdapter();
        if (adapter == null || adapter.getCount() <= 1) {
            return;
        }
        if (scroller != null) {
            scroller.factor = autoScrollDurationFactor;
        }
        int next = getCurrentItem() + 1;
        if (next >= adapter.getCount()) {
            setCurrentItem(0, isBorderAnimation);
        } else {
            setCurrentItem(next, true);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (scroller != null) {
            scroller.factor = swipeScrollDurationFactor;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(scrollToNextPage);
        super.onDetachedFromWindow();
    }

    private static class DurationScroller extends Scroller {

        double factor = 1.0;

        DurationScroller(Context context) {
            super(context);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, (int) (duration * factor));
        }
    }
}
