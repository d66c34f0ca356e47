/*
 * Fills a cast-and-crew card with director, writer and actor-name text and a horizontal list of
 * actor items backed by RelatedCardItemAdapter. The holder builds its horizontal
 * LinearLayoutManager once when created, while each bind installs a new adapter for that card's
 * actors. The isMini flag decides whether the binder covers every card in the list or only the
 * first.
 */
package com.valneza.dudegenie.cards.binder.types;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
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
import com.valneza.dudegenie.cards.miscellaneous.RelatedCardItemAdapter;
import com.valneza.dudegenie.cards.types.CastCrewCard;
import com.valneza.dudegenie.util.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class CastCrewBinder extends CardBinder<CastCrewBinder.CastCrewHolder>{
    boolean isMini;
    /**
     * Set to the same list passed to super, so this field and the base cardsList refer to one
     * list.
     */
    ArrayList<Card> cardsList;
    ImageLoader imageLoader;
    DisplayImageOptions displayImageOptions;

    public CastCrewBinder(CardBindAdapter dataBindAdapter, ArrayList<Card> cardsList, Context context,
                          boolean isMini, ImageLoader imageLoader, DisplayImageOptions displayImageOptions) {
        super(dataBindAdapter, cardsList, context);
        this.cardsList = cardsList;
        this.isMini = isMini;
        this.imageLoader = imageLoader;
        this.displayImageOptions = displayImageOptions;
    }

    @Override
    public CastCrewHolder newViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cast_crew_card, parent, false);
        // The binder's stored context, not the parent's, is handed to the holder for building its
        // layout manager.
        return new CastCrewHolder(v, mContext);
    }

    @Override
    public void bindViewHolder(CastCrewHolder holder, int position) {
        CastCrewCard card = (CastCrewCard) cardsList.get(position);

        // Director and writer use this class's isStringValid, which checks only null and empty, so
        // "N/A" would be displayed; actor names go through StringUtils.isStringValid instead.
        if(isStringValid(card.director)){
            holder.directorName.setText(card.director);
            holder.directorName.setTypeface(mTypeface);
            holder.directorHeader.setTypeface(mTypefaceBold);
            holder.directorLayout.setVisibility(View.VISIBLE);
        }else{
            holder.directorLayout.setVisibility(View.GONE);
        }

        if(isStringValid(card.writer)){
            holder.writerName.setText(card.writer);
            holder.writerName.setTypeface(mTypeface);
            holder.writerHeader.setTypeface(mTypefaceBold);
            holder.writerLayout.setVisibility(View.VISIBLE);
        }else{
            holder.writerLayout.setVisibility(View.GONE);
        }

        if(StringUtils.isStringValid(card.actorNames)){
            holder.actorName.setText(card.actorNames);
            holder.actorName.setTypeface(mTypeface);
            holder.actorHeader.setTypeface(mTypefaceBold);
            holder.actorLayout.setVisibility(View.VISIBLE);
        }else {
            // A missing actor line is INVISIBLE and keeps its space, whereas missing director or
            // writer rows are GONE and collapse.
            holder.actorLayout.setVisibility(View.INVISIBLE);
        }

        holder.header.setTypeface(mTypefaceBold);
        // A fresh adapter is set on every bind, so a recycled holder never keeps the previous
        // card's actors.
        RecyclerView.Adapter adapter = new RelatedCardItemAdapter(card.actors, mContext, imageLoader, displayImageOptions);
        holder.recyclerView.setAdapter(adapter);

        // card.actors must be non-null, since both the adapter and this size() call use it; an
        // empty list hides the horizontal row.
        if(card.actors.size()==0){
            holder.recyclerView.setVisibility(View.GONE);
        }else{
            holder.recyclerView.setVisibility(View.VISIBLE);
        }
    }

    static class CastCrewHolder extends RecyclerView.ViewHolder {
        LinearLayout directorLayout;
        TextView directorName;
        TextView directorHeader;
        LinearLayout writerLayout;
        TextView writerName;
        TextView writerHeader;
        LinearLayout actorLayout;
        TextView actorName;
        TextView actorHeader;
        TextView header;
        RecyclerView recyclerView;

        public CastCrewHolder(View itemView, Context context) {
            super(itemView);
            directorLayout=(LinearLayout) itemView.findViewById(R.id.crew_director_layout);
            directorName=(TextView) itemView.findViewById(R.id.crew_director_name);
            directorHeader=(TextView) itemView.findViewById(R.id.crew_director_header);
            writerLayout=(LinearLayout) itemView.findViewById(R.id.crew_writer_layout);
            writerName=(TextView) itemView.findViewById(R.id.crew_writer_name);
            writerHeader=(TextView) itemView.findViewById(R.id.crew_writer_header);
            actorLayout=(LinearLayout) itemView.findViewById(R.id.crew_actor_layout);
            actorName=(TextView) itemView.findViewById(R.id.crew_actor_names);
            actorHeader=(TextView) itemView.findViewById(R.id.crew_actor_header);
            header=(TextView) itemView.findViewById(R.id.cast_crew_header);
            recyclerView=(RecyclerView) itemView.findViewById(R.id.crew_actors_list);

            LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            // Declares that the list's own size does not depend on its contents, so adapter
            // changes do not force the RecyclerView to relayout itself.
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(layoutManager);
        }
    }

    public boolean isStringValid(String s){
        // Only null and "" are rejected; any other text, including placeholders, counts as valid.
        return s != null && !s.isEmpty();
    }

    @Override
    public int getItemCount() {
        // In mini mode each card in the list is its own row; otherwise only position 0 is bound.
        if(isMini){
            return cardsList.size();
        }else return 1;
    }
}
