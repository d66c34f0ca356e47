/*
 * Opens a screen with the restaurant_menu layout and keeps its context and progress bar; no
 * request is made from the code here.
 */
package com.valneza.dudegenie.offers;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ProgressBar;

import com.android.volley.RequestQueue;
import com.valneza.dudegenie.R;

public class OffersDetailActivity extends AppCompatActivity{

    Context mContext;
    private RequestQueue mRequestQueue;

    private ProgressBar progress;

    /**
     * Starts true, and nothing here changes it.
     */
    private boolean isQueryFinished = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.restaurant_menu);
        mContext = this;
        progress = (ProgressBar) findViewById(R.id.restaurant_menu_progress);
    }


}
