package com.valneza.dudegenie.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * A RecyclerView that keeps its last item in view when it is resized, e.g. when the keyboard
 * opens over the chat.
 */
public class ScrollOnResizeRecyclerView extends RecyclerView {

    public ScrollOnResizeRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        final Adapter adapter = getAdapter();
        // With no adapter or no items, there is nothing to scroll to.
        if (adapter != null && adapter.getItemCount() > 0) {
            // Posted, so the scroll runs after the layout pass that changed the size.
            post(new Runnable() {
                @Override
                public void run() {
                    // The count is read when the runnable runs, so items added after the resize
                    // are included.
                    scrollToPosition(adapter.getItemCount() - 1);
                }
            });
        }
    }
}
