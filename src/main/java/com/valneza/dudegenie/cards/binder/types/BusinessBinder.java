/*
 * Fills business cards with a name, a subheading, a newline-joined category list, opening hours
 * and a profile image loaded through Universal Image Loader. Text fields pass through
 * isStringValid, so empty or "N/A" values are hidden or, for the name, replaced by a fixed label.
 * The isMini flag given at construction decides whether the binder covers every card in the list
 * or only the first, while each card's own mini flag decides whether its extended section is
 * hidden.
 */
package com.valneza.dudegenie.cards.binder.types;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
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
import com.valneza.dudegenie.cards.types.BusinessCard;
import com.valneza.dudegenie.util.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class BusinessBinder extends CardBinder<BusinessBinder.BusinessCardViewHolder>{
    boolean isMini;
    ImageLoader imageLoader;
    DisplayImageOptions displayImageOptions;
    /**
     * Placeholder that counts as missing, compared ignoring case.
     */
    String nullString="N/A";

    public BusinessBinder(CardBindAdapter dataBindAdapter, ArrayList<Card> cardsList, Context context,
                          ImageLoader imageLoader, DisplayImageOptions displayImageOptions, boolean isMini) {
        super(dataBindAdapter, cardsList, context);
        this.imageLoader=imageLoader;
        // The default business icon is shown while loading, on failure and for an empty URI, and
        // the view is reset before each load so a recycled holder does not briefly show the
        // previous business's image; power-of-two sampling keeps decoded bitmaps small.
        this.displayImageOptions=new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .showImageOnFail(R.drawable.buisness_default_icon)
                .showImageOnLoading(R.drawable.buisness_default_icon)
                .showImageForEmptyUri(R.drawable.buisness_default_icon)
                .resetViewBeforeLoading(true).build();
        this.isMini=isMini;
    }

    @Override
    public BusinessCardViewHolder newViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.business_card, parent, false);
        return new BusinessCardViewHolder(v);
    }

    @Override
    public void bindViewHolder(BusinessCardViewHolder holder, int position) {
        BusinessCard card = (BusinessCard) cardsList.get(position);

        if(isStringValid(card.name)){
            holder.name.setText(card.name);
        }else{
            // A missing name falls back to the fixed label "Business" instead of hiding the view,
            // so the row always has a heading.
            holder.name.setText("Business");
        }
        holder.name.setTypeface(mTypefaceBold);

        if(isStringValid(card.subString)){
            holder.subHeading.setText(card.subString);
            holder.subHeading.setTypeface(mTypeface);
            holder.subHeading.setVisibility(View.VISIBLE);
        }else {
            holder.subHeading.setVisibility(View.INVISIBLE);
        }

        // Joins categories with newlines and no trailing separator: {"Cafe","Bakery"} becomes
        // "Cafe\nBakery"; a null or empty array gives "", which isStringValid rejects, and a
        // single "N/A" entry is rejected too.
        StringBuilder categoriesBuilder=new StringBuilder();
        if(card.categories!=null)for (int i = 0; i < card.categories.length; i++) {
            categoriesBuilder.append(card.categories[i]);
            if(i!=card.categories.length-1) categoriesBuilder.append("\n");
        } // for each category end

        String categories = categoriesBuilder.toString();

        if(isStringValid(categories)){
            holder.categories.setText(categoriesBuilder.toString());
            holder.categories.setTypeface(mTypeface);
            holder.categories.setVisibility(View.VISIBLE);
            // The category icon follows the text's visibility so it never appears beside an empty
            // category list.
            holder.categoryImage.setVisibility(View.VISIBLE);
        }else {
            holder.categories.setVisibility(View.INVISIBLE);
            holder.categoryImage.setVisibility(View.INVISIBLE);
        }

        if(isStringValid(card.timings)){
            holder.timings.setText(card.timings);
            holder.timings.setTypeface(mTypeface);
            holder.timings.setVisibility(View.VISIBLE);
        }else {
            // GONE collapses the timings row, unlike the INVISIBLE used for the subheading and
            // categories, which keeps their space.
            holder.timings.setVisibility(View.GONE);
        }

        // Only a mini card changes the extended layout here, setting it to GONE.
        if(card.getIsMini()){
            holder.extendedLayout.setVisibility(View.GONE);
        }

        // The progress bar is hidden and the default icon set before any load starts, so the
        // holder shows a placeholder straight away whether or not a URL exists.
        holder.progressBar.setVisibility(View.GONE);
        holder.profileImage.setVisibility(View.VISIBLE);
        holder.profileImage.setImageResource(R.drawable.buisness_default_icon);
        if(StringUtils.isStringValid(card.imageUrl)){
            imageLoader.displayImage(card.imageUrl,holder.profileImage,displayImageOptions);
        }else{
            // With no usable URL, any load still pending for this recycled ImageView is cancelled
            // so it cannot later overwrite the default icon.
            imageLoader.cancelDisplayTask(holder.profileImage);
        }
    }

    static class BusinessCardViewHolder extends  RecyclerView.ViewHolder {
        TextView name;
        TextView subHeading;
        TextView categories;
        TextView timings;
        ImageView profileImage;
        ProgressBar progressBar;
        LinearLayout extendedLayout;
        ImageView categoryImage;

        public BusinessCardViewHolder(View itemView) {
            super(itemView);
            name=(TextView) itemView.findViewById(R.id.business_name);
            subHeading=(TextView) itemView.findViewById(R.id.business_sub_heading);
            categories=(TextView) itemView.findViewById(R.id.business_categories_text);
            timings=(TextView) itemView.findViewById(R.id.business_timings);
            profileImage=(ImageView) itemView.findViewById(R.id.business_profile_image);
            progressBar=(ProgressBar) itemView.findViewById(R.id.business_profile_image_progress);
            extendedLayout=(LinearLayout) itemView.findViewById(R.id.business_extended_layout);
            categoryImage=(ImageView) itemView.findViewById(R.id.business_category_icon);
        }
    }

    /**
     * Unlike the about card's check, only "N/A" counts as a placeholder here; the text "null" is
     * displayed as is.
     */
    public boolean isStringValid(String s){
        return s!=null && !s.isEmpty() && !nullString.equalsIgnoreCase(s);
    }

    @Override
    public int getItemCount() {
        // In mini mode each card in the list is its own row; otherwise the binder covers one row,
        // position 0.
        if(isMini){
            return cardsList.size();
        }else return 1;
    }
}
