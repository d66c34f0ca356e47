/*
 * Shows a single about card: the title in bold, and the body in an expandable view, parsed as HTML
 * unless the card marks it as plain text. Each field is shown only when isStringValid accepts it,
 * so placeholder values from the data never reach the screen.
 */
package com.valneza.dudegenie.cards.binder.types;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valneza.dudegenie.R;
import com.valneza.dudegenie.cards.Card;
import com.valneza.dudegenie.cards.adapter.CardBindAdapter;
import com.valneza.dudegenie.cards.binder.CardBinder;
import com.valneza.dudegenie.cards.types.AboutCard;
import com.valneza.dudegenie.discovery.DataTypes;
import com.valneza.dudegenie.widget.ExpandableTextView;

import java.util.ArrayList;

public class AboutCardBinder extends CardBinder<AboutCardBinder.AboutCardViewHolder>{
    DataTypes dataTypes;
    /**
     * Values treated as missing, compared ignoring case, so "n/a" and "NULL" also hide their
     * field.
     */
    String nullString="N/A";
    String nullString2="null";

    public AboutCardBinder(CardBindAdapter dataBindAdapter, ArrayList<Card> cardsList, Context context,
                           DataTypes dataTypes) {
        super(dataBindAdapter, cardsList, context);
        this.dataTypes=dataTypes;
    }

    @Override
    public AboutCardViewHolder newViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.business_about_card, parent,false);
        return new AboutCardViewHolder(v);
    }

    @Override
    public void bindViewHolder(AboutCardViewHolder holder, int position) {
        // Assumes the entry at this position is an AboutCard; any other card type throws
        // ClassCastException here.
        AboutCard card = (AboutCard) cardsList.get(position);

        if(isStringValid(card.title)){
            holder.name.setText(card.title);
            holder.name.setTypeface(mTypefaceBold);
            holder.name.setVisibility(View.VISIBLE);
        }else{
            // INVISIBLE keeps the title's space in the layout, while a missing body uses GONE and
            // collapses it.
            holder.name.setVisibility(View.INVISIBLE);
        }

        if(isStringValid(card.aboutBusiness)){
            // With notHtml false the text goes through Html.fromHtml so tags render as formatting;
            // otherwise it is shown literally.
            if(!card.notHtml)holder.details.setText(Html.fromHtml(card.aboutBusiness));
            else holder.details.setText(card.aboutBusiness);
            holder.details.getTextView().setTypeface(mTypeface);
            holder.details.setVisibility(View.VISIBLE);
        }else{
            holder.details.setVisibility(View.GONE);
        }
    }

    static class AboutCardViewHolder extends  RecyclerView.ViewHolder {
        TextView name;
        ExpandableTextView details;

        public AboutCardViewHolder(View itemView) {
            super(itemView);
            name=(TextView) itemView.findViewById(R.id.about_business);
            details=(ExpandableTextView) itemView.findViewById(R.id.expand_text_view);
        }
    }

    /**
     * Rejects null, "" and the two placeholders; no trimming is done, so " N/A" with a leading
     * space still passes.
     */
    public boolean isStringValid(String s){
        return s != null && !s.isEmpty() && !nullString.equalsIgnoreCase(s) && !nullString2.equalsIgnoreCase(s);
    }

    @Override
    public int getItemCount() {
        // Always one row whatever the list holds, so only position 0 is ever bound.
        return 1;
    }
}
