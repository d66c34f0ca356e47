/*
 * Binds an OffersAndPromotionCard as one row whose body is a nested horizontal RecyclerView. Each
 * bind gives that inner list a new OffersAdapter over the card's offers, so the single offers are
 * drawn by that adapter and not by this binder.
 */
package com.valneza.dudegenie.cards.binder.types;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valneza.dudegenie.R;
import com.valneza.dudegenie.cards.Card;
import com.valneza.dudegenie.cards.adapter.CardBindAdapter;
import com.valneza.dudegenie.cards.binder.CardBinder;
import com.valneza.dudegenie.cards.types.OffersAndPromotionCard;
import com.valneza.dudegenie.offers.OffersAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * One card with the page's offers in a horizontal list; OffersAdapter loads the offer images
 * itself.
 */
public class OffersAndPromotionsBinder extends CardBinder<OffersAndPromotionsBinder.OffersViewHolder> {

    public OffersAndPromotionsBinder(CardBindAdapter dataBindAdapter, ArrayList<Card> cardsList, Context context,
                                     ImageLoader imageLoader, DisplayImageOptions displayImageOptions) {
        super(dataBindAdapter, cardsList, context);
    }

    @Override
    public OffersViewHolder newViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.offers_promotions_card, parent, false);
        return new OffersViewHolder(v, mContext);
    }

    @Override
    public void bindViewHolder(OffersViewHolder holder, int position) {
        OffersAndPromotionCard card = (OffersAndPromotionCard) cardsList.get(position);
        holder.header.setTypeface(mTypefaceBold);
        // A new adapter on every bind replaces whatever offers a recycled holder showed before, so
        // the inner list always matches the card at this position.
        holder.recyclerView.setAdapter(new OffersAdapter(card.getOffersList(), mContext));
    }

    static class OffersViewHolder extends RecyclerView.ViewHolder {
        TextView header;
        RecyclerView recyclerView;

        /**
         * The layout manager is set once, when the holder is created, not on each bind; the nested
         * list scrolls sideways in normal, non-reversed order.
         */
        public OffersViewHolder(View itemView, Context context) {
            super(itemView);
            header = (TextView) itemView.findViewById(R.id.offers_promotions_header);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.offers_promotions_list);
            recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        }
    }

    /**
     * One row, however many offers the card has; the offers scroll inside it.
     */
    @Override
    public int getItemCount() {
        return 1;
    }
}
