// Stand-in for the Android support library (android.support.v7.widget.RecyclerView), written for this project.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;

/**
 * Shows every item of an Adapter, one ViewHolder per item (made by onCreateViewHolder, filled by
 * onBindViewHolder), in a LinearLayout inside a ScrollView, or a HorizontalScrollView when the
 * LinearLayoutManager is horizontal. The list is built at the next measure after setAdapter or
 * notifyDataSetChanged; a single insert or change is applied at once. Item touch listeners see
 * each touch event before the items do.
 */
public class RecyclerView extends FrameLayout {

    public static final int NO_POSITION = -1;

    public static abstract class Adapter<VH extends ViewHolder> {

        private final ArrayList<RecyclerView> mRecyclerViews = new ArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public final void notifyDataSetChanged() {
            for (RecyclerView recyclerView : mRecyclerViews) {
                recyclerView.markDataChanged();
            }
        }

        public final void notifyItemInserted(int position) {
            for (RecyclerView recyclerView : mRecyclerViews) {
                recyclerView.itemInserted(position);
            }
        }

        public final void notifyItemChanged(int position) {
            for (RecyclerView recyclerView : mRecyclerViews) {
                recyclerView.itemChanged(position);
            }
        }
    }

    public static abstract class ViewHolder {

        public final View itemView;
        int mItemViewType;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public final int getItemViewType() {
            return mItemViewType;
        }
    }

    public static abstract class LayoutManager {

        public boolean canScrollHorizontally() {
            return false;
        }
    }

    public static abstract class ItemAnimator {

        /** Animates the view of an item that was just inserted. */
        public abstract void animateAdd(ViewHolder holder);
    }

    public interface OnItemTouchListener {
        boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e);

        void onTouchEvent(RecyclerView rv, MotionEvent e);

