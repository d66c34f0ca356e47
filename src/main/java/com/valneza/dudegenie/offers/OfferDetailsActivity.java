/*
 * Shows one offer's details by reusing the place detail screen it extends, filled from the string
 * extras that the offers list puts on its intent. onNewIntent copies those extras into fields,
 * sets the inherited name and data type, and tags a Localytics event with the code and category.
 * getCardDetails then turns the fields into an offer card and a terms card, requests the cover
 * picture and builds the adapter, so it relies on onNewIntent having run first with extras
 * present. The options menu reuses the place menu with the contact and social entries hidden.
 */
package com.valneza.dudegenie.offers;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.valneza.dudegenie.R;
import com.valneza.dudegenie.cards.miscellaneous.OffersAndPromotionItem;
import com.valneza.dudegenie.cards.types.AboutCard;
import com.valneza.dudegenie.discovery.DataTypes;
import com.valneza.dudegenie.discovery.restaurant.PlacesDetailActivity;
import com.localytics.android.Localytics;

import java.util.HashMap;

public class OfferDetailsActivity extends PlacesDetailActivity {

    /**
     * All null until onNewIntent reads an intent that carries extras. An intent without extras
     * leaves the earlier values in place.
     */
    String code, terms, valid, category, maxDiscount, minOrder, image, coverPic;
    private static final String TAG = OfferDetailsActivity.class.getSimpleName();;

    @Override
    public void onNewIntent(Intent intent) {
        Log.d(TAG, "in On New intent of offerdetailsactivity");
        Bundle dataBundle = intent.getExtras();
        if(dataBundle != null){
            code = dataBundle.getString("code");
            terms = dataBundle.getString("terms");
            valid = dataBundle.getString("valid");
            category = dataBundle.getString("category");
            maxDiscount = dataBundle.getString("maxdiscount");
            minOrder = dataBundle.getString("minorder");
            image = dataBundle.getString("image");
            coverPic = dataBundle.getString("cover");

            // Example: code SAVE10 gives the name "coupon : SAVE10".
            name = "coupon : " + code;
            dataType = DataTypes.BUSINESS;

            HashMap<String, String> localArgs = new HashMap<String, String>();
            localArgs.put("CODE", code);
            localArgs.put("CATEGORY", category);
            Localytics.tagEvent("Offer Details", localArgs);
        }
    }

    /**
     * Splits terms on "\n" and rejoins each piece with the system line separator, which also adds
     * a separator after the last piece. For example, "a\nb" becomes "a", separator, "b",
     * separator.
     */
    private void addNewLines(){
        String[] termsArray = terms.split("\n");
        StringBuilder termsBuffer = new StringBuilder();
        for(int i = 0; i < termsArray.length; i++){
            Log.d(TAG, termsArray[i]);
            termsBuffer.append(termsArray[i]);
            termsBuffer.append(System.getProperty("line.separator"));
        }
        terms = termsBuffer.toString();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_places, menu);
        Log.d(TAG, "menu in offers");
        //hide twitter, email, call, fb and website
        MenuItem item = menu.findItem(R.id.twitter_follow_place);
        item.setVisible(false);
        item = menu.findItem(R.id.email_business);
        item.setVisible(false);
        item = menu.findItem(R.id.call_place);
        item.setVisible(false);
        item = menu.findItem(R.id.fb_like_place);
        item.setVisible(false);
        item = menu.findItem(R.id.website_place);
        item.setVisible(false);

        // Returning true makes the inflated menu display.
        return true;
    }

    @Override
    public void getCardDetails() {

        OffersAndPromotionItem item = new OffersAndPromotionItem(code, image, category, valid, false);
        item.minOrderAmount = minOrder;
        item.maxDiscount = maxDiscount;
        item.termsAndConditions = terms;
        cards.add(item);

        AboutCard termsCard = new AboutCard(terms, "Terms & Conditions");
        termsCard.notHtml = true;
        cards.add(termsCard);

        getCoverPic();

        initAdapter();
    }


    private void getCoverPic(){
        Log.d("offersdebug", "cover pic : "+coverPic);
        loadCoverPic(coverPic);
    }

}
