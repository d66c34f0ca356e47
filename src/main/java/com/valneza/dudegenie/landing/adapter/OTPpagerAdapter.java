/*
 * Pages the one-time-password flow. Page 0 is an OTP_InnerFragment and page 1 an
 * OTPwelcomeFragment; each is created new on request and given its index under the POSITION key.
 * The page count is supplied by the caller at construction.
 */
package com.valneza.dudegenie.landing.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;

import com.valneza.dudegenie.landing.fragment.OTP_InnerFragment;
import com.valneza.dudegenie.landing.fragment.OTPwelcomeFragment;

public class OTPpagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Public key under which each page's index is stored in its arguments.
     */
    public static final String POSITION = "TAB.Position";
    private static final String TAG = OTPpagerAdapter.class.getSimpleName();
    private final int count;
    /**
     * Replaced with a new Bundle on every getItem call, so each fragment gets its own arguments
     * object.
     */
    private Bundle bundle;

    public OTPpagerAdapter(FragmentManager fm, int count) {
        super(fm);
        this.count = count;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment m = null;
        switch (position) {

            case 0:
                m = new OTP_InnerFragment();
                bundle = new Bundle();
                bundle.putInt(POSITION, position);
                Log.d(TAG, "getItem()" + bundle.getInt(POSITION));

                m.setArguments(bundle);
                break;
            case 1:
                m = new OTPwelcomeFragment();
                bundle = new Bundle();
                bundle.putInt(POSITION, position);
                Log.d(TAG, "getItem()" + bundle.getInt(POSITION));

                m.setArguments(bundle);
                break;
        }
        return m;
    }

    @Override
    public int getCount() {
        return count;
    }

}
