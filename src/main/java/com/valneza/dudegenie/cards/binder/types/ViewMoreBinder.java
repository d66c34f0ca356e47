/*
 * Binds ViewMoreCards, each row showing the card's title; the click listener picks a target
 * activity from the card's moreType. The nearby case passes the card's url, data type position,
 * coordinates and id to RestaurantMenuActivity. The FAQ case opens FaqsActivity. The policy cases
 * go through pageIntent to UpdatesWebViewActivity with an HTML page bundled in assets.
 */
package com.valneza.dudegenie.cards.binder.types;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valneza.dudegenie.R;
import com.valneza.dudegenie.cards.Card;
import com.valneza.dudegenie.cards.adapter.CardBindAdapter;
import com.valneza.dudegenie.cards.binder.CardBinder;
import com.valneza.dudegenie.cards.types.ViewMoreCard;
import com.valneza.dudegenie.discovery.businesses.UpdatesWebViewActivity;
import com.valneza.dudegenie.discovery.restaurant.RestaurantMenuActivity;
import com.valneza.dudegenie.faqs.FaqsActivity;

import java.util.ArrayList;

/**
 * One row per view-more card, showing its title; a tap opens the nearby list, the FAQs or one of
 * the policy pages shipped in assets.
 */
public class ViewMoreBinder extends CardBinder<ViewMoreBinder.ViewMoreViewHolder> {

    public ViewMoreBinder(CardBindAdapter dataBindAdapter, ArrayList<Card> cardsList, Context context) {
        super(dataBindAdapter, cardsList, context);
    }

    @Override
    public ViewMoreViewHolder newViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_more_card, parent, false);
        return new ViewMoreViewHolder(v);
    }

    @Override
    public void bindViewHolder(ViewMoreViewHolder holder, int position) {
        // Final so the click listener can read it. The moreType is checked when the row is tapped,
        // not when it is bound.
        final ViewMoreCard card = (ViewMoreCard) cardsList.get(position);
        holder.title.setText(card.title);
        holder.title.setTypeface(mTypefaceBold);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                // Any moreType not named in a case falls to the default and opens the privacy
                // policy page.
                switch (card.moreType) {
                    case NEAR_BY:
                        intent = new Intent(mContext, RestaurantMenuActivity.class);
                        intent.putExtra("url", card.url);
                        // The data type is passed as its position number rather than as the enum,
                        // so the receiving activity reads it as a number.
                        intent.putExtra("type", card.dataType.getPosition());
                        intent.putExtra("lat", card.lat);
                        intent.putExtra("lng", card.lng);
                        intent.putExtra("id", card.mainId);
                        break;
                    case FAQ:
                        intent = new Intent(mContext, FaqsActivity.class);
                        break;
                    case TERMS_AND_CONDITIONS:
                        intent = pageIntent("terms_and_conditions.html", card.title);
                        break;
                    case CANCELLATION_AND_REFUND_POLICY:
                        intent = pageIntent("cancellation_and_refund_policy.html", card.title);
                        break;
                    default:
                        intent = pageIntent("privacy_policy.html", card.title);
                        break;
                }
                mContext.startActivity(intent);
            }
        });
    }

    private Intent pageIntent(String page, String title) {
        Intent intent = new Intent(mContext, UpdatesWebViewActivity.class);
        intent.putExtra("updatesurl", "file:///android_asset/" + page);
        intent.putExtra("name", title);
        return intent;
    }

    static class ViewMoreViewHolder extends RecyclerView.ViewHolder {
        TextView title;

        public ViewMoreViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.view_more_title);
        }
    }

    /**
     * Returns count rather than cardsList.size(), so the number of rows follows that value and not
     * the list's length.
     */
    @Override
    public int getItemCount() {
        return count;
    }
}
