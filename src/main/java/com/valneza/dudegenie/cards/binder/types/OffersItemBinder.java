/*
 * Fills one offer or promotion row of a RecyclerView from an OffersAndPromotionItem card, on top
 * of the shared CardBinder that supplies the card list and the typefaces. newViewHolder inflates
 * the row, and OffersViewHolder looks up each child view once. bindViewHolder then reads the card
 * at the given position and sets text, typeface and visibility field by field. Holders are
 * recycled, so each field has a branch for both the valid and the empty case. The image is loaded
 * asynchronously by the injected ImageLoader, using display options built in the constructor.
 */
package com.valneza.dudegenie.cards.binder.types;

import android.content.Context;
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
import com.valneza.dudegenie.cards.Card;
import com.valneza.dudegenie.cards.adapter.CardBindAdapter;
import com.valneza.dudegenie.cards.binder.CardBinder;
import com.valneza.dudegenie.cards.miscellaneous.OffersAndPromotionItem;
import com.valneza.dudegenie.util.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class OffersItemBinder extends CardBinder<OffersItemBinder.OffersViewHolder> {

  private static final String TAG = OffersItemBinder.class.getSimpleName();

  ImageLoader imageLoader;
  DisplayImageOptions displayImageOptions;

  public OffersItemBinder(CardBindAdapter dataBindAdapter, ArrayList<Card> cardsList,
      Context context, ImageLoader imageLoader, DisplayImageOptions options) {
    super(dataBindAdapter, cardsList, context);
    this.imageLoader = imageLoader;
    // The business icon stands in while loading, on failure and for an empty URI. Caching in
    // memory and on disk lets a row scrolled back into view reuse its bitmap. IN_SAMPLE_POWER_OF_2
    // decodes at a reduced power-of-two sample size to save memory, and resetViewBeforeLoading
    // clears the view before each load.
    this.displayImageOptions = new DisplayImageOptions.Builder()
        .cacheInMemory(true).cacheOnDisk(true)
        .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
        .showImageOnFail(R.drawable.buisness_default_icon)
        .showImageOnLoading(R.drawable.buisness_default_icon)
        .showImageForEmptyUri(R.drawable.buisness_default_icon)
        .resetViewBeforeLoading(true)
        .build();
  }

  /**
   * attachToRoot is false because RecyclerView adds the row to the parent itself; passing the
   * parent still gives the row its layout params.
   */
  @Override public OffersViewHolder newViewHolder(ViewGroup parent) {
    View v = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.offer_and_promotions_item, parent, false);
    return new OffersViewHolder(v);
  }

  @Override public void bindViewHolder(OffersViewHolder holder, int position) {
    //set the particular view with the data fetched from the card.
    Card card = cardsList.get(position);
    // A card of another type is only logged, and the holder keeps whatever it was last bound with.
    if(!(card instanceof OffersAndPromotionItem)){
      Log.d(TAG, "Not a Offers item card");
    }else {
      OffersAndPromotionItem offersItem = (OffersAndPromotionItem) card;
      // The bold typeface is applied only when a code is shown. An invalid code clears the text so
      // a recycled row does not keep the previous card's code.
      if(StringUtils.isStringValid(offersItem.couponCode)){
        holder.couponCode.setText(offersItem.couponCode);
        holder.couponCode.setTypeface(mTypefaceBold);
      }else {
        Log.d(TAG, "offers coupon code not valid");
        holder.couponCode.setText("");
      }

      // Details and validity hide with INVISIBLE, which keeps their space, while the discount and
      // minimum-order rows below use GONE and collapse. For example, an item with details but no
      // validity shows the details line and a blank gap where the validity would be.
      if(StringUtils.isStringValid(offersItem.offerDetails)){
        holder.shortDesc.setText(offersItem.offerDetails);
        holder.shortDesc.setTypeface(mTypeface);
        holder.categoryLayout.setVisibility(View.VISIBLE);
      }else {
        holder.categoryLayout.setVisibility(View.INVISIBLE);
      }

      if(StringUtils.isStringValid(offersItem.offerValidity)){
        holder.validity.setText(offersItem.offerValidity);
        holder.validity.setTypeface(mTypeface);
        holder.validityLayout.setVisibility(View.VISIBLE);
      }else{
        holder.validityLayout.setVisibility(View.INVISIBLE);
      }

      // Whether the extended block shows depends on each item's own mini flag, not on any flag of
      // the binder.
      if(!offersItem.getIsMini()){
        holder.extendedLayout.setVisibility(View.VISIBLE);
      }else {
        holder.extendedLayout.setVisibility(View.GONE);
      }

      if(StringUtils.isStringValid(offersItem.maxDiscount)){
        holder.maxDiscAmount.setText(offersItem.maxDiscount);
        holder.maxDiscAmount.setTypeface(mTypeface);
        holder.maxDiscLayout.setVisibility(View.VISIBLE);
      }else {
        holder.maxDiscLayout.setVisibility(View.GONE);
      }

      if(StringUtils.isStringValid(offersItem.minOrderAmount)){
        holder.minOrderAmount.setText(offersItem.minOrderAmount);
        holder.minOrderAmount.setTypeface(mTypeface);
        holder.minOrderLayout.setVisibility(View.VISIBLE);
      }else {
        holder.minOrderLayout.setVisibility(View.GONE);
      }

      // The progress bar is hidden and the default icon is set before any load, so the row shows
      // the placeholder at once, whether or not a URL follows.
      holder.progressBar.setVisibility(View.GONE);
      holder.image.setVisibility(View.VISIBLE);
      holder.image.setImageResource(R.drawable.buisness_default_icon);
      if(StringUtils.isStringValid(offersItem.imageUrl)){
        Log.d("devoffers","profile : "+offersItem.imageUrl);
        imageLoader.displayImage(offersItem.imageUrl, holder.image, displayImageOptions);
      }else {
        // Cancelling drops a load still running for this ImageView from its previous card, which
        // would otherwise finish and overwrite the default icon.
        imageLoader.cancelDisplayTask(holder.image);
      }
    }

  }

  @Override public int getItemCount() {
    return count;
  }

  /**
   * Holds the child views found once per inflated row, so a bind does not search the view tree
   * again for each position.
   */
  static class OffersViewHolder extends RecyclerView.ViewHolder {
    TextView couponCode;
    TextView shortDesc;
    TextView validity;
    ImageView image;
    LinearLayout extendedLayout;
    LinearLayout maxDiscLayout;
    LinearLayout minOrderLayout;
    TextView maxDiscAmount;
    TextView minOrderAmount;
    LinearLayout categoryLayout;
    LinearLayout validityLayout;
    ProgressBar progressBar;

    public OffersViewHolder(View itemView) {
      super(itemView);
      couponCode              = (TextView)  itemView.findViewById(R.id.offers_coupon_code);
      shortDesc               = (TextView)  itemView.findViewById(R.id.offers_coupon_details);
      validity                = (TextView)  itemView.findViewById(R.id.offers_coupon_validity);
      image                   = (ImageView) itemView.findViewById(R.id.offers_coupon_image);
      extendedLayout          = (LinearLayout) itemView.findViewById(R.id.coupon_extended_layout);
      maxDiscLayout           = (LinearLayout) itemView.findViewById(R.id.coupon_max_disc_layout);
      minOrderLayout          = (LinearLayout) itemView.findViewById(R.id.coupon_min_order_layout);
      maxDiscAmount           = (TextView)  itemView.findViewById(R.id.coupon_max_disc_amount);
      minOrderAmount          = (TextView)  itemView.findViewById(R.id.coupon_min_order_amount);
      categoryLayout          = (LinearLayout) itemView.findViewById(R.id.offers_categories_layout);
      validityLayout          = (LinearLayout) itemView.findViewById(R.id.offers_validity_layout);
      progressBar             = (ProgressBar) itemView.findViewById(R.id.business_offer_image_progress);
    }

  }
}
