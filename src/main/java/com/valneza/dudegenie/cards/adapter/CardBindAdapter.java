/*
 * Base RecyclerView adapter that hands holder creation and binding to a CardBinder chosen by view
 * type, with subclasses supplying that lookup, each position's type and the item count.
 */
package com.valneza.dudegenie.cards.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ViewGroup;

import com.valneza.dudegenie.cards.binder.CardBinder;

public abstract class CardBindAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public abstract <T extends CardBinder> T getDataBinder(int viewType);
    public abstract int getBinderPosition(int position);
    public abstract int getItemViewType(int position);
    public abstract int getPosition(CardBinder holder,int position);


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        // The binder registered for viewType builds the holder, so getDataBinder must return a
        // binder for every type that getItemViewType can report.
        return getDataBinder(viewType).newViewHolder(parent);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            // The holder's own view type picks the binder; an IllegalArgumentException from
            // binding is logged with the position and that card is left unbound rather than ending
            // the bind.
            getDataBinder(holder.getItemViewType()).bindViewHolder(
                    holder, position);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            Log.e("CardBinder","error while binding a card at position : "+position);
        }
    }

    public abstract int getItemCount();

}
