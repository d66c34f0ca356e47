/*
 * Base for binders that each create and fill one kind of RecyclerView card: an adapter asks a
 * binder for a new holder, binds positions into it, and uses getItemCount to learn how many rows
 * the binder covers. The constructor stores the shared card list and context and loads the regular
 * and bold fonts that subclasses apply.
 */
package com.valneza.dudegenie.cards.binder;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.valneza.dudegenie.cards.Card;
import com.valneza.dudegenie.cards.adapter.CardBindAdapter;

import java.util.ArrayList;

public abstract class CardBinder<T extends RecyclerView.ViewHolder> {
    /**
     * Subclasses index this list by the bind position and cast each entry to their own card type.
     */
    public ArrayList<Card> cardsList;
    public Context mContext;
    public Typeface mTypeface;
    public Typeface mTypefaceBold;
    public int count;
    private CardBindAdapter mDataBindAdapter;

    public CardBinder(CardBindAdapter dataBindAdapter, ArrayList<Card> cardsList, Context context) {
        this.mDataBindAdapter = dataBindAdapter;
        this.cardsList = cardsList;
        this.mContext=context;
        this.mTypeface=Typeface.createFromAsset(mContext.getAssets(), "fonts/Bariol.ttf");
        this.mTypefaceBold = Typeface.createFromAsset(mContext.getAssets(), "fonts/Bariol_Bold.otf");
    }

    public abstract T newViewHolder(ViewGroup viewGroup);

    public abstract void bindViewHolder(T viewHolder, int i);

    public abstract int getItemCount();
}
