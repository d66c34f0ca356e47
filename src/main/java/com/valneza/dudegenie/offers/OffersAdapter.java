/*
 * Binds a list of OffersAndPromotionItem objects to recycled coupon rows in a RecyclerView. The
 * constructor loads the regular and bold fonts and the image loader options once, and
 * onBindViewHolder applies them to each row. Each text field shows only when
 * StringUtils.isStringValid accepts it: the category and validity blocks turn INVISIBLE and keep
 * their space, while the discount and minimum order blocks turn GONE and collapse. Images load
 * through Universal Image Loader with memory and disk caching, and each load outcome hides the
 * row's progress bar.
 */
package com.valneza.dudegenie.offers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valneza.dudegenie.R;
import com.valneza.dudegenie.cards.miscellaneous.OffersAndPromotionItem;
import com.valneza.dudegenie.util.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class OffersAdapter extends RecyclerView.Adapter<OffersAdapter.OffersViewHolder> {

    private static final String TAG = OffersAdapter.class.getSimpleName();
    /**
     * Held by reference, not copied, so binding and getItemCount follow whatever the caller's list
     * holds at the time.
     */
    ArrayList<OffersAndPromotionItem> offerItems;
    Context mContext;
    /**
     * Loaded from assets once per adapter rather than once per bind.
     */
    Typeface mTypeface, mTypefaceBold;
    ImageLoader imageLoader;
    DisplayImageOptions displayImageOptions;

    public OffersAdapter(ArrayList<OffersAndPromotionItem> list, Context context){
        offerItems = list;
        mContext = context;
        mTypeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/Bariol.ttf");
        mTypefaceBold = Typeface.createFromAsset(mContext.getAssets(), "fonts/Bariol_Bold.otf");
        imageLoader = ImageLoader.getInstance();
        // IN_SAMPLE_POWER_OF_2 decodes with a power-of-two sample size, cutting memory for large
        // images. The cache flags let a recycled row reuse an image that was already fetched.
        displayImageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .build();
    }

    @Override
    public OffersViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to its parent itself.
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.offer_and_promotions_item, viewGroup, false);
        return new OffersViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final OffersViewHolder offersViewHolder, int i) {
        // Every branch below sets the visibility it needs, since a recycled holder keeps whatever
        // its previous item set.
        final OffersAndPromotionItem item = offerItems.get(i);
        // A row with an invalid code is cleared, so a recycled view drops the text it showed before.
        if(StringUtils.isStringValid(item.couponCode)) {
            offersViewHolder.couponCode.setText(item.couponCode);
            offersViewHolder.couponCode.setTypeface(mTypefaceBold);
        }
        else{
            Log.d(TAG, "offers coupon code not valid");
            offersViewHolder.couponCode.setText("");
        }

        if(StringUtils.isStringValid(item.offerDetails)) {
            offersViewHolder.shortDesc.setText(item.offerDetails);
            offersViewHolder.shortDesc.setTypeface(mTypeface);
            offersViewHolder.categoryLayout.setVisibility(View.VISIBLE);
        }
        else{
            // INVISIBLE keeps the row layout steady even when there is no category text.
            offersViewHolder.categoryLayout.setVisibility(View.INVISIBLE);
        }

        if(StringUtils.isStringValid(item.offerValidity)) {
            offersViewHolder.validity.setText(item.offerValidity);
            offersViewHolder.validity.setTypeface(mTypeface);
            offersViewHolder.validityLayout.setVisibility(View.VISIBLE);
        }
        else{
            offersViewHolder.validityLayout.setVisibility(View.INVISIBLE);
        }

        // Always made visible whatever the item holds; only the discount and minimum order blocks
        // below are toggled.
        offersViewHolder.extendedLayout.setVisibility(View.VISIBLE);

        if(StringUtils.isStringValid(item.maxDiscount)){
            offersViewHolder.maxDiscAmount.setText(item.maxDiscount);
            offersViewHolder.maxDiscAmount.setTypeface(mTypeface);
            offersViewHolder.maxDiscLayout.setVisibility(View.VISIBLE);
        }
        else{
            // GONE collapses the block, so an offer without a maximum discount takes less room.
            offersViewHolder.maxDiscLayout.setVisibility(View.GONE);
        }

        if(StringUtils.isStringValid(item.minOrderAmount)){
            offersViewHolder.minOrderAmount.setText(item.minOrderAmount);
            offersViewHolder.minOrderAmount.setTypeface(mTypeface);
            offersViewHolder.minOrderLayout.setVisibility(View.VISIBLE);
        }
        else{
            offersViewHolder.minOrderLayout.setVisibility(View.GONE);
        }

        if(StringUtils.isStringValid(item.imageUrl)) {
            // Loads into the row's image view, so a load from an earlier bind of a recycled row is
            // cancelled rather than shown.
            imageLoader.displayImage(item.imageUrl, offersViewHolder.image, displayImageOptions, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // On failure, and likewise on cancel below, the spinner is hidden and the
                    // image view is left visible with whatever it already shows.
                    offersViewHolder.progressBar.setVisibility(View.GONE);
                    offersViewHolder.image.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // Sets the bitmap by hand, in addition to the loader's own display into the
                    // same view, then hides the spinner.
                    offersViewHolder.image.setImageBitmap(loadedImage);
                    offersViewHolder.progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    offersViewHolder.progressBar.setVisibility(View.GONE);
                    offersViewHolder.image.setVisibility(View.VISIBLE);
                }
            });
        }
        else{
            // With no URL the spinner is hidden at once, no request is made, and the row drops any
            // load and image of its previous offer.
            imageLoader.cancelDisplayTask(offersViewHolder.image);
            // A placeholder drawable stands in for offers without an image URL.
            offersViewHolder.image.setImageResource(R.drawable.buisness_default_icon);
            offersViewHolder.progressBar.setVisibility(View.GONE);
            offersViewHolder.image.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // Counts the live list, so items added later show only after the adapter is told of the
        // change.
        return offerItems.size();
    }

    /**
     * Looks up each row's views once, when the row is inflated, so binding only sets values.
     */
    static class OffersViewHolder extends RecyclerView.ViewHolder{

        TextView couponCode, shortDesc, validity, maxDiscAmount, minOrderAmount;
        ImageView image;
        LinearLayout categoryLayout, validityLayout, extendedLayout, maxDiscLayout, minOrderLayout;
        ProgressBar progressBar;
        public OffersViewHolder(View itemView) {
            super(itemView);
            couponCode = (TextView) itemView.findViewById(R.id.offers_coupon_code);
            shortDesc = (TextView) itemView.findViewById(R.id.offers_coupon_details);
            validity = (TextView) itemView.findViewById(R.id.offers_coupon_validity);
            image = (ImageView) itemView.findViewById(R.id.offers_coupon_image);
            extendedLayout = (LinearLayout) itemView.findViewById(R.id.coupon_extended_layout);
            maxDiscLayout = (LinearLayout) itemView.findViewById(R.id.coupon_max_disc_layout);
            minOrderLayout = (LinearLayout) itemView.findViewById(R.id.coupon_min_order_layout);

            maxDiscAmount = (TextView) itemView.findViewById(R.id.coupon_max_disc_amount);
            minOrderAmount = (TextView) itemView.findViewById(R.id.coupon_min_order_amount);
            categoryLayout = (LinearLayout) itemView.findViewById(R.id.offers_categories_layout);
            validityLayout = (LinearLayout) itemView.findViewById(R.id.offers_validity_layout);
            progressBar = (ProgressBar) itemView.findViewById(R.id.business_offer_image_progress);
        }
    }
}
