/*
 * Shows one card holding a horizontal list of related pages, where tapping an item opens a detail
 * screen. The constructor only stores the card list, the data type, and the image loader and its
 * options. newViewHolder inflates the card, and its holder sets up a horizontal
 * LinearLayoutManager once. bindViewHolder builds a RelatedCardItemAdapter over the bound card's
 * items and keeps it in the adapter field so notifyDataChanged can refresh it later. It also
 * attaches a click listener that records an analytics event and starts PlacesDetailActivity, with
 * the stored type giving both the event's category and the detail screen's type extra.
 */
package com.valneza.dudegenie.cards.binder.types;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valneza.dudegenie.R;
import com.valneza.dudegenie.cards.Card;
import com.valneza.dudegenie.cards.adapter.CardBindAdapter;
import com.valneza.dudegenie.cards.binder.CardBinder;
import com.valneza.dudegenie.cards.miscellaneous.RelatedCardItem;
import com.valneza.dudegenie.cards.miscellaneous.RelatedCardItemAdapter;
import com.valneza.dudegenie.cards.types.RelatedPagesCard;
import com.valneza.dudegenie.discovery.DataTypes;
import com.valneza.dudegenie.discovery.restaurant.PlacesDetailActivity;
import com.valneza.dudegenie.util.RecyclerItemClickListener;
import com.localytics.android.Localytics;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class RelatedPagesBinder extends CardBinder<RelatedPagesBinder.RelatedPagesViewHolder> {

  private static final String TAG = RelatedPagesBinder.class.getSimpleName();

  ImageLoader imageLoader;
  DisplayImageOptions displayImageOptions;
  /**
   * Shared by every item click: its name labels the analytics event and its position goes into the
   * detail intent.
   */
  DataTypes type;

  /**
   * Holds only the adapter from the most recent bind, which is the one notifyDataChanged
   * refreshes.
   */
  RecyclerView.Adapter adapter;

  public RelatedPagesBinder(CardBindAdapter dataBindAdapter, Context context, ArrayList<Card> cardsList,
      DataTypes type, ImageLoader imageLoader, DisplayImageOptions displayImageOptions) {
    super(dataBindAdapter, cardsList, context);
    this.mContext = context;
    this.cardsList = cardsList;
    this.imageLoader = imageLoader;
    this.displayImageOptions = displayImageOptions;
    this.type = type;
  }

  @Override public RelatedPagesViewHolder newViewHolder(ViewGroup parent) {
    View v = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.related_pages_card, parent, false);

    return new RelatedPagesViewHolder(v, mContext);
  }

  /**
   * Each bind makes a fresh item adapter and replaces the touch listener of the holder's list, so a
   * rebind of the same holder keeps one listener, for the items it was last bound with.
   */
  @Override public void bindViewHolder(RelatedPagesViewHolder holder, int position) {
    // The cast needs a RelatedPagesCard at this position. The items list is final so the click
    // listener below can read it.
    RelatedPagesCard card = (RelatedPagesCard) cardsList.get(position);
    final ArrayList<RelatedCardItem> items = card.getItems();
    adapter = new RelatedCardItemAdapter(items, mContext, imageLoader, displayImageOptions);
    holder.recyclerView.setAdapter(adapter);

    holder.header.setTypeface(mTypefaceBold);

    holder.progressBar.setVisibility(View.GONE);
    holder.recyclerView.setVisibility(View.VISIBLE);

    // addOnItemTouchListener adds to a list, so without this removal every rebind would stack one
    // more listener on the same RecyclerView.
    holder.recyclerView.removeOnItemTouchListener(holder.clickListener);
    holder.clickListener =
        new RecyclerItemClickListener(mContext, new RecyclerItemClickListener.OnItemClickListener() {
          @Override public void onItemClick(View view, int position) {
            // This position is the item's index within the inner horizontal list. It shadows the
            // outer card position of bindViewHolder.
            final RelatedCardItem item = items.get(position);

            //record info for localytics
            HashMap<String, String> event = new HashMap<String, String>();
            event.put("NAME", item.name);
            event.put("ID", item.id);
            event.put("CATEGORY", type.getName());
            Localytics.tagEvent("Related Pages", event);

            String id = item.id;
            // The detail screen gets near_by as false, dg_id as the tapped item's id, and type as
            // the stored type's position.
            Intent intent = new Intent();
            intent.setClass(mContext, PlacesDetailActivity.class);
            intent.putExtra("near_by", false);
            intent.putExtra("dg_id", id);
            intent.putExtra("type", type.getPosition());
            mContext.startActivity(intent);
          }
        });
    holder.recyclerView.addOnItemTouchListener(holder.clickListener);
  }

  /**
   * Refreshes the list of the bound card; a card not bound yet shows the new items when it is.
   */
  public void notifyDataChanged(int size) {
    Log.d(TAG, "inside related movies binder notifying data set changed");
    // The adapter stays null until the first bind, so a call before then does nothing.
    if (adapter != null) {
      adapter.notifyDataSetChanged();
    }
  }

  /**
   * Exactly one row, so only the card at position 0 is ever bound.
   */
  @Override public int getItemCount() {
    return 1;
  }

  static class RelatedPagesViewHolder extends RecyclerView.ViewHolder {
    TextView header;
    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    ProgressBar progressBar;
    /**
     * The listener that bindViewHolder last attached, kept so the next bind can remove it; null
     * until the first bind.
     */
    RecyclerView.OnItemTouchListener clickListener;

    public RelatedPagesViewHolder(View itemView, Context context) {
      super(itemView);

      header = (TextView) itemView.findViewById(R.id.related_pages_header);

      recyclerView = (RecyclerView) itemView.findViewById(R.id.related_pages_recycler_view);
      // Tells RecyclerView that the list's own size does not change with its content, so it can
      // skip a relayout when items change.
      recyclerView.setHasFixedSize(true);
      layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
      recyclerView.setLayoutManager(layoutManager);
      progressBar = (ProgressBar) itemView.findViewById(R.id.related_pages_card_progress);

    }

  }
}
