/*
 * REVIEW card holding a list of Review entries. It logs the list size at debug level on
 * construction and on each read.
 */
package com.valneza.dudegenie.cards.types;

import android.util.Log;

import com.valneza.dudegenie.cards.Card;
import com.valneza.dudegenie.cards.CardType;

import java.util.ArrayList;

public class ReviewCard extends Card {
    ArrayList<Review> mReviewList;
    public ReviewCard(ArrayList<Review> reviewList) {
        super(CardType.REVIEW, false, "");
        // Calling size() here means a null list throws a NullPointerException before anything is
        // stored.
        Log.d("devtag", "list size from constructor : " + reviewList.size());
        mReviewList = reviewList;
    }

    public ArrayList<Review> getReviewList() {
        Log.d("devtag", "list size : " + mReviewList.size());
        return mReviewList;
    }

    public static class Review {
        public String comment;
        /**
         * Package-private, unlike the other fields, so only code in this package can read it.
         */
        String imageUrl;
        public String publisher;
        public String time;
        public String userName;
    }
}
