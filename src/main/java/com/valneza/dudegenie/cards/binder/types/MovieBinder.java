/*
 * Binds MovieCards in one of two modes chosen at construction. Mini mode gives one row per card in
 * the list. Full mode gives a single row and also shows director, cast and country. Each text
 * field goes through setText, which hides the view when the value is not valid, so a missing field
 * leaves no blank line. The poster is fetched through the image loader and options passed in by
 * the caller.
 */
package com.valneza.dudegenie.cards.binder.types;

import android.content.Context;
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
import com.valneza.dudegenie.cards.types.MovieCard;
import com.valneza.dudegenie.util.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Binds a MovieCard. In mini mode there is one row per card without director, cast and country;
 * otherwise a single full row is shown.
 */
public class MovieBinder extends CardBinder<MovieBinder.MovieViewHolder> {
    /**
     * Fixed at construction; it decides both getItemCount and whether extendedLayout is shown.
     */
    boolean isMini;
    ImageLoader imageLoader;
    DisplayImageOptions displayImageOptions;

    public MovieBinder(CardBindAdapter dataBindAdapter, ArrayList<Card> cardsList, Context context,
                       boolean isMini, ImageLoader imageLoader, DisplayImageOptions displayImageOptions) {
        super(dataBindAdapter, cardsList, context);
        this.isMini = isMini;
        this.imageLoader = imageLoader;
        this.displayImageOptions = displayImageOptions;
    }

    @Override
    public MovieViewHolder newViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.movie_card, parent, false);
        return new MovieViewHolder(v);
    }

    @Override
    public void bindViewHolder(MovieViewHolder holder, int position) {
        MovieCard card = (MovieCard) cardsList.get(position);

        setText(holder.name, card.name, true);
        setText(holder.genre, card.genre, false);
        setText(holder.language, card.lang, false);
        setText(holder.year, card.year, false);
        setText(holder.rating, card.rating, true);
        // A valid vote count gets a suffix, so 1200 becomes "1200 votes". An invalid count is
        // passed as null, which hides the view.
        setText(holder.votes, StringUtils.isStringValid(card.votes) ? card.votes + " votes" : null, false);

        if (isMini) {
            holder.extendedLayout.setVisibility(View.GONE);
        } else {
            holder.extendedLayout.setVisibility(View.VISIBLE);
            // In full mode each extended line gets a label prefix, so a director value X shows as
            // "Director : X". A missing value hides the line instead of showing the bare label.
            setText(holder.director, StringUtils.isStringValid(card.director) ? "Director : " + card.director : null, false);
            setText(holder.cast, StringUtils.isStringValid(card.cast) ? "Cast : " + card.cast : null, false);
            setText(holder.country, StringUtils.isStringValid(card.country) ? "Country : " + card.country : null, false);
        }

        // The placeholder is set first so a recycled view does not show the previous poster while
        // the new one loads. With no valid URL, any load still pending for this view is cancelled
        // so it cannot replace the placeholder later.
        holder.image.setImageResource(R.drawable.img_default);
        if (StringUtils.isStringValid(card.imageUrl)) {
            imageLoader.displayImage(card.imageUrl, holder.image, displayImageOptions);
        } else {
            imageLoader.cancelDisplayTask(holder.image);
        }
    }

    /**
     * Shows the text with the bold or regular typeface held by CardBinder when StringUtils finds
     * it valid, and otherwise hides the view. Visibility is set in both branches because a
     * recycled view may have been hidden by an earlier bind.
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

    static class MovieViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView genre;
        TextView language;
        TextView year;
        TextView rating;
        TextView votes;
        LinearLayout extendedLayout;
        TextView director;
        TextView cast;
        TextView country;
        ImageView image;

        public MovieViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.movie_name);
            genre = (TextView) itemView.findViewById(R.id.movie_genre);
            language = (TextView) itemView.findViewById(R.id.movie_language);
            year = (TextView) itemView.findViewById(R.id.movie_year);
            rating = (TextView) itemView.findViewById(R.id.movie_rating);
            votes = (TextView) itemView.findViewById(R.id.movie_votes);
            extendedLayout = (LinearLayout) itemView.findViewById(R.id.movie_extended_layout);
            director = (TextView) itemView.findViewById(R.id.movie_director);
            cast = (TextView) itemView.findViewById(R.id.movie_cast);
            country = (TextView) itemView.findViewById(R.id.movie_country);
            image = (ImageView) itemView.findViewById(R.id.movie_image);
        }
    }

    /**
     * Mini mode gives one row per card (4 cards give 4 rows); full mode gives one row.
     */
    @Override
    public int getItemCount() {
        if (isMini) {
            return cardsList.size();
        } else return 1;
    }
}
