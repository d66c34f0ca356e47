// Stand-in for the Android support library (android.support.v7.app.AppCompatActivity), written for this project.
package android.support.v7.app;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;

/**
 * A framework activity: the toolbar becomes the framework action bar, and fragments run in the
 * framework FragmentManager. A toolbar needs a theme without a window action bar.
 */
public class AppCompatActivity extends Activity {

    private ActionBar mSupportActionBar;
    private FragmentManager mSupportFragmentManager;

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
        mSupportActionBar = null;
    }

    public ActionBar getSupportActionBar() {
        if (mSupportActionBar == null && getActionBar() != null) {
            mSupportActionBar = new ActionBar(getActionBar());
        }
        return mSupportActionBar;
    }

    public FragmentManager getSupportFragmentManager() {
        if (mSupportFragmentManager == null) {
            mSupportFragmentManager = new FragmentManager(getFragmentManager());
        }
        return mSupportFragmentManager;
    }
}
