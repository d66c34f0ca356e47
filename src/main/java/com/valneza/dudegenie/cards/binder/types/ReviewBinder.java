/*
 * Binds a ReviewCard as one row and builds inside it one row per review from review_item, inflated
 * fresh on each bind into a LinearLayout. Each review field goes through setText, so a review with
 * no publisher or date simply leaves those lines out.
 */
package com.valneza.dudegenie.cards.binder.types;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valneza.dudegenie.R;
import com.valneza.dudegenie.cards.Card;
import com.valneza.dudegenie.cards.adapter.CardBindAdapter;
import com.valneza.dudegenie.cards.binder.CardBinder;
import com.valneza.dudegenie.cards.types.ReviewCard;
import com.valneza.dudegenie.util.StringUtils;

import java.util.ArrayList;

/**
 * One card listing every review: the reviewer's name, the publisher, the date and the comment.
 */
public class ReviewBinder extends CardBinder<ReviewBinder.ReviewViewHolder> {

    public ReviewBinder(CardBindAdapter dataBindAdapter, ArrayList<Card> cardsList, Context context) {
        super(dataBindAdapter, cardsList, context);
    }

    @Override
    public ReviewViewHolder newViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.review_card, parent, false);
        return new ReviewViewHolder(v);
    }

    @Override
    public void bindViewHolder(ReviewViewHolder holder, int position) {
        ReviewCard card = (ReviewCard) cardsList.get(position);
        holder.header.setTypeface(mTypefaceBold);

        // Rows are rebuilt on every bind, so a recycled holder never keeps another card's reviews.
        holder.reviewList.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(holder.itemView.getContext());
        // Every review in the card is shown, with no cap; an empty review list leaves the
        // container with no rows.
        for (ReviewCard.Review review : card.getReviewList()) {
            View row = inflater.inflate(R.layout.review_item, holder.reviewList, false);
            setText((TextView) row.findViewById(R.id.review_user_name), review.userName, true);
            setText((TextView) row.findViewById(R.id.review_publisher), review.publisher, false);
            setText((TextView) row.findViewById(R.id.review_date), review.time, false);
            setText((TextView) row.findViewById(R.id.review_comment), review.comment, false);
            holder.reviewList.addView(row);
        }
    }

    /**
     * Shows the text in the bold or regular typeface when StringUtils finds it valid, and
     * otherwise hides that line of the review row.
     */
    private void setText(TextView view, String text, boolean bold) {
        if (StringUtils.isStringValid(text)) {
            view.setText(text);
            view.setTypeface(bold ? mTypefaceBold : mTypeface);
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * header gets its typeface on each bind. reviewList is the container that review rows are
     * cleared from and added to.
     */
    static class ReviewViewHolder extends RecyclerView.ViewHolder {
        TextView header;
        LinearLayout reviewList;

        public ReviewViewHolder(View itemView) {
            super(itemView);
            header = (TextView) itemView.findViewById(R.id.review_header);
            reviewList = (LinearLayout) itemView.findViewById(R.id.review_list);
        }
    }

    /**
     * One row for the whole card, however many reviews it holds; 12 reviews still give 1 row.
     */
    @Override
    public int getItemCount() {
        return 1;
    }
}
