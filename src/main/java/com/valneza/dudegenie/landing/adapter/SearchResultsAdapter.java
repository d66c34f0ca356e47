/*
 * Feeds a RecyclerView from a list of Card objects, and the item count is that list's size. Each
 * item view is inflated from restaurant_card against the RecyclerView's parent without being
 * attached, then wrapped in a holder that looks up the place name view.
 */
package com.valneza.dudegenie.landing.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valneza.dudegenie.R;
import com.valneza.dudegenie.cards.Card;

import java.util.ArrayList;

public class SearchResultsAdapter extends RecyclerView.Adapter<SearchResultsAdapter.SearchResultsViewHolder> {

    static class SearchResultsViewHolder extends RecyclerView.ViewHolder {

        TextView matchedText;
        TextView name;
        TextView rating;
        TextView cuisinesText;
        TextView numVotes;

        public SearchResultsViewHolder(View itemView) {
            super(itemView);
            // Only the name view is looked up here; the other TextView fields stay null.
            name = (TextView) itemView.findViewById(R.id.place_name);
        }

    }

    ArrayList<Card> cardsList;
    Context mContext;

    public SearchResultsAdapter(Context context, ArrayList<Card> cards) {
        cardsList = cards;
        mContext = context;
    }

    @Override
    public SearchResultsViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because the RecyclerView adds the view itself; the parent is still
        // passed so the row's layout parameters are resolved.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.restaurant_card, viewGroup, false);
        return new SearchResultsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SearchResultsViewHolder searchResultsViewHolder, int i) {
    }

    @Override
    public int getItemCount() {
        return cardsList.size();
    }
}
