/*
 * Maps enum keys to card binders and answers the RecyclerView adapter from that map. The subclass
 * turns a row position into a key, and the key's ordinal becomes the view type. The view type is
 * later turned back into a key to find the binder that creates and binds the row. The row count is
 * the sum of every binder's own count.
 */
package com.valneza.dudegenie.cards.adapter;

import com.valneza.dudegenie.cards.binder.CardBinder;
import com.valneza.dudegenie.cards.binder.types.EmptyBinder;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps one binder per enum key. A row's view type is the ordinal of its key; the row past the
 * last card (and the only row of an empty list) goes to the key holding the EmptyBinder.
 */
public abstract class EnumMapBindAdapter<E extends Enum<E>> extends CardBindAdapter {

    /**
     * LinkedHashMap keeps insertion order, so if more than one EmptyBinder is put, getEmptyKey
     * returns the key that was put first.
     */
    private Map<E, CardBinder> mBinderMap = new LinkedHashMap<>();

    public abstract E getEnumFromPosition(int position);

    public abstract E getEnumFromOrdinal(int ordinal);

    public boolean hasBinder(E e) {
        return mBinderMap.containsKey(e);
    }

    /**
     * The cast is unchecked. Asking for a binder type other than the one put under the key fails
     * with a ClassCastException where the result is assigned.
     */
    @SuppressWarnings("unchecked")
    public <T extends CardBinder> T getDataBinder(E e) {
        return (T) mBinderMap.get(e);
    }

    public void putBinder(E e, CardBinder binder) {
        mBinderMap.put(e, binder);
    }

    public void removeBinders() {
        mBinderMap.clear();
    }

    @Override
    public <T extends CardBinder> T getDataBinder(int viewType) {
        return getDataBinder(getEnumFromOrdinal(viewType));
    }

    @Override
    public int getItemViewType(int position) {
        E e = getEnumFromPosition(position);
        if (e == null) {
            e = getEmptyKey();
        }
        return e.ordinal();
    }

    @Override
    public int getItemCount() {
        // Adds each binder's own count; for example, binders reporting 1, 3 and 1 give 5 rows.
        int itemCount = 0;
        for (CardBinder binder : mBinderMap.values()) {
            itemCount += binder.getItemCount();
        }
        return itemCount;
    }

    @Override
    public int getBinderPosition(int position) {
        return position;
    }

    @Override
    public int getPosition(CardBinder binder, int position) {
        return position;
    }

    private E getEmptyKey() {
        for (Map.Entry<E, CardBinder> entry : mBinderMap.entrySet()) {
            if (entry.getValue() instanceof EmptyBinder) {
                return entry.getKey();
            }
        }
        return null;
    }
}
