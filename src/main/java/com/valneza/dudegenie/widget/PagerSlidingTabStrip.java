/*
 * setViewPager builds one TextView per adapter page inside a horizontal LinearLayout and registers
 * a PageListener on the pager. When the pager selects a page, the listener stores the position in
 * mCurrentPosition, restyles the tabs, scrolls the strip, then passes the event on to the optional
 * delegate; scroll and state events are only passed on. onDraw reads the same mCurrentPosition to
 * place the underline, so one field drives both the styling and the indicator. Tab taps only call
 * setCurrentItem, and the strip then updates through the same listener.
 */
package com.valneza.dudegenie.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One tab per page title of the pager's adapter. A tap on a tab shows its page; the current tab is
 * bold, fully opaque and underlined, and is scrolled into the middle of the strip.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private static final int TAB_PADDING_DP = 12;
    private static final int INDICATOR_HEIGHT_DP = 3;
    private static final float UNSELECTED_TAB_ALPHA = 0.6f;

    private LinearLayout mTabsContainer;
    private ViewPager mPager;
    private ViewPager.OnPageChangeListener mDelegatePageListener;
    private int mCurrentPosition;
    private Paint mIndicatorPaint;
    private int mIndicatorHeight;
    private int mTabPadding;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // When the tabs together are narrower than the strip, the container is stretched to the
        // strip's width.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        // A ViewGroup skips onDraw by default; without this line the underline would never be
        // painted.
        setWillNotDraw(false);

        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mIndicatorHeight = dpToPx(INDICATOR_HEIGHT_DP);
        mTabPadding = dpToPx(TAB_PADDING_DP);
        mIndicatorPaint = new Paint();
        mIndicatorPaint.setColor(Color.WHITE);
    }

    /**
     * Builds the tabs from the pager's adapter, which must be set first, and follows the pager's
     * page changes.
     */
    public void setViewPager(ViewPager pager) {
        mPager = pager;
        pager.addOnPageChangeListener(new PageListener());

        mTabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // PagerAdapter's default getPageTitle returns null, which leaves that tab's text empty.
        for (int i = 0; i < adapter.getCount(); i++) {
            addTab(i, adapter.getPageTitle(i));
        }
        // The first selection is only styled here; the strip is not scrolled to it.
        mCurrentPosition = pager.getCurrentItem();
        updateTabStyles();
    }

    /**
     * The listener that hears the pager's page changes after the strip has handled them.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mDelegatePageListener = listener;
    }

    private void addTab(final int position, CharSequence title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setTextColor(Color.WHITE);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setPadding(mTabPadding, 0, mTabPadding, 0);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is fixed when the tab is built. Choosing a different page fires
                // onPageSelected, which restyles the tabs and draws the underline.
                mPager.setCurrentItem(position);
            }
        });
        mTabsContainer.addView(tab, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    private void updateTabStyles() {
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) mTabsContainer.getChildAt(i);
            // A position outside the tab range leaves every tab unselected.
            boolean selected = i == mCurrentPosition;
            tab.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
            tab.setAlpha(selected ? 1f : UNSELECTED_TAB_ALPHA);
        }
        // Redraws the strip so the underline moves under the new tab.
        invalidate();
    }

    private void scrollToTab(int position) {
        View tab = mTabsContainer.getChildAt(position);
        if (tab != null) {
            // Centres the tab. Example: strip width 400, tab left 500, tab width 100 gives 500 -
            // (400 - 100) / 2 = 350; smoothScrollTo keeps the result inside the scrollable range.
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // getChildAt returns null for a missing index, so an empty strip draws no underline.
        View tab = mTabsContainer.getChildAt(mCurrentPosition);
        if (tab != null) {
            // A band mIndicatorHeight tall along the strip's bottom edge, spanning the tab's left
            // and right edges.
            canvas.drawRect(tab.getLeft(), getHeight() - mIndicatorHeight, tab.getRight(), getHeight(),
                    mIndicatorPaint);
        }
    }

    private int dpToPx(int dp) {
        // Example: 3 dp on a display with density 2 gives 6 px; the cast drops any fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // The delegate is optional and may be set at any time, so each callback checks it.
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            mCurrentPosition = position;
            updateTabStyles();
            scrollToTab(position);
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageScrollStateChanged(state);
            }
        }
    }
}
