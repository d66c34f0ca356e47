/*
 * Shows a list of search suggestions, drawing one row per item with its name, an icon chosen by
 * the item's data type and, for non-zero item types, a matched-text line taken from the item's
 * subclass. The filter narrows the rows by name. It reads the constructor's list and stores its
 * result in filteredData, which getItem, getCount and getView all read. The adapter's rows
 * therefore follow the last published filter result and not the list held by the ArrayAdapter
 * superclass.
 */
package com.valneza.dudegenie.discovery.food;

import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.valneza.dudegenie.R;
import com.valneza.dudegenie.discovery.suggestion.Item;
import com.valneza.dudegenie.discovery.suggestion.items.BusinessItem;
import com.valneza.dudegenie.discovery.suggestion.items.EventItem;
import com.valneza.dudegenie.discovery.suggestion.items.MovieItem;
import com.valneza.dudegenie.discovery.suggestion.items.PlaceItem;
import com.valneza.dudegenie.discovery.suggestion.items.RestaurantItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FoodSuggestionAdapter extends ArrayAdapter<Item> implements Filterable {

    private static final String TAG = FoodSuggestionAdapter.class.getSimpleName();

    private final AppCompatActivity mContext;

    private ItemFilter mFilter;
    /**
     * The rows being shown right now; publishResults replaces this reference, so it may point at a
     * new list rather than the original one.
     */
    private List<Item> filteredData = null;
    /**
     * The full unfiltered list; every filter pass searches this list, so narrowing and then
     * widening a query brings back items that an earlier pass dropped.
     */
    private final List<Item> originalData;

    public FoodSuggestionAdapter(AppCompatActivity context, int resource, List<Item> data) {
        super(context, resource, data);
        // Both references start on the same list, so until the first filter result is published
        // every item is shown.
        originalData = data;
        filteredData = data;
        mContext = context;
        mFilter = new ItemFilter();
    }

    @Override
    public View getView(int position, View customView, ViewGroup parent) {

        final ViewHolder myHolder;

        // get data from the position
        Item mItem = getItem(position);
        Log.d(TAG, "Position----" + position + "---BrandName---" + mItem);

        // A recycled row already carries its ViewHolder as its tag, so findViewById runs only once
        // for each inflated row.
        if (customView == null) {
            myHolder = new ViewHolder();
            customView = mContext.getLayoutInflater().inflate(R.layout.food_suggestion_row, null);
            myHolder.mTitle = (TextView) customView.findViewById(R.id.food_suggestion_item_RestaurantName);
            myHolder.mRatings = (TextView) customView.findViewById(R.id.food_suggestion_item_rating);
            myHolder.mMatched = (TextView) customView.findViewById(R.id.food_suggestion_item_matches);
            myHolder.mSearchIcon = (ImageView) customView.findViewById(R.id.search_suggestions_category_icon);
            customView.setTag(myHolder);
        } else {
            myHolder = (ViewHolder) customView.getTag();
        }

        myHolder.mTitle.setText(mItem.getName());
        // Cleared on every bind because a recycled row may still hold text from the item it showed
        // before.
        myHolder.mRatings.setText("");

        int type = mItem.getType();
        // Type 0 rows hide the matched line and set only an icon; every other type shows a matched
        // line filled from the subclass.
        if (mItem.getType() == 0) {
            myHolder.mMatched.setVisibility(View.GONE);
            switch (mItem.dataType) {
                case FOOD:
                    if (mItem.isDefault) {
                        myHolder.mSearchIcon.setImageResource(R.drawable.search_food_category);
                    } else {
                        if (type == 0) {
                            myHolder.mSearchIcon.setImageResource(R.drawable.search_food_icon);
                        } else {
                            myHolder.mSearchIcon.setImageResource(R.drawable.search_restaurant_icon);
                        }
                    }
                    break;
                case EVENTS:
                    myHolder.mSearchIcon.setImageResource(R.drawable.search_events_icon);
                    break;
                case MOVIES:
                    myHolder.mSearchIcon.setImageResource(R.drawable.search_movies_icon);
                    break;
                case PLACES:
                    myHolder.mSearchIcon.setImageResource(R.drawable.search_places_icon);
                    break;
                case BUSINESS:
                    myHolder.mSearchIcon.setImageResource(R.drawable.search_business_icon);
                    break;
            }
        } else {
            myHolder.mMatched.setVisibility(View.VISIBLE);

            switch (mItem.dataType) {
                case FOOD:
                    // This branch expects each FOOD item of a non-zero type to be a
                    // RestaurantItem. The EVENTS, MOVIES, PLACES and BUSINESS branches likewise
                    // cast to EventItem, MovieItem, PlaceItem and BusinessItem. A null getter
                    // result becomes an empty string, so the recycled view never keeps stale text.
                    String cuisines = ((RestaurantItem) mItem).getCuisines() != null ? ((RestaurantItem) mItem).getCuisines() : "";
                    myHolder.mMatched.setText(cuisines);
                    if (mItem.isDefault) {
                        myHolder.mSearchIcon.setImageResource(R.drawable.search_food_category);
                    } else {
                        if (type == 0) {
                            myHolder.mSearchIcon.setImageResource(R.drawable.search_food_icon);
                        } else {
                            myHolder.mSearchIcon.setImageResource(R.drawable.search_restaurant_icon);
                        }
                    }
                    break;
                case EVENTS:
                    String category = ((EventItem) mItem).getCategory() != null ? ((EventItem) mItem).getCategory() : "";
                    myHolder.mMatched.setText(category);
                    myHolder.mSearchIcon.setImageResource(R.drawable.search_events_icon);
                    break;
                case MOVIES:
                    String genre = ((MovieItem) mItem).getGenre() != null ? ((MovieItem) mItem).getGenre() : "";
                    myHolder.mMatched.setText(genre);
                    myHolder.mSearchIcon.setImageResource(R.drawable.search_movies_icon);
                    break;
                case PLACES:
                    String category1 = ((PlaceItem) mItem).getCategory() != null ? ((PlaceItem) mItem).getCategory() : "";
                    myHolder.mMatched.setText(category1);
                    myHolder.mSearchIcon.setImageResource(R.drawable.search_places_icon);
                    break;
                case BUSINESS:
                    String category2 = ((BusinessItem) mItem).getCategory() != null ? ((BusinessItem) mItem).getCategory() : "";
                    myHolder.mMatched.setText(category2);
                    myHolder.mSearchIcon.setImageResource(R.drawable.search_business_icon);
                    break;
            }
        }
        return customView;
    }

    @Override
    public void clear() {
        super.clear();
        Log.e(TAG, "Size Cleared!!!");
    }

    @Override
    public Item getItem(int position) {
        return filteredData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position in the current filtered list, so the same item can get a
        // different id after filtering.
        return position;
    }

    @Override
    public int getCount() {
        return filteredData.size();
    }

    /**
     * The filter made in the constructor; it narrows the rows to the items whose name holds the
     * query.
     */
    @Override
    public Filter getFilter() {
        return mFilter;
    }

    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Both the query and each name are lower-cased with a fixed locale, so the match
            // ignores case. For example, "piz" matches "Pizza Place". An empty query matches every
            // item because every string contains "".
            String filterString = constraint.toString().toLowerCase(Locale.US);
            FilterResults results = new FilterResults();

            // Android runs this method on a worker thread. It only reads originalData and builds a
            // new list, so the list on screen is not touched until publishResults.
            final List<Item> list = originalData;

            int count = list.size();
            final ArrayList<Item> nlist = new ArrayList<>(count);

            String filterableString;

            for (int i = 0; i < count; i++) {
                filterableString = list.get(i).getName();
                if (filterableString.toLowerCase(Locale.US).contains(filterString)) {
                    nlist.add(list.get(i));
                }
            }

            results.values = nlist;
            results.count = nlist.size();

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // publishResults runs on the UI thread. It swaps in the new list and then notifies, so
            // getCount and getItem report the filtered rows on the next layout pass.
            filteredData = (ArrayList<Item>) results.values;
            notifyDataSetChanged();
        }
    }

    /**
     * Caches a row's views so that getView can rebind a recycled row without looking the views up
     * again.
     */
    static class ViewHolder {
        private TextView mTitle, mRatings, mMatched;
        private ImageView mSearchIcon;
    }
}
