package com.valneza.dudegenie.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Holds a TextView whose long text shows collapsed to a few lines; a tap shows it in full and a
 * second tap collapses it again.
 */
public class ExpandableTextView extends LinearLayout implements View.OnClickListener {

    private static final int COLLAPSED_MAX_LINES = 4;

    private TextView mTextView;
    /**
     * True while the text is limited to COLLAPSED_MAX_LINES.
     */
    private boolean mCollapsed = true;

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTextView = new TextView(context);
        // The trailing ellipsis marks where collapsed text was cut.
        mTextView.setEllipsize(TextUtils.TruncateAt.END);
        addView(mTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(this);
    }

    /**
     * Shows the text collapsed.
     */
    public void setText(CharSequence text) {
        // New text always starts collapsed, whatever state the previous text was left in.
        mCollapsed = true;
        mTextView.setMaxLines(COLLAPSED_MAX_LINES);
        mTextView.setText(text);
    }

    public TextView getTextView() {
        return mTextView;
    }

    @Override
    public void onClick(View v) {
        mCollapsed = !mCollapsed;
        // Integer.MAX_VALUE lifts the line limit. Text of four lines or fewer looks the same both
        // ways, though the state still flips.
        mTextView.setMaxLines(mCollapsed ? COLLAPSED_MAX_LINES : Integer.MAX_VALUE);
    }
}
