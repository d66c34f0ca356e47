/*
 * Shows one card that embeds a business's updates page in a WebView, plus a "view more" link that
 * opens the same URL in UpdatesWebViewActivity. On the first bind of a holder the page is loaded
 * with JavaScript enabled; when a page finishes, a script tag for a social SDK is injected and the
 * spinner hidden. The binder-level updatesUrl is overwritten on every bind and read later by the
 * click handler and the navigation filter, so both use the URL from the most recent bind.
 */
package com.valneza.dudegenie.cards.binder.types;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valneza.dudegenie.R;
import com.valneza.dudegenie.cards.Card;
import com.valneza.dudegenie.cards.adapter.CardBindAdapter;
import com.valneza.dudegenie.cards.binder.CardBinder;
import com.valneza.dudegenie.cards.types.BusinessUpdatesCard;
import com.valneza.dudegenie.discovery.businesses.UpdatesWebViewActivity;
import com.localytics.android.Localytics;

import java.util.ArrayList;
import java.util.HashMap;

public class BusinessUpdatesBinder extends CardBinder<BusinessUpdatesBinder.BusinessUpdatesViewHolder>{
    /**
     * Shared by all holders and read at click or navigation time, not captured when the listeners
     * are created.
     */
    public String updatesUrl;

    public BusinessUpdatesBinder(CardBindAdapter dataBindAdapter, ArrayList<Card> cardsList, Context context) {
        super(dataBindAdapter, cardsList, context);
    }

    @Override
    public BusinessUpdatesViewHolder newViewHolder(ViewGroup parent) {
        View v= LayoutInflater.from(parent.getContext()).inflate(R.layout.business_updates_card, parent, false);
        return new BusinessUpdatesViewHolder(v);
    }

    @Override
    public void bindViewHolder(final BusinessUpdatesViewHolder holder, int position) {
        final BusinessUpdatesCard card=(BusinessUpdatesCard) cardsList.get(position);

        holder.name.setTypeface(mTypefaceBold);

        // Assigned before the first-bind check, so the field changes even when the holder's page
        // is not reloaded.
        updatesUrl =card.getUpdatesUrl();
        // The page and listeners are set up only on the first bind per holder; later binds, even
        // with a different card, only reapply the font and update the URL field.
        if(!holder.isLoaded) {
            holder.updatesWebView.loadUrl(updatesUrl);
            holder.updatesWebView.getSettings().setJavaScriptEnabled(true);
            holder.updatesWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    // The WebView is made visible only once a page has finished loading.
                    view.setVisibility(View.VISIBLE);
                    // The script inserts a script element with id 'facebook-jssdk' before the
                    // page's first script and returns early if that id already exists, so repeated
                    // onPageFinished calls do not add it twice.
                    String javascript="javascript:(function(d, s, id) {" +
                            "var js, fjs = d.getElementsByTagName(s)[0];" +
                            "if (d.getElementById(id)) return;" +
                            "js = d.createElement(s);" +
                            "js.id = id;" +
                            "js.src = \"//connect.facebook.net/en_US/sdk.js#xfbml=1&version=v2.4&appId=YOUR_FACEBOOK_APP_ID\";" +
                            "fjs.parentNode.insertBefore(js, fjs);" +
                            "}(document, 'script', 'facebook-jssdk'))";

                    view.loadUrl(javascript);

                    holder.progress.setVisibility(View.GONE);
                }

                @Override
                public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
                    // Returning true keeps every key event from being handled by the page, so key
                    // presses never reach the embedded content.
                    return true;
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Navigation is loaded in the WebView only for the exact updates URL; any
                    // other link returns true and is not loaded here.
                    return !url.equals(updatesUrl);
                }
            });
            holder.viewMoreText.setTypeface(mTypefaceBold);
            holder.viewMoreText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Analytics
                    HashMap<String, String> events=new HashMap<>();
                    // Tags an analytics event carrying the URL, then opens the full-page view with
                    // the extras "updatesurl" and "name".
                    events.put("FB URL", updatesUrl);
                    Localytics.tagEvent("FB Updates", events);
                    Intent intent = new Intent(mContext, UpdatesWebViewActivity.class);
                    intent.putExtra("updatesurl",updatesUrl);
                    intent.putExtra("name","Updates");
                    mContext.startActivity(intent);
                }
            });
            holder.isLoaded=true;
        }


    }

    static class BusinessUpdatesViewHolder extends RecyclerView.ViewHolder{
        WebView updatesWebView;
        ImageView viewMore;
        ImageView viewMoreImage;
        TextView name;
        ProgressBar progress;
        TextView viewMoreText;
        /**
         * Per-holder flag, false until the first bind completes setup and then true for the
         * holder's lifetime.
         */
        boolean isLoaded=false;

        public BusinessUpdatesViewHolder(View itemView) {
            super(itemView);
            updatesWebView=(WebView) itemView.findViewById(R.id.business_updates_webview);
            name=(TextView) itemView.findViewById(R.id.business_update_id);
            progress=(ProgressBar) itemView.findViewById(R.id.fb_updates_progress);
            viewMore=(ImageView) itemView.findViewById(R.id.view_more_button);
            viewMoreImage=(ImageView) itemView.findViewById(R.id.web_view_more_button);
            viewMoreText=(TextView) itemView.findViewById(R.id.view_more_text);
        }
    }

    @Override
    public int getItemCount() {
        // One row only, so only position 0 is ever bound.
        return 1;
    }
}
