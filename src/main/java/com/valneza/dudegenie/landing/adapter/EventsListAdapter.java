/*
 * Builds rows for the event lists shown by EventsFragment. Each row is inflated from
 * complete_order_row, and its image, mood, title, price and timestamp views are looked up once and
 * kept in a ViewHolder set as the row's tag. Only the title is filled, with the string at that
 * position. The public static foodList lets EventsFragment keep one food list across its
 * instances.
 */
package com.valneza.dudegenie.landing.adapter;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valneza.dudegenie.R;

import java.util.List;

public class EventsListAdapter extends ArrayAdapter<String> {

    /**
     * Shared by all instances; EventsFragment fills it the first time a food page is built and
     * hands the same list object to every later food page.
     */
    public static List<String> foodList;
    private final AppCompatActivity mContext;

    public EventsListAdapter(AppCompatActivity context, int resource, List<String> objects) {
        super(context, resource, objects);
        mContext = context;
    }

    @Override
    public View getView(int position, View customView, ViewGroup parent) {

        ViewHolder myHolder;
        if (customView == null) {

            myHolder = new ViewHolder();
            customView = mContext.getLayoutInflater().inflate(R.layout.complete_order_row, null);
            myHolder.mImageView = (ImageView) customView.findViewById(R.id.img_complete_item_row);
            myHolder.mBrand = (TextView) customView.findViewById(R.id.mood_complete_item_row);
            myHolder.mTitle = (TextView) customView.findViewById(R.id.title_complete_item_row);
            myHolder.mPrice = (TextView) customView.findViewById(R.id.price_complete_item_row);
            myHolder.mDate = (TextView) customView.findViewById(R.id.timestamp_complete_item_row);

            customView.setTag(myHolder);
        } else {
            myHolder = (ViewHolder) customView.getTag();
        }

        // Only the title changes on bind, so a recycled row keeps whatever its other views already
        // show.
        myHolder.mTitle.setText(getItem(position));

        return customView;
    }

    private class ViewHolder {

        private RelativeLayout cancelLayout;
        private ImageView indicator;
        private TextView mBrand;
        private TextView mCancel;
        private TextView mDate;
        private ImageView mImageView;
        private TextView mPrice;
        private TextView mTitle;
    }
}