        void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept);
    }

    public static abstract class OnScrollListener {

        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }

    private Adapter mAdapter;
    private LayoutManager mLayout;
    private ItemAnimator mItemAnimator = new DefaultItemAnimator();
    private OnScrollListener mScrollListener;
    private final ArrayList<OnItemTouchListener> mOnItemTouchListeners = new ArrayList<>();
    private OnItemTouchListener mActiveOnItemTouchListener;

    private FrameLayout mScrollView;
    private LinearLayout mItemList;
    private final ArrayList<ViewHolder> mHolders = new ArrayList<>();
    private boolean mDataChanged;
    private int mPendingScrollPosition = NO_POSITION;

    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setLayoutManager(LayoutManager layout) {
        mLayout = layout;
        removeAllViews();
        mHolders.clear();
        mItemList = new LinearLayout(getContext());
        if (layout.canScrollHorizontally()) {
            mItemList.setOrientation(LinearLayout.HORIZONTAL);
            mScrollView = new HorizontalScrollView(getContext());
            mScrollView.setHorizontalScrollBarEnabled(false);
            mScrollView.addView(mItemList, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        } else {
            mItemList.setOrientation(LinearLayout.VERTICAL);
            mScrollView = new ScrollView(getContext());
            mScrollView.setVerticalScrollBarEnabled(false);
            mScrollView.addView(mItemList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        mScrollView.setOnScrollChangeListener(new OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (mScrollListener != null) {
                    mScrollListener.onScrolled(RecyclerView.this, scrollX - oldScrollX, scrollY - oldScrollY);
                }
            }
        });
        addView(mScrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        markDataChanged();
    }

    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) {
            mAdapter.mRecyclerViews.remove(this);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.mRecyclerViews.add(this);
        }
        markDataChanged();
    }

    public Adapter getAdapter() {
        return mAdapter;
    }

    /** The real library uses this only to skip re-measuring; this one always measures. */
    public void setHasFixedSize(boolean hasFixedSize) {
    }

    public void setItemAnimator(ItemAnimator animator) {
        mItemAnimator = animator;
    }

    /**
     * The listener only ever gets onScrolled, from the inner scroll view; unlike the library,
     * onScrollStateChanged is never called.
     */
    public void setOnScrollListener(OnScrollListener listener) {
        mScrollListener = listener;
    }

    public void addOnItemTouchListener(OnItemTouchListener listener) {
        mOnItemTouchListeners.add(listener);
    }

    public void removeOnItemTouchListener(OnItemTouchListener listener) {
        mOnItemTouchListeners.remove(listener);
        if (mActiveOnItemTouchListener == listener) {
            mActiveOnItemTouchListener = null;
        }
    }

    /** Scrolls the least needed to show the item, at the next layout. */
    public void scrollToPosition(int position) {
        mPendingScrollPosition = position;
        requestLayout();
    }

    /** The item view under the point, in this view's coordinates, or null. */
    public View findChildViewUnder(float x, float y) {
        if (mItemList == null) {
            return null;
        }
        float listX = x - mScrollView.getLeft() + mScrollView.getScrollX() - mItemList.getLeft();
        float listY = y - mScrollView.getTop() + mScrollView.getScrollY() - mItemList.getTop();
        for (int i = mItemList.getChildCount() - 1; i >= 0; i--) {
            View child = mItemList.getChildAt(i);
            if (listX >= child.getLeft() && listX <= child.getRight()
                    && listY >= child.getTop() && listY <= child.getBottom()) {
                return child;
            }
        }
        return null;
    }

    public int getChildAdapterPosition(View child) {
        return mItemList == null ? NO_POSITION : mItemList.indexOfChild(child);
    }

    @Deprecated
    public int getChildPosition(View child) {
        return getChildAdapterPosition(child);
    }

    private void markDataChanged() {
        mDataChanged = true;
        requestLayout();
    }

    private void itemInserted(int position) {
        if (mDataChanged || mItemList == null) {
            markDataChanged();
            return;
        }
        // The holder is created, bound and added inside notifyItemInserted itself, where the
        // library waits for its next layout pass to do so.
        ViewHolder holder = addItem(position);
        if (mItemAnimator != null) {
            mItemAnimator.animateAdd(holder);
        }
    }

    @SuppressWarnings("unchecked")
    private void itemChanged(int position) {
        if (mDataChanged || mItemList == null) {
            markDataChanged();
            return;
        }
        ViewHolder holder = mHolders.get(position);
        if (holder.mItemViewType == mAdapter.getItemViewType(position)) {
            mAdapter.onBindViewHolder(holder, position);
        } else {
            mHolders.remove(position);
            mItemList.removeViewAt(position);
            addItem(position);
        }
    }

    private void rebuild() {
        mDataChanged = false;
        mItemList.removeAllViews();
        mHolders.clear();
        if (mAdapter == null) {
            return;
        }
        // Every item gets its own view and holder here, and none is recycled or left out when off
        // screen, unlike the library, which binds only the items its layout manager shows and
        // reuses their holders.
        for (int i = 0, count = mAdapter.getItemCount(); i < count; i++) {
            addItem(i);
        }
    }

    @SuppressWarnings("unchecked")
    private ViewHolder addItem(int position) {
        int viewType = mAdapter.getItemViewType(position);
        ViewHolder holder = mAdapter.onCreateViewHolder(this, viewType);
        holder.mItemViewType = viewType;
        mAdapter.onBindViewHolder(holder, position);
        mHolders.add(position, holder);
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        if (params instanceof MarginLayoutParams) {
            // Item views become children of the inner LinearLayout, so an item's parent is that
            // list and not the RecyclerView as in the library; margins are kept by copying them
            // into LinearLayout.LayoutParams.
            mItemList.addView(holder.itemView, position,
                    new LinearLayout.LayoutParams((MarginLayoutParams) params));
        } else {
            mItemList.addView(holder.itemView, position);
        }
        return holder;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mDataChanged && mItemList != null) {
            rebuild();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int position = mPendingScrollPosition;
        mPendingScrollPosition = NO_POSITION;
        if (position == NO_POSITION || mItemList == null || position >= mItemList.getChildCount()) {
            return;
        }
        View item = mItemList.getChildAt(position);
        if (mLayout.canScrollHorizontally()) {
            int x = mScrollView.getScrollX();
            int width = mScrollView.getWidth();
            if (item.getLeft() < x) {
                x = item.getLeft();
            } else if (item.getRight() > x + width) {
                x = item.getRight() - width;
            }
            mScrollView.scrollTo(x, 0);
        } else {
            int y = mScrollView.getScrollY();
            int height = mScrollView.getHeight();
            if (item.getTop() < y) {
                y = item.getTop();
            } else if (item.getBottom() > y + height) {
                y = item.getBottom() - height;
            }
            mScrollView.scrollTo(0, y);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mActiveOnItemTouchListener = null;
        }
        if (mActiveOnItemTouchListener != null) {
            mActiveOnItemTouchListener.onTouchEvent(this, e);
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mActiveOnItemTouchListener = null;
            }
            return true;
        }
        // Listeners are asked on every event, even after a child has called
        // requestDisallowInterceptTouchEvent(true); the library asks them from
        // onInterceptTouchEvent, which the framework then skips until the next down.
        for (OnItemTouchListener listener : mOnItemTouchListeners) {
            if (listener.onInterceptTouchEvent(this, e) && action != MotionEvent.ACTION_CANCEL) {
                mActiveOnItemTouchListener = listener;
                // The items lose the gesture the listener took.
                MotionEvent cancel = MotionEvent.obtain(e);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(cancel);
                cancel.recycle();
                return true;
            }
        }
        return super.dispatchTouchEvent(e);
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        for (OnItemTouchListener listener : mOnItemTouchListeners) {
            listener.onRequestDisallowInterceptTouchEvent(disallowIntercept);
        }
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }
}
