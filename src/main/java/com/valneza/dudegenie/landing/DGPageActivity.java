/*
 * Turns the place-detail screen into a business page. It hides four action-bar items that the
 * parent's menu would show. It also reshapes the card list that the parent's fetchCards builds.
 * Once the parent has filled cards, this class drops the first offers-and-promotion card and
 * inserts four "view more" cards for FAQs, terms, cancellation and refund, and privacy.
 */
package com.valneza.dudegenie.landing;

import android.util.Log;
import android.view.Menu;

import com.valneza.dudegenie.R;
import com.valneza.dudegenie.cards.CardType;
import com.valneza.dudegenie.cards.ViewMoreType;
import com.valneza.dudegenie.cards.types.OffersAndPromotionCard;
import com.valneza.dudegenie.cards.types.ViewMoreCard;
import com.valneza.dudegenie.discovery.DataTypes;
import com.valneza.dudegenie.discovery.restaurant.PlacesDetailActivity;

import org.json.JSONObject;

public class DGPageActivity extends PlacesDetailActivity {
    private static final String TAG = DGPageActivity.class.getSimpleName();

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_places, menu);
        Log.d(TAG, "menu created");
        // The inflate call must come first, because until the menu is inflated findItem returns
        // null and these setVisible calls would throw.
        menu.findItem(R.id.fb_like_place).setVisible(false);
        menu.findItem(R.id.call_place).setVisible(false);
        menu.findItem(R.id.email_business).setVisible(false);
        menu.findItem(R.id.twitter_follow_place).setVisible(false);
        
        return true;
    }

    /* this is to create all the recyclerview cards */
    @Override
    public void fetchCards(JSONObject item) {
        // The parent fills cards here, so it must run before the removal loop and the inserts
        // below, which both work on that list.
        super.fetchCards(item);
        for (int i = 0; i < cards.size(); i++) {
            if (cards.get(i) instanceof OffersAndPromotionCard) {
                // Only the first offers card is removed. Breaking right away also avoids skipping
                // an element after remove shifts the later indices down.
                cards.remove(i);
                break;
            }
        }
        /* add view more card for FAQ */
        ViewMoreCard viewMoreCard = new ViewMoreCard(CardType.VIEW_MORE,
                true, "", "FAQs", DataTypes.BUSINESS,
                ViewMoreType.FAQ, mItemId);
        // Each insert goes at size-1, just before whatever card is last, so that card stays at the
        // end. For example, [A,B,C] becomes [A,B,FAQ,T&C,C&R,PP,C]. If cards were empty, the index
        // would be -1 and add would throw.
        cards.add(cards.size()-1, viewMoreCard);
        viewMoreCard = new ViewMoreCard(CardType.VIEW_MORE,
                true, "", "Terms & Conditions", DataTypes.BUSINESS,
                ViewMoreType.TERMS_AND_CONDITIONS, mItemId);
        cards.add(cards.size()-1, viewMoreCard);
        viewMoreCard = new ViewMoreCard(CardType.VIEW_MORE,
                true, "", "Cancellation & Refund", DataTypes.BUSINESS,
                ViewMoreType.CANCELLATION_AND_REFUND_POLICY, mItemId);
        cards.add(cards.size()-1, viewMoreCard);
        viewMoreCard = new ViewMoreCard(CardType.VIEW_MORE,
                true, "", "Privacy Policy", DataTypes.BUSINESS,
                ViewMoreType.PRIVACY_POLICY, mItemId);
        cards.add(cards.size()-1, viewMoreCard);
    }
}
