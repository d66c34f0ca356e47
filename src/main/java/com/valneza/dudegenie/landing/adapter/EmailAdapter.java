/*
 * Supplies rows for a list or spinner of strings: the normal view and the drop-down view both come
 * from one builder that inflates email_adapter_row and shows the string at that position in its
 * title TextView. A ViewHolder stored as the row's tag lets a recycled row skip findViewById.
 */
package com.valneza.dudegenie.landing.adapter;

import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valneza.dudegenie.R;

import java.util.List;

public class EmailAdapter extends ArrayAdapter<String> {

    private static final String TAG = EmailAdapter.class.getSimpleName();
    /**
     * Typed as AppCompatActivity because row inflation uses its getLayoutInflater().
     */
    private AppCompatActivity mContext;
    /**
     * Holder of the row built most recently; overwritten on each call, so it only has meaning
     * inside getMView.
     */
    private ViewHolder myHolder;

    public EmailAdapter(AppCompatActivity context, int resource, List<String> objects) {
        super(context, resource, objects);
        mContext = context;
        Log.d(TAG, "Setting orderStatusAdapter.." + objects.size());
    }

    @Override
    public View getDropDownView(int position, View customView, ViewGroup parent) {
        return getMView(position, customView, parent);
    }

    @Override
    public View getView(int position, View customView, ViewGroup parent) {
        return getMView(position, customView, parent);
    }

    private View getMView(int position, View customView, ViewGroup parent) {

        String mItem = getItem(position);
        Log.d(TAG, "Position----" + position + "---BrandName---" + mItem);
        if (customView == null) {

            myHolder = new ViewHolder();
            // Inflated with a null parent, so the row root's own layout parameters are not
            // resolved against the list.
            customView = mContext.getLayoutInflater().inflate(R.layout.email_adapter_row, null);
            myHolder.mTitle = (TextView) customView.findViewById(R.id.email_item_title);

            customView.setTag(myHolder);

        } else {
            myHolder = (ViewHolder) customView.getTag();
        }

        myHolder.mTitle.setText(mItem);

        return customView;
    }

    private class ViewHolder {

        private TextView mTitle;
    }
}
