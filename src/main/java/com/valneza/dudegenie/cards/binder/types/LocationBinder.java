/*
 * Draws one card for a LocationCard. The point's coordinates become a static map image URL, which
 * the app-wide image loader fills in. The whole row is a tap target that hands a geo URI to
 * whatever maps app is installed. The display options are built once in the constructor and reused
 * on every bind.
 */
package com.valneza.dudegenie.cards.binder.types;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.valneza.dudegenie.R;
import com.valneza.dudegenie.app.AppController;
import com.valneza.dudegenie.cards.Card;
import com.valneza.dudegenie.cards.adapter.CardBindAdapter;
import com.valneza.dudegenie.cards.binder.CardBinder;
import com.valneza.dudegenie.cards.types.LocationCard;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

/**
 * Shows the place on a static map image; a tap opens the point in a maps app.
 */
public class LocationBinder extends CardBinder<LocationBinder.LocationViewHolder> {
    /**
     * Built once and shared by every bind. Memory and disk caching let a rebound row show the same
     * map without downloading it again. resetViewBeforeLoading clears a recycled view, so it never
     * shows the previous card's map while the new one loads.
     */
    DisplayImageOptions displayImageOptions;

    public LocationBinder(CardBindAdapter dataBindAdapter, ArrayList<Card> cardsList, Context context) {
        super(dataBindAdapter, cardsList, context);
        this.displayImageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .showImageOnFail(R.drawable.img_error)
                .showImageOnLoading(R.drawable.img_default)
                .showImageForEmptyUri(R.drawable.img_default)
                .resetViewBeforeLoading(true).build();
    }

    @Override
    public LocationViewHolder newViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.location_card, parent, false);
        return new LocationViewHolder(v);
    }

    @Override
    public void bindViewHolder(LocationViewHolder holder, int position) {
        LocationCard card = (LocationCard) cardsList.get(position);
        // The coordinates are kept as final strings because the click listener below reads them
        // after this method returns.
        final String lat = String.valueOf(card.getLat());
        final String lng = String.valueOf(card.getLon());

        // Same static map as the chat's location messages: centered on the point with one marker.
        String url = "http://maps.googleapis.com/maps/api/staticmap?center=" + lat + "," + lng
                + "&zoom=15&scale=false&size=500x250&maptype=roadmap&format=png&" +
                "visual_refresh=true&markers=size:mid%7Ccolor:0xff0000%7Clabel:1%7C"
                + lat + "," + lng;
        AppController.getInstance().getImageLoader().displayImage(url, holder.map, displayImageOptions);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The geo URI both centres on the point and searches for it. For example, lat 12.9
                // and lon 77.6 give geo:12.9,77.6?q=12.9,77.6, so the maps app puts a pin on that
                // spot.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + lat + "," + lng + "?q=" + lat + "," + lng));
                try {
                    mContext.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(mContext, "Please install a maps application", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    static class LocationViewHolder extends RecyclerView.ViewHolder {
        ImageView map;

        public LocationViewHolder(View itemView) {
            super(itemView);
            map = (ImageView) itemView.findViewById(R.id.location_map);
        }
    }

    /**
     * One row per binder, whatever the size of cardsList.
     */
    @Override
    public int getItemCount() {
        return 1;
    }
}
