/*
 * Pages the landing screen by DataTypes, with one page per enum constant. Each page is titled with
 * that constant's name and is a fresh EventsFragment that is told its index.
 */
package com.valneza.dudegenie.landing.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.valneza.dudegenie.discovery.DataTypes;
import com.valneza.dudegenie.landing.fragment.EventsFragment;

public class LandingPagerAdapter extends FragmentStatePagerAdapter{

    private DataTypes[] typesArray;

    public LandingPagerAdapter(FragmentManager fm) {
        super(fm);
        typesArray = DataTypes.values();
    }

    @Override
    public Fragment getItem(int i) {
        EventsFragment eventsTab = new EventsFragment();
        Bundle b = new Bundle();
        // EventsFragment reads this key to choose its list, so index 0 gets the food list, 1
        // music, 2 movies and any higher index the others list.
        b.putInt("Position", i);
        eventsTab.setArguments(b);
        return eventsTab;
    }

    @Override
    public int getCount() {
        return typesArray.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return typesArray[position].getName();
    }
}
