package com.valneza.dudegenie.discovery.events;

import android.view.Menu;

import com.valneza.dudegenie.R;
import com.valneza.dudegenie.discovery.restaurant.PlacesDetailActivity;

/**
 * Reuses the places detail screen as it stands and only swaps in the places menu for the action
 * bar.
 */
public class EventsDetailActivity extends PlacesDetailActivity {
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_places, menu);
        return true;
    }
}
