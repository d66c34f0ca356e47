/*
 * Binds a RestaurantMenuItem list to rows of rest_food_menu_item, each with a category heading, a
 * veg or non-veg icon, a name and a price. A category heading shows only on the first row of each
 * run of equal categories, so the list must already be grouped by category, as the activity's sort
 * ensures.
 */
package com.valneza.dudegenie.discovery.restaurant;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valneza.dudegenie.R;

import java.util.ArrayList;

/**
 * Adapter class for Restaurant Menu
 *
 */
public class RestaurantMenuAdapter extends RecyclerView.Adapter<RestaurantMenuAdapter.RestaurantMenuViewHolder> {
    private ArrayList<RestaurantMenuItem> menuList;
    private Context mContext;
    Typeface mTypeface;

    public RestaurantMenuAdapter(ArrayList<RestaurantMenuItem> list, Context context) {
        menuList = list;
        mContext = context;
        mTypeface = Typeface.createFromAsset(mContext.getAssets(),"fonts/Bariol_Bold.otf");
    }

    /**
     * Finds the row's child views once per inflated row, so each bind reuses them instead of
     * searching the view tree again.
     */
    static class RestaurantMenuViewHolder extends RecyclerView.ViewHolder {
        LinearLayout categoryLayout;
        TextView categoryName;
        ImageView imageView;
        TextView name;
        TextView price;

        public RestaurantMenuViewHolder(View itemView) {
            super(itemView);
            categoryLayout = (LinearLayout) itemView.findViewById(R.id.food_category_heading);
            categoryName = (TextView) itemView.findViewById(R.id.food_category_text);
            imageView = (ImageView) itemView.findViewById(R.id.food_menu_image);
            name = (TextView) itemView.findViewById(R.id.food_menu_name);
            price = (TextView) itemView.findViewById(R.id.food_menu_price);
        }
    }

    @Override
    public RestaurantMenuViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.rest_food_menu_item, viewGroup, false);
        return new RestaurantMenuViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RestaurantMenuViewHolder restaurantMenuViewHolder, int i) {
        RestaurantMenuItem item = menuList.get(i);

        restaurantMenuViewHolder.name.setText(item.name);
        restaurantMenuViewHolder.price.setText(item.price);

        // Only types 1 and 0 set an icon; any other value leaves whatever image the recycled row
        // showed before.
        if (menuList.get(i).type == 1)
            restaurantMenuViewHolder.imageView.setImageResource(R.drawable.non_veg_icon);
        else if (menuList.get(i).type == 0)
            restaurantMenuViewHolder.imageView.setImageResource(R.drawable.veg_icon);

        restaurantMenuViewHolder.categoryName.setText(item.category);

        // Compares with the previous item, ignoring case. For categories Drinks, Drinks, Starters
        // the heading shows on rows 0 and 2 and is hidden on row 1. Visibility is set in both
        // branches because rows are recycled.
        if (i > 0 && menuList.get(i - 1).category.equalsIgnoreCase(item.category))
            restaurantMenuViewHolder.categoryLayout.setVisibility(View.GONE);
        else
            restaurantMenuViewHolder.categoryLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        // Counts the list passed to the constructor, which is held as given rather than copied.
        return menuList.size();
    }
}
