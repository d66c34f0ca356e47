// Stand-in for the Android support library (android.support.v7.widget.DefaultItemAnimator), written for this project.
package android.support.v7.widget;

/**
 * Fades a newly inserted item in.
 */
public class DefaultItemAnimator extends RecyclerView.ItemAnimator {

    private static final long ADD_DURATION = 120; // ms

    @Override
    public void animateAdd(RecyclerView.ViewHolder holder) {
        // Only inserts are animated here. The library's animator also animates removals, moves and
        // changes.
        holder.itemView.setAlpha(0f);
        holder.itemView.animate().alpha(1f).setDuration(ADD_DURATION).start();
    }
}
