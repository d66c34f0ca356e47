package com.valneza.dudegenie.util;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.valneza.dudegenie.cards.CardType;

/**
 * Reports a tap on a RecyclerView item with the item's view and adapter position; a tap on the
 * card adapter's empty row after the cards, scrolls and other gestures pass through untouched.
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private OnItemClickListener mListener;
    private GestureDetector mGestureDetector;

    public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
        mListener = listener;
        // Returning true on tap-up makes onTouchEvent report true only at the release of a tap, so
        // a scroll or long press fires nothing.
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        View child = view.findChildViewUnder(e.getX(), e.getY());
        if (child != null && mListener != null && mGestureDetector.onTouchEvent(e)
                && view.getAdapter().getItemViewType(view.getChildAdapterPosition(child)) != CardType.EMPTY.ordinal()) {
            mListener.onItemClick(child, view.getChildAdapterPosition(child));
        }
        // Always false, so the RecyclerView still gets every event and scrolls as usual.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
