/*
 * Gives the tour one page per entry of the resources array. Each page inflates tour_page, sets the
 * image and caption at the same index, adds itself to the container and returns itself as the
 * page's key. isViewFromObject matches that key by identity, and destroyItem removes the same
 * view.
 */
package com.valneza.dudegenie.wizard;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valneza.dudegenie.R;

/**
 * The app tour: one page per image, with its caption under it.
 */
public class ViewPagerAdapter extends PagerAdapter {

    private Context mContext;
    private int[] mResources;
    private String[] mCaptions;
    private Typeface mTypeface;

    public ViewPagerAdapter(Context context, int[] resources, String[] captions, Typeface typeface) {
        mContext = context;
        mResources = resources;
        mCaptions = captions;
        mTypeface = typeface;
    }

    @Override
    public int getCount() {
        // captions must have at least this many entries, or instantiateItem throws
        // ArrayIndexOutOfBoundsException at the first page without one.
        return mResources.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated without attaching to the container; the view is added by hand below, which the
        // pager expects instantiateItem to do.
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.tour_page, container, false);

        ImageView imageView = (ImageView) itemView.findViewById(R.id.tour_page_image);
        imageView.setImageResource(mResources[position]);

        TextView caption = (TextView) itemView.findViewById(R.id.tour_page_caption);
        caption.setText(mCaptions[position]);
        caption.setTypeface(mTypeface);

        // The view returned here is the object the pager later passes back to destroyItem.
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
