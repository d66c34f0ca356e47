/*
 * Keeps one duration from its constructor and hands it to Scroller's five-argument startScroll
 * from both overloads. This way the four-argument form, which would otherwise fall back to
 * Scroller's default duration, uses it too.
 */
package com.valneza.dudegenie.util;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * A Scroller whose every scroll takes the same time, whatever duration the caller asks for.
 */
public class FixedSpeedScroller extends Scroller {

    /**
     * In milliseconds, as Scroller expects.
     */
    private int mDuration;

    public FixedSpeedScroller(Context context, Interpolator interpolator, int duration, boolean flywheel) {
        super(context, interpolator, flywheel);
        mDuration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, mDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, mDuration);
    }
}
