/*
 * Behaves as a plain EditText. Its only constructor takes attributes, so layouts can inflate it.
 */
package com.valneza.dudegenie.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The chat's message field.
 */
public class ExtendedEditText extends EditText {

    public ExtendedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
