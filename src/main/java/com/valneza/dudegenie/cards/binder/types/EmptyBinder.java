/*
 * Supplies a single row with the empty_view layout and no data: bindViewHolder does nothing and
 * getItemCount is fixed at one, so the card list passed to the base class is never read here.
 */
package com.valneza.dudegenie.cards.binder.types;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valneza.dudegenie.R;
import com.valneza.dudegenie.cards.Card;
import com.valneza.dudegenie.cards.adapter.CardBindAdapter;
import com.valneza.dudegenie.cards.binder.CardBinder;

import java.util.ArrayList;

public class EmptyBinder extends CardBinder<EmptyBinder.EmptyHolder> {

    public EmptyBinder(CardBindAdapter dataBindAdapter, ArrayList<Card> cardsList, Context context) {
        super(dataBindAdapter, cardsList, context);
    }

    @Override
    public EmptyHolder newViewHolder(ViewGroup parent) {
        View v= LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_view, parent, false);
        return new EmptyHolder(v);
    }

    @Override
    public void bindViewHolder(EmptyHolder holder, int position) {

    }

    /**
     * Holds no view references because nothing in the inflated layout is ever updated.
     */
    static class EmptyHolder extends RecyclerView.ViewHolder {

        public EmptyHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public int getItemCount() {
        return 1;
    }
}
