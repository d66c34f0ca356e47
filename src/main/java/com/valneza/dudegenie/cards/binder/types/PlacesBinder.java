/*
 * Fills place or event rows of a RecyclerView from PlacesCard entries, on top of the shared
 * CardBinder that holds the card list and typefaces. The isMini flag given at construction drives
 * two things together. getItemCount shows every card in mini mode but only the first card
 * otherwise, and bindViewHolder hides the extended address and timings block in mini mode. Each
 * text field is shown only when isStringValid accepts it, which also rejects the literal text
 * "null". The profile image starts as a default icon chosen by data type and is replaced by an
 * asynchronous ImageLoader load when the card has a usable URL.
 */
package com.valneza.dudegenie.cards.binder.types;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valneza.dudegenie.R;
import com.valneza.dudegenie.cards.Card;
import com.valneza.dudegenie.cards.adapter.CardBindAdapter;
import com.valneza.dudegenie.cards.binder.CardBinder;
import com.valneza.dudegenie.cards.types.PlacesCard;
import com.valneza.dudegenie.discovery.DataTypes;
import com.valneza.dudegenie.util.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class PlacesBinder extends CardBinder<PlacesBinder.PlacesViewHolder> {

  /**
   * Fixed at construction; it switches both the row count and the extended section, so the two
   * always agree.
   */
  boolean isMini;
  ImageLoader imageLoader;
  DisplayImageOptions displayImageOptions;
  /**
   * Text that isStringValid treats as missing, compared ignoring case, so a field holding "null"
   * or "NULL" is hidden like an empty one.
   */
  public String nullString = "null";

  public PlacesBinder(CardBindAdapter dataBindAdapter, ArrayList<Card> cardsList,
      Context context, boolean isMini, ImageLoader imageLoader, DisplayImageOptions displayImageOptions) {
    super(dataBindAdapter, cardsList, context);
    this.cardsList = cardsList;
    this.mContext = context;
    this.isMini = isMini;
    // Caches in memory and on disk, decodes at a power-of-two sample size, and uses the places
    // icon as the stub while loading, on failure and for an empty URI. resetViewBeforeLoading
    // clears a recycled view before each load.
    this.displayImageOptions = new DisplayImageOptions.Builder()
                               .cacheInMemory(true).cacheOnDisk(true)
                               .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                               .showImageOnFail(R.drawable.places_default_icon)
                               .showImageOnLoading(R.drawable.places_default_icon)
                               .showImageForEmptyUri(R.drawable.places_default_icon)
                               .resetViewBeforeLoading(true)
                               .build();
    this.imageLoader = imageLoader;
  }
  @Override public PlacesViewHolder newViewHolder(ViewGroup parent) {
    View v = LayoutInflater.from(parent.getContext())
                           .inflate(R.layout.places_card, parent, false);
    return new PlacesViewHolder(v);
  }

  /**
   * Every card at a bound position must be a PlacesCard, because the cast on the first line throws
   * ClassCastException for any other Card.
   */
  @Override public void bindViewHolder(PlacesViewHolder holder, int position) {
    //set the particular view with the data fetched from the card.
    PlacesCard card = (PlacesCard) cardsList.get(position);
    // The name hides with INVISIBLE, so it keeps its space, while the tag line, category and
    // rating below use GONE and collapse when missing.
    if(isStringValid(card.name)){
      holder.name.setVisibility(View.VISIBLE);
      holder.name.setText(card.name);
      holder.name.setTypeface(mTypefaceBold);
    } else {
      holder.name.setVisibility(View.INVISIBLE);
    }

    if(isStringValid(card.tagLine)){
      holder.subHeading.setVisibility(View.VISIBLE);
      holder.subHeading.setText(card.tagLine);
      holder.subHeading.setTypeface(mTypeface);
    } else {
      holder.subHeading.setVisibility(View.GONE);
    }

    if(isStringValid(card.category)){
      holder.categoryLayout.setVisibility(View.VISIBLE);
      holder.category.setText(card.category);
      holder.category.setTypeface(mTypeface);
    } else {
      holder.categoryLayout.setVisibility(View.GONE);
    }

    // The rating text keeps the layout's typeface, unlike the other text fields.
    if(isStringValid(card.rating)){
      holder.ratingLayout.setVisibility(View.VISIBLE);
      holder.rating.setText(card.rating);
    } else {
      holder.ratingLayout.setVisibility(View.GONE);
    }

    if(!card.isFree){
      holder.freeIcon.setVisibility(View.GONE);
    }else{
      holder.freeIcon.setVisibility(View.VISIBLE);
    }

    // The open or closed image comes from isOpen, and its visibility from showOpen, independently.
    // A card with isOpen false and showOpen true shows the closed icon, while showOpen false hides
    // the icon whatever isOpen says.
    if(card.isOpen){
      holder.closeIcon.setImageResource(R.drawable.event_open_icon);
    } else {
      holder.closeIcon.setImageResource(R.drawable.event_closed_icon);
    }
    if(!card.showOpen){
      holder.closeIcon.setVisibility(View.GONE);
    } else {
      holder.closeIcon.setVisibility(View.VISIBLE);
    }

    // In mini mode only the extended block is hidden; the address and timings views are not
    // touched at all.
    if(isMini) {
      holder.extendedLayout.setVisibility(View.GONE);
    }else {

      if(isStringValid(card.address)){
        holder.addressLayout.setVisibility(View.VISIBLE);
        holder.addressText.setText(card.address);
        holder.addressText.setTypeface(mTypeface);
      } else {
        holder.addressLayout.setVisibility(View.GONE);
      }

      if(isStringValid(card.timings)){
        holder.timingsText.setText(card.timings);
        holder.timingsText.setTypeface(mTypeface);
        holder.timingsLayout.setVisibility(View.VISIBLE);
      } else {
        holder.timingsLayout.setVisibility(View.GONE);
      }
    }

    holder.progressBar.setVisibility(View.GONE);
    holder.profileImage.setVisibility(View.VISIBLE);

    // A card of any data type other than PLACES gets the events icon. When a URL is loaded below,
    // the display options put the places icon in as the loading stub and on failure.
    if(card.dataType == DataTypes.PLACES) {
      holder.profileImage.setImageResource(R.drawable.places_default_icon);
    } else {
      holder.profileImage.setImageResource(R.drawable.events_default_icon);
    }

    if(StringUtils.isStringValid(card.imageUrl)) {
      imageLoader.displayImage(card.imageUrl, holder.profileImage, displayImageOptions);
    } else {
      // A load still pending from the row's previous card would show that card's image here.
      imageLoader.cancelDisplayTask(holder.profileImage);
    }
  }

  /**
   * Returns false for null, for empty text or for any casing of nullString; whitespace-only text
   * counts as valid. For example, "NULL" gives false and " " gives true.
   */
  public boolean isStringValid(String str) {
    boolean isValidString = true;
    if(str == null || str.isEmpty() || nullString.equalsIgnoreCase(str)){
      isValidString = false;
    }
    return isValidString;
  }

  /**
   * For example, with five cards the mini binder shows five rows, while the full binder shows one
   * row, bound from position 0 only.
   */
  @Override public int getItemCount() {
    int retVal = 1;
    if(isMini) {
      retVal = cardsList.size();
    }
    return retVal;
  }


  /**
   * Child views of the inflated places_card row, found once so each bind only sets their state.
   */
  static class PlacesViewHolder extends RecyclerView.ViewHolder {
    TextView name;
    TextView subHeading;
    LinearLayout categoryLayout;
    TextView  category;
    FrameLayout ratingLayout;
    TextView rating;
    ImageView freeIcon;
    ImageView closeIcon;
    LinearLayout extendedLayout;
    LinearLayout addressLayout;
    TextView addressText;
    LinearLayout timingsLayout;
    TextView timingsText;
    ProgressBar progressBar;
    ImageView profileImage;

    public PlacesViewHolder(View itemView) {
      super(itemView);
      name            = (TextView)  itemView.findViewById(R.id.event_name);
      subHeading      = (TextView)  itemView.findViewById(R.id.event_sub_heading);
      categoryLayout  = (LinearLayout) itemView.findViewById(R.id.event_category_layout);
      category        = (TextView)  itemView.findViewById(R.id.event_categories_text);
      ratingLayout    = (FrameLayout) itemView.findViewById(R.id.event_rating_layout);
      rating          = (TextView)  itemView.findViewById(R.id.event_place_rating);
      freeIcon        = (ImageView) itemView.findViewById(R.id.event_free_icon);
      closeIcon       = (ImageView) itemView.findViewById(R.id.event_closed_icon);
      extendedLayout  = (LinearLayout) itemView.findViewById(R.id.events_extended_layout);
      addressLayout   = (LinearLayout) itemView.findViewById(R.id.event_address);
      addressText     = (TextView)  itemView.findViewById(R.id.event_address_text);
      timingsLayout   = (LinearLayout) itemView.findViewById(R.id.event_timings);
      timingsText     = (TextView)  itemView.findViewById(R.id.event_timings_text);
      progressBar     = (ProgressBar) itemView.findViewById(R.id.business_profile_image_progress);
      profileImage    = (ImageView) itemView.findViewById(R.id.business_profile_image);
    }
  }
}
