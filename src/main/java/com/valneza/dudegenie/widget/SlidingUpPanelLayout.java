package com.valneza.dudegenie.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Two children: the main view (first) fills the layout, and the panel (second) shows its top
 * panelHeight pixels over the bottom of the main view. When touch is enabled, dragging the panel
 * slides it up over the main view or back down; on release it settles open or collapsed, whichever
 * is nearer. Once open, a downward drag moves the panel only when the panel cannot scroll up itself.
 */
public class SlidingUpPanelLayout extends ViewGroup {

    private static final int SETTLE_DURATION_MS = 200;

    private int mPanelHeight;
    private boolean mTouchEnabled = true;
    // Top of the panel; -1 until the next layout puts it at the collapsed place.
    private int mPanelTop = -1;
    private final int mTouchSlop;
    private float mDownY;
    private float mLastY;
    private boolean mDragging;

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    /**
     * How much of the panel shows when collapsed, in pixels; the panel goes back to collapsed.
     */
    public void setPanelHeight(int panelHeight) {
        mPanelHeight = panelHeight;
        // -1 makes the next onLayout put the panel at the collapsed place.
        mPanelTop = -1;
        requestLayout();
    }

    private int getCollapsedTop() {
        // Never below 0: a panelHeight taller than the layout makes collapsed the same as fully
        // open.
        return Math.max(0, getHeight() - mPanelHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Takes the spec sizes whatever their mode, so the layout needs a bounded size from its
        // parent.
        setMeasuredDimension(width, height);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            // Both children get the full size; the panel is as tall as the layout, so when open it
            // covers the main view.
            getChildAt(i).measure(childWidthSpec, childHeightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        int collapsedTop = Math.max(0, height - mPanelHeight);
        // Keeps a dragged position across layouts, but pulls the panel back when the layout
        // shrinks below it.
        if (mPanelTop < 0 || mPanelTop > collapsedTop) {
            mPanelTop = collapsedTop;
        }
        // There must be at least one child.
        getChildAt(0).layout(0, 0, width, height);
        if (getChildCount() > 1) {
            // Only the top mPanelHeight pixels show when collapsed; the rest lies below the bottom
            // edge.
            getChildAt(1).layout(0, mPanelTop, width, mPanelTop + height);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mTouchEnabled || getChildCount() < 2) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mLastY = mDownY;
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                // Only a gesture that starts on the panel and passes the touch slop is taken, so
                // taps still reach the children.
                if (mDownY >= mPanelTop && Math.abs(dy) > mTouchSlop) {
                    // Up only while the panel is not fully open. Down only when the panel's
                    // content is at its top, so a scrolled list scrolls before the panel moves.
                    boolean slideUp = dy < 0 && mPanelTop > 0;
                    boolean slideDown = dy > 0 && !getChildAt(1).canScrollVertically(-1);
                    if (slideUp || slideDown) {
                        mDragging = true;
                        mLastY = ev.getY();
                    }
                }
                break;
        }
        // Once true, the child gets ACTION_CANCEL and the rest of the gesture comes to
        // onTouchEvent.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mTouchEnabled || getChildCount() < 2) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mLastY = mDownY;
                // Only a touch on the panel is followed.
                return mDownY >= mPanelTop;
            case MotionEvent.ACTION_MOVE:
                // Reached directly when no child took the down event; the drag then starts after
                // the slop in either direction, without the checks in onInterceptTouchEvent.
                if (!mDragging && Math.abs(ev.getY() - mDownY) > mTouchSlop) {
                    mDragging = true;
                }
                if (mDragging) {
                    // Moves by the change since the last event, not since the down, so clamping at
                    // either end does not pile up an offset.
                    movePanelTo(mPanelTop + (int) (ev.getY() - mLastY));
                    mLastY = ev.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    int collapsedTop = getCollapsedTop();
                    // Example: height 1000 and panelHeight 200 give collapsedTop 800; a release
                    // above 400 opens the panel, otherwise it collapses.
                    settleTo(mPanelTop < collapsedTop / 2 ? 0 : collapsedTop);
                }
                return true;
        }
        // Other actions, such as extra pointers, are consumed so the gesture stays here.
        return true;
    }

    private void movePanelTo(int top) {
        // Clamped between 0 (open) and the collapsed top.
        top = Math.max(0, Math.min(top, getCollapsedTop()));
        View panel = getChildAt(1);
        // Moves the panel without a layout pass; mPanelTop is kept in step so the next onLayout
        // keeps the position.
        panel.offsetTopAndBottom(top - mPanelTop);
        mPanelTop = top;
    }

    private void settleTo(int top) {
        // Starts from wherever the panel is now.
        ValueAnimator animator = ValueAnimator.ofInt(mPanelTop, top);
        animator.setDuration(SETTLE_DURATION_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                movePanelTo((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }
}
