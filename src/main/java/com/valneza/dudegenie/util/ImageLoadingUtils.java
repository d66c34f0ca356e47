package com.valneza.dudegenie.util;

import android.content.Context;

/**
 * Image helpers for the chat attachments; the uploader only creates it.
 */
public class ImageLoadingUtils {

    private Context context;

    /**
     * Only stores the context; the class has no other members.
     */
    public ImageLoadingUtils(Context context) {
        this.context = context;
    }
}
