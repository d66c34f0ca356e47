// Stand-in for the Android support library (android.support.v4.app.FragmentManager), written for this project.
package android.support.v4.app;

import android.app.FragmentTransaction;

/**
 * Wraps the activity's framework FragmentManager.
 */
public class FragmentManager {

    private final android.app.FragmentManager mFragmentManager;

    public FragmentManager(android.app.FragmentManager fragmentManager) {
        mFragmentManager = fragmentManager;
    }

    public FragmentTransaction beginTransaction() {
        return mFragmentManager.beginTransaction();
    }
}
