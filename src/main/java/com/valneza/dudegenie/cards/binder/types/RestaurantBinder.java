/*
 * Binds RestaurantCards in two modes fixed at construction. In mini mode every card in the list
 * gets its own row showing its matched items. In full mode a single row shows the address and
 * timings inside extendedLayout. Text goes through setText, which hides any view whose value is
 * not valid. The profile image loads through the loader and options passed in.
 */
package com.valneza.dudegenie.cards.binder.types;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valneza.dudegenie.R;
import com.valneza.dudegenie.cards.Card;
import com.valneza.dudegenie.cards.adapter.CardBindAdapter;
import com.valneza.dudegenie.cards.binder.CardBinder;
import com.valneza.dudegenie.cards.types.RestaurantCard;
import com.valneza.dudegenie.util.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Binds a RestaurantCard. In mini mode there is one row per card with the matched items and no
 * address or timings; otherwise a single full row is shown.
 */
public class RestaurantBinder extends CardBinder<RestaurantBinder.RestaurantViewHolder> {
    /**
     * Decides both the row count and which of matchedItems or extendedLayout is shown.
     */
    boolean isMini;
    ImageLoader imageLoader;
    DisplayImageOptions displayImageOptions;

    public RestaurantBinder(CardBindAdapter dataBindAdapter, ArrayList<Card> cardsList, Context context,
                            boolean isMini, ImageLoader imageLoader, DisplayImageOptions displayImageOptions) {
        super(dataBindAdapter, cardsList, context);
        this.isMini = isMini;
        this.imageLoader = imageLoader;
        this.displayImageOptions = displayImageOptions;
    }

    @Override
    public RestaurantViewHolder newViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.restaurant_card, parent, false);
        return new RestaurantViewHolder(v);
    }

    @Override
    public void bindViewHolder(RestaurantViewHolder holder, int position) {
        RestaurantCard card = (RestaurantCard) cardsList.get(position);

        setText(holder.name, card.restaurantName, true);
        setText(holder.cuisine, card.cuisine, false);
        setText(holder.rating, card.resRating, true);
        // A valid vote count gets a suffix, so 85 becomes "85 votes". An invalid value is passed
        // as null and hides the view.
        setText(holder.votes, StringUtils.isStringValid(card.votes) ? card.votes + " votes" : null, false);

        // Each branch hides what the other mode shows, so the two sets of fields never appear
        // together in one row.
        if (isMini) {
            holder.extendedLayout.setVisibility(View.GONE);
            setText(holder.matchedItems, card.matchedItems, false);
        } else {
            holder.extendedLayout.setVisibility(View.VISIBLE);
            // matchedItems is hidden directly rather than through setText, so full mode never
            // shows it, even when the card has matched items.
            holder.matchedItems.setVisibility(View.GONE);
            setText(holder.address, card.resAddress, false);
            setText(holder.timings, card.timings, false);
        }

        // The placeholder goes in first so a recycled view does not briefly show the last
        // restaurant's image. With no valid URL, any pending load on this view is cancelled;
        // otherwise it could still finish and replace the placeholder.
        holder.profileImage.setImageResource(R.drawable.img_default);
        if (StringUtils.isStringValid(card.profileImage)) {
            imageLoader.displayImage(card.profileImage, holder.profileImage, displayImageOptions);
        } else {
            imageLoader.cancelDisplayTask(holder.profileImage);
        }
    }

    /**
     * Visibility is set in both branches because a recycled view may still be hidden from an
     * earlier card; the text and typeface are set only when the value is valid.
     */
    private void setText(TextView view, String text, boolean bold) {
        if (StringUtils.isStringValid(text)) {
            view.setText(text);
            view.setTypeface(bold ? mTypefaceBold : mTypeface);
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    static class RestaurantViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView cuisine;
        TextView rating;
        TextView votes;
        TextView matchedItems;
        LinearLayout extendedLayout;
        TextView address;
        TextView timings;
        ImageView profileImage;

        public RestaurantViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.place_name);
            cuisine = (TextView) itemView.findViewById(R.id.restaurant_cuisine);
            rating = (TextView) itemView.findViewById(R.id.restaurant_rating);
            votes = (TextView) itemView.findViewById(R.id.restaurant_votes);
            matchedItems = (TextView) itemView.findViewById(R.id.restaurant_matched_items);
            extendedLayout = (LinearLayout) itemView.findViewById(R.id.restaurant_extended_layout);
            address = (TextView) itemView.findViewById(R.id.restaurant_address);
            timings = (TextView) itemView.findViewById(R.id.restaurant_timings);
            profileImage = (ImageView) itemView.findViewById(R.id.restaurant_image);
        }
    }

    /**
     * Mini mode shows the whole list (6 cards give 6 rows); full mode gives one row.
     */
    @Override
    public int getItemCount() {
        if (isMini) {
            return cardsList.size();
        } else return 1;
    }
}
