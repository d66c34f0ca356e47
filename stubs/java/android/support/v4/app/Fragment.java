// Stand-in for the Android support library (android.support.v4.app.Fragment), written for this project.
package android.support.v4.app;

/**
 * A framework fragment, so the activity's framework FragmentManager runs it.
 */
public class Fragment extends android.app.Fragment {

    private boolean mMenuVisibleHint = true;

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        mMenuVisibleHint = menuVisible;
    }

    public final boolean isMenuVisible() {
        return mMenuVisibleHint;
    }
}
