// Stand-in for the Android support library (android.support.v4.view.PagerAdapter), written for this project.
package android.support.v4.view;

import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies the pages of a ViewPager. A page is any object; isViewFromObject tells which child
 * view of the pager shows it.
 */
public abstract class PagerAdapter {

    /** The pager showing this adapter, told of data changes. */
    ViewPager mViewPager;

    public abstract int getCount();

    public abstract Object instantiateItem(ViewGroup container, int position);

    public abstract void destroyItem(ViewGroup container, int position, Object object);

    public abstract boolean isViewFromObject(View view, Object object);

    public void startUpdate(ViewGroup container) {
    }

    public void setPrimaryItem(ViewGroup container, int position, Object object) {
    }

    public void finishUpdate(ViewGroup container) {
    }

    public CharSequence getPageTitle(int position) {
        return null;
    }

    public void notifyDataSetChanged() {
        // Only the pager hears; the library also notifies registered observers.
        if (mViewPager != null) {
            mViewPager.dataSetChanged();
        }
    }
}
