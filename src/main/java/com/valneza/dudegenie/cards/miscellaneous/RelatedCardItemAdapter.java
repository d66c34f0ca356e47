/*
 * Binds a list of RelatedCardItem entries to RecyclerView rows, each showing the item's name and
 * an image loaded by Universal Image Loader. The constructor loads the bold font once and keeps
 * the caller's list, loader and display options. onCreateViewHolder inflates a row and caches its
 * views in a holder, and onBindViewHolder fills them for a position. Images load asynchronously,
 * and the listener callbacks switch between the progress bar and the image view as a load starts,
 * finishes, fails or is cancelled.
 */
package com.valneza.dudegenie.cards.miscellaneous;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valneza.dudegenie.R;
import com.valneza.dudegenie.util.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class RelatedCardItemAdapter extends RecyclerView.Adapter<RelatedCardItemAdapter.RelatedCardItemViewHolder> {

    Context mContext;
    /**
     * This is the caller's list itself, not a copy, so changes to it need a notify call on this
     * adapter before the RecyclerView shows them.
     */
    ArrayList<RelatedCardItem> itemList;
    Typeface mTypeface;
    ImageLoader imageLoader;
    DisplayImageOptions displayImageOptions;

    public RelatedCardItemAdapter(ArrayList<RelatedCardItem> items, Context context, ImageLoader imageLoader, DisplayImageOptions displayImageOptions) {
        itemList = items;
        mContext = context;
        // Loading the font here once lets every bound row share one Typeface instead of reading
        // the asset on each bind.
        mTypeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/Bariol_Bold.otf");
        this.imageLoader = imageLoader;
        this.displayImageOptions = displayImageOptions;
    }

    @Override
    public RelatedCardItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.related_pages_card_item, viewGroup, false);
        return new RelatedCardItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RelatedCardItemViewHolder relatedCardItemViewHolder, int i) {
        RelatedCardItem item = itemList.get(i);
        relatedCardItemViewHolder.name.setText(item.name);
        relatedCardItemViewHolder.name.setTypeface(mTypeface);
        // A TextView has to be selected before it can scroll a marquee.
        relatedCardItemViewHolder.name.setSelected(true);
        // Rows with an empty or invalid URL skip loading and show the empty-URI image.
        if(StringUtils.isStringValid(item.url)) {
            // The load is tied to the image view, so a recycled holder drops a late bitmap meant
            // for an earlier row.
            imageLoader.displayImage(item.url, relatedCardItemViewHolder.image, displayImageOptions, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                    relatedCardItemViewHolder.progress.setVisibility(View.VISIBLE);
                    // INVISIBLE rather than GONE keeps the image's space in the row while the
                    // progress bar shows.
                    relatedCardItemViewHolder.image.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    relatedCardItemViewHolder.progress.setVisibility(View.GONE);
                    // On failure the image view is shown again with the options' failure image.
                    relatedCardItemViewHolder.image.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    relatedCardItemViewHolder.progress.setVisibility(View.GONE);
                    // Sets the bitmap by hand, then undoes the hiding done in onLoadingStarted.
                    relatedCardItemViewHolder.image.setImageBitmap(bitmap);
                    relatedCardItemViewHolder.image.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    // A cancelled load must still clear the progress bar, or the row would keep
                    // spinning with a hidden image.
                    relatedCardItemViewHolder.progress.setVisibility(View.GONE);
                    relatedCardItemViewHolder.image.setVisibility(View.VISIBLE);
                }
            });
        } else {
            // Also cancels a load still pending for the row's previous item.
            imageLoader.displayImage(null, relatedCardItemViewHolder.image, displayImageOptions);
            relatedCardItemViewHolder.progress.setVisibility(View.GONE);
            relatedCardItemViewHolder.image.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // Counts the shared list at call time, so the list must not be null.
        return itemList.size();
    }

    /**
     * Static, so a holder keeps no reference to the adapter. It looks up the row's three views
     * once on inflation, so binding reuses them instead of searching the view tree each time.
     */
    static class RelatedCardItemViewHolder extends RecyclerView.ViewHolder {

        TextView name;
        ImageView image;
        ProgressBar progress;

        public RelatedCardItemViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.related_pages_item_name);
            image = (ImageView) itemView.findViewById(R.id.related_pages_item_image);
            progress = (ProgressBar) itemView.findViewById(R.id.related_pages_item_image_progress);
        }
    }
}
