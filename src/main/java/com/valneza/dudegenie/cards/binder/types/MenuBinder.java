/*
 * Binds a MenuCard into a single row. On each bind, up to three dish rows are inflated into a
 * LinearLayout, each with a name, a price and a veg or non-veg icon. A tap on the card passes the
 * card's full menu list to RestaurantMenuActivity as a parcelable extra.
 */
package com.valneza.dudegenie.cards.binder.types;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valneza.dudegenie.R;
import com.valneza.dudegenie.cards.Card;
import com.valneza.dudegenie.cards.adapter.CardBindAdapter;
import com.valneza.dudegenie.cards.binder.CardBinder;
import com.valneza.dudegenie.cards.types.MenuCard;
import com.valneza.dudegenie.discovery.restaurant.RestaurantMenuActivity;
import com.valneza.dudegenie.discovery.restaurant.RestaurantMenuItem;

import java.util.ArrayList;

/**
 * Shows the first few dishes of the menu; a tap opens the whole menu in RestaurantMenuActivity.
 */
public class MenuBinder extends CardBinder<MenuBinder.MenuViewHolder> {
    /**
     * Cap on the number of dish rows in the card: a menu of 10 items shows 3, and a menu of 2
     * shows both.
     */
    private static final int DISHES_SHOWN = 3;

    public MenuBinder(CardBindAdapter dataBindAdapter, ArrayList<Card> cardsList, Context context) {
        super(dataBindAdapter, cardsList, context);
    }

    @Override
    public MenuViewHolder newViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_card, parent, false);
        return new MenuViewHolder(v);
    }

    @Override
    public void bindViewHolder(MenuViewHolder holder, int position) {
        final MenuCard card = (MenuCard) cardsList.get(position);
        holder.header.setTypeface(mTypefaceBold);
        holder.viewMore.setTypeface(mTypeface);

        // Clears rows left by an earlier bind of this holder; without it, a recycled card would
        // gain more rows on each bind.
        holder.dishes.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(holder.itemView.getContext());
        // Stops at whichever comes first, the end of the list or DISHES_SHOWN; an empty menu
        // leaves the dish list with no rows.
        for (int i = 0; i < card.menuItems.size() && i < DISHES_SHOWN; i++) {
            RestaurantMenuItem item = card.menuItems.get(i);
            View row = inflater.inflate(R.layout.rest_food_menu_item, holder.dishes, false);
            // The shared row layout has a category heading that this card does not use, so the
            // heading is hidden.
            row.findViewById(R.id.food_category_heading).setVisibility(View.GONE);
            TextView name = (TextView) row.findViewById(R.id.food_menu_name);
            name.setText(item.name);
            name.setTypeface(mTypeface);
            // The price is shown as given, with no formatting. The icon below is chosen by type: 1
            // selects the non-veg icon, and any other value selects the veg icon.
            TextView price = (TextView) row.findViewById(R.id.food_menu_price);
            price.setText(item.price);
            price.setTypeface(mTypeface);
            ((ImageView) row.findViewById(R.id.food_menu_image))
                    .setImageResource(item.type == 1 ? R.drawable.non_veg_icon : R.drawable.veg_icon);
            holder.dishes.addView(row);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, RestaurantMenuActivity.class);
                // The whole list goes to the activity, so it gets every item and not only the
                // three shown; the list travels through the Intent as Parcelable objects.
                intent.putParcelableArrayListExtra("menu", card.menuItems);
                mContext.startActivity(intent);
            }
        });
    }

    static class MenuViewHolder extends RecyclerView.ViewHolder {
        TextView header;
        LinearLayout dishes;
        TextView viewMore;

        public MenuViewHolder(View itemView) {
            super(itemView);
            header = (TextView) itemView.findViewById(R.id.menu_header);
            dishes = (LinearLayout) itemView.findViewById(R.id.menu_dishes);
            viewMore = (TextView) itemView.findViewById(R.id.menu_view_more);
        }
    }

    @Override
    public int getItemCount() {
        return 1;
    }
}
