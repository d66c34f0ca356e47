package com.valneza.dudegenie.discovery.businesses;

import android.view.Menu;

import com.valneza.dudegenie.R;
import com.valneza.dudegenie.discovery.restaurant.PlacesDetailActivity;

/**
 * Reuses the places detail screen and changes only its menu.
 */
public class BusinessDetailActivity extends PlacesDetailActivity {

    public static final String TAG = BusinessDetailActivity.class.getSimpleName();

    /**
     * Uses the business menu in place of the inherited one; returning true shows it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_business, menu);
        return true;
    }
}
