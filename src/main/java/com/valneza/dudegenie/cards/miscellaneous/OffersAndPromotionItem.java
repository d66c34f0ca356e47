/*
 * Holds one offer entry as an OFFER_ITEM card that can be mini, with coupon code, image, details
 * and validity set at construction.
 */
package com.valneza.dudegenie.cards.miscellaneous;

import com.valneza.dudegenie.cards.Card;
import com.valneza.dudegenie.cards.CardType;

public class OffersAndPromotionItem extends Card {
    public String couponCode;
    public String imageUrl;
    public String coverPic;
    public String offerDetails;
    public String offerValidity;
    public String minOrderAmount;
    public String maxDiscount;
    public String termsAndConditions;

    /**
     * Passes an empty id to the Card constructor. coverPic, minOrderAmount, maxDiscount and
     * termsAndConditions stay null until a caller assigns them directly.
     */
    public OffersAndPromotionItem(String couponCode, String imageUrl, String offerDetails, String offerValidity, boolean isMini) {
        super(CardType.OFFER_ITEM, isMini, "");
        this.couponCode = couponCode;
        this.imageUrl = imageUrl;
        this.offerDetails = offerDetails;
        this.offerValidity = offerValidity;
    }
}
