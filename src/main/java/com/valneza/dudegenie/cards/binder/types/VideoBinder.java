/*
 * Binds a VideoCard as one row showing its title, or the text "Video" when the name is not valid.
 * A tap first tries a vnd.youtube URI built from the videoId given to the constructor. Only when
 * no app handles that URI does it open the card's own url instead.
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
import android.widget.TextView;

import com.valneza.dudegenie.R;
import com.valneza.dudegenie.cards.Card;
import com.valneza.dudegenie.cards.adapter.CardBindAdapter;
import com.valneza.dudegenie.cards.binder.CardBinder;
import com.valneza.dudegenie.cards.types.VideoCard;
import com.valneza.dudegenie.util.StringUtils;

import java.util.ArrayList;

/**
 * Shows the video's title; a tap plays it in the YouTube app, or in any app that takes its URL.
 */
public class VideoBinder extends CardBinder<VideoBinder.VideoViewHolder> {
    /**
     * Supplied once at construction rather than read from the card; the click handler builds the
     * vnd.youtube URI from it.
     */
    String videoId;

    public VideoBinder(CardBindAdapter dataBindAdapter, ArrayList<Card> cardsList, Context context, String videoId) {
        super(dataBindAdapter, cardsList, context);
        this.videoId = videoId;
    }

    @Override
    public VideoViewHolder newViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_card, parent, false);
        return new VideoViewHolder(v);
    }

    @Override
    public void bindViewHolder(VideoViewHolder holder, int position) {
        // Final so the click listener can read card.url after this method returns.
        final VideoCard card = (VideoCard) cardsList.get(position);
        if (StringUtils.isStringValid(card.name)) {
            holder.title.setText(card.name);
        } else {
            holder.title.setText("Video");
        }
        holder.title.setTypeface(mTypefaceBold);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // startActivity throws ActivityNotFoundException when nothing handles
                    // vnd.youtube, and the catch then switches to the plain url.
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId)));
                } catch (ActivityNotFoundException e) {
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(card.url)));
                }
            }
        });
    }

    static class VideoViewHolder extends RecyclerView.ViewHolder {
        TextView title;

        public VideoViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.video_title);
        }
    }

    /**
     * One row, whatever cardsList holds.
     */
    @Override
    public int getItemCount() {
        return 1;
    }
}
