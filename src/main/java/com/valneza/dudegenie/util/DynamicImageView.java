package com.valneza.dudegenie.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * An ImageView that takes the width it is given and a height that keeps the picture's aspect
 * ratio, used for the landing page background.
 */
public class DynamicImageView extends ImageView {

    public DynamicImageView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();
        // Falls back to normal measuring with no drawable, or one without an intrinsic size
        // (reported as -1).
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // The height ignores heightMeasureSpec. Example: width 1080 and a picture of 800x600
            // give ceil(1080 * 600 / 800) = 810.
            int height = (int) Math.ceil(width * (float) d.getIntrinsicHeight() / d.getIntrinsicWidth());
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
