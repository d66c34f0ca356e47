// Stand-in for the Android support library (android.support.v7.widget.LinearLayoutManager), written for this project.
package android.support.v7.widget;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Lays a RecyclerView's items out in one vertical or horizontal scrolling list. Items are always
 * laid out from the start: the callers only ask for reverseLayout false.
 */
public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public static final int HORIZONTAL = LinearLayout.HORIZONTAL;
    public static final int VERTICAL = LinearLayout.VERTICAL;

    private final int mOrientation;

    public LinearLayoutManager(Context context) {
        this(context, VERTICAL, false);
    }

    /**
     * reverseLayout is ignored here. The library would lay the items out from the end.
     */
    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        mOrientation = orientation;
    }

    @Override
    public boolean canScrollHorizontally() {
        return mOrientation == HORIZONTAL;
    }

    /** No predictive item animations are run. */
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
