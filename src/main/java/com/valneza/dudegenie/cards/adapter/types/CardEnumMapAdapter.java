/*
 * Maps each card class in a shared card list to one CardBinder per CardType, so a RecyclerView can
 * draw a mixed list of cards. addBinders walks the list in order, creating a binder the first time
 * a type appears and raising its count for every later card of that type. It also drops video
 * cards when the installed YouTube is too old and nearby view-more cards when no location card
 * came first. The dataType and lat/lng fields are set by earlier cards and read by later ones, so
 * card order decides what those binders receive.
 */
package com.valneza.dudegenie.cards.adapter.types;

import android.content.Context;
import android.util.Log;

import com.valneza.dudegenie.R;
import com.valneza.dudegenie.app.AppController;
import com.valneza.dudegenie.cards.Card;
import com.valneza.dudegenie.cards.CardType;
import com.valneza.dudegenie.cards.ViewMoreType;
import com.valneza.dudegenie.cards.adapter.EnumMapBindAdapter;
import com.valneza.dudegenie.cards.binder.CardBinder;
import com.valneza.dudegenie.cards.binder.types.AboutCardBinder;
import com.valneza.dudegenie.cards.binder.types.BusinessBinder;
import com.valneza.dudegenie.cards.binder.types.BusinessUpdatesBinder;
import com.valneza.dudegenie.cards.binder.types.CastCrewBinder;
import com.valneza.dudegenie.cards.binder.types.EmptyBinder;
import com.valneza.dudegenie.cards.binder.types.LocationBinder;
import com.valneza.dudegenie.cards.binder.types.MenuBinder;
import com.valneza.dudegenie.cards.binder.types.MovieBinder;
import com.valneza.dudegenie.cards.binder.types.OffersAndPromotionsBinder;
import com.valneza.dudegenie.cards.binder.types.OffersItemBinder;
import com.valneza.dudegenie.cards.binder.types.PlacesBinder;
import com.valneza.dudegenie.cards.binder.types.RelatedPagesBinder;
import com.valneza.dudegenie.cards.binder.types.RestaurantBinder;
import com.valneza.dudegenie.cards.binder.types.ReviewBinder;
import com.valneza.dudegenie.cards.binder.types.VideoBinder;
import com.valneza.dudegenie.cards.binder.types.ViewMoreBinder;
import com.valneza.dudegenie.cards.miscellaneous.OffersAndPromotionItem;
import com.valneza.dudegenie.cards.types.AboutCard;
import com.valneza.dudegenie.cards.types.BusinessCard;
import com.valneza.dudegenie.cards.types.BusinessUpdatesCard;
import com.valneza.dudegenie.cards.types.CastCrewCard;
import com.valneza.dudegenie.cards.types.LocationCard;
import com.valneza.dudegenie.cards.types.MenuCard;
import com.valneza.dudegenie.cards.types.MovieCard;
import com.valneza.dudegenie.cards.types.OffersAndPromotionCard;
import com.valneza.dudegenie.cards.types.PlacesCard;
import com.valneza.dudegenie.cards.types.RelatedPagesCard;
import com.valneza.dudegenie.cards.types.RestaurantCard;
import com.valneza.dudegenie.cards.types.ReviewCard;
import com.valneza.dudegenie.cards.types.VideoCard;
import com.valneza.dudegenie.cards.types.ViewMoreCard;
import com.valneza.dudegenie.discovery.DataTypes;
import com.google.android.youtube.player.YouTubeIntents;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CardEnumMapAdapter extends EnumMapBindAdapter<CardType> {

    private static final String TAG = CardEnumMapAdapter.class.getSimpleName();
    public static final String YOUTUBE_REGEX = "https?:\\/\\/.*youtube\\.com\\/watch\\?v=([^&#]*).*";
    ArrayList<Card> cardsList;
    Context mContext;
    ImageLoader imageLoader;
    DisplayImageOptions displayImageOptions;
    /**
     * Set by whichever restaurant, business, places or movie card first creates its binder, and
     * passed to about and related pages binders made after that; it stays null unless such a card
     * came earlier or it was set from outside.
     */
    public DataTypes dataType;
    /**
     * Filled as text from each location card visited, a later one overwriting an earlier; while
     * either is still empty, nearby view-more cards are removed from the list.
     */
    public String lat="", lng="";
        /**
         * The image loader and display options are built once here and shared by every binder that
         * loads images; they cache in memory and on disk and show placeholders while loading, on
         * failure and for empty URIs. Binders are then built at once in full, non-mini form.
         */
        public CardEnumMapAdapter(ArrayList<Card> cardsList, Context mContext) {
        this.cardsList = cardsList;
        this.mContext = mContext;
        imageLoader = AppController.getInstance().getImageLoader();
        displayImageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .showImageOnFail(R.drawable.img_error)
            .showImageOnLoading(R.drawable.img_default)
            .showImageForEmptyUri(R.drawable.img_default)
            .resetViewBeforeLoading(true)
            .build();
            addBinders(false);
    }

    /**
     * Call before running addBinders again, because addBinders on a map that still holds binders
     * keeps raising the counts of the ones already present.
     */
    public void clearBinders() {
        removeBinders();
    }

    /**
     * Builds the binder map from cardsList in one pass; isMini only reaches the restaurant,
     * business, places, movie and cast binders. The list is edited while it is walked, as some
     * video and view-more cards are removed, so callers see a shorter list afterwards.
     */
    public void addBinders(boolean isMini) {
        Card card ;
        for (int i=0; i < cardsList.size(); i++) {
            card = cardsList.get(i);
            if (card instanceof RestaurantCard) {
                if (hasBinder(CardType.RESTAURANT)) {
                    // The first card of a type creates its binder with count 1 and each later one
                    // only adds to it; two restaurant cards give one binder with count 2.
                    CardBinder binder = getDataBinder(CardType.RESTAURANT);
                    binder.count++;
                } else {
                    CardBinder binder = new RestaurantBinder(this, cardsList, mContext, isMini, imageLoader, displayImageOptions);
                    binder.count++;
                    putBinder(CardType.RESTAURANT, binder);
                    // Set only when the restaurant binder is first created; later restaurant cards
                    // leave dataType as it is.
                    dataType = card.dataType;
                }
            }
            else if (card instanceof LocationCard) {
                // These must be filled before any nearby view-more card is reached, so a location
                // card placed after one does not save it from removal.
                lat = String.valueOf(((LocationCard) card).getLat());
                lng = String.valueOf(((LocationCard) card).getLon());
                if (hasBinder(CardType.LOCATION)) {
                    CardBinder binder = getDataBinder(CardType.LOCATION);
                    binder.count++;
                } else {
                    CardBinder binder = new LocationBinder(this, cardsList, mContext);
                    binder.count++;
                    putBinder(CardType.LOCATION,binder);
                }
            }  else if (card instanceof ReviewCard) {
                if (hasBinder(CardType.REVIEW)) {
                    CardBinder binder = getDataBinder(CardType.REVIEW);
                    binder.count++;
                } else {
                    CardBinder binder = new ReviewBinder(this, cardsList, mContext);
                    binder.count++;
                    putBinder(CardType.REVIEW,binder);
                }
            } else if (card instanceof MenuCard) {
                if (hasBinder(CardType.MENU)) {
                    CardBinder binder = getDataBinder(CardType.MENU);
                    binder.count++;
                } else {
                    CardBinder binder = new MenuBinder(this, cardsList, mContext);
                    binder.count++;
                    putBinder(CardType.MENU,binder);
                }
            } else if (card instanceof BusinessCard) {
                if (hasBinder(CardType.BUSINESS_CARD)) {
                    CardBinder binder = getDataBinder(CardType.BUSINESS_CARD);
                    binder.count++;
                } else {
                    CardBinder binder = new BusinessBinder(this, cardsList, mContext, imageLoader, displayImageOptions, isMini);
                    binder.count++;
                    putBinder(CardType.BUSINESS_CARD,binder);
                    dataType = card.dataType;
                }
            }else if (card instanceof AboutCard) {
                if (hasBinder(CardType.ABOUT_CARD)) {
                    CardBinder binder = getDataBinder(CardType.ABOUT_CARD);
                    binder.count++;
                } else {
                    // Gets dataType as it stands at this point, so only a restaurant, business,
                    // places or movie card placed before the first about card affects it.
                    CardBinder binder = new AboutCardBinder(this, cardsList, mContext,dataType);
                    binder.count++;
                    putBinder(CardType.ABOUT_CARD,binder);
                }
            }else if (card instanceof BusinessUpdatesCard) {
                if (hasBinder(CardType.BUSINESS_UPDATES_CARD)) {
                    CardBinder binder = getDataBinder(CardType.BUSINESS_UPDATES_CARD);
                    binder.count++;
                } else {
                    CardBinder binder = new BusinessUpdatesBinder(this, cardsList, mContext);
                    binder.count++;
                    putBinder(CardType.BUSINESS_UPDATES_CARD,binder);
                }
            }
            else if (card instanceof OffersAndPromotionCard) {
                if (hasBinder(CardType.OFFERS_AND_PROMOTION)) {
                    CardBinder binder = getDataBinder(CardType.OFFERS_AND_PROMOTION);
                    binder.count++;
                } else {
                    CardBinder binder = new OffersAndPromotionsBinder(this, cardsList, mContext,imageLoader,displayImageOptions);
                    binder.count++;
                    putBinder(CardType.OFFERS_AND_PROMOTION,binder);
                }
            } else if (card instanceof RelatedPagesCard) {
                if (hasBinder(CardType.RELATED_PAGES)) {
                    CardBinder binder = getDataBinder(CardType.RELATED_PAGES);
                    binder.count++;
                } else {
                    // Takes mContext before cardsList, unlike the other binders, and also gets
                    // dataType as set by earlier cards.
                    CardBinder binder = new RelatedPagesBinder(this, mContext, cardsList,dataType,imageLoader,displayImageOptions);
                    binder.count++;
                    putBinder(CardType.RELATED_PAGES,binder);
                    }
            } else if (card instanceof PlacesCard) {
                // From here the key is the card's own cardType instead of a fixed constant, so
                // cards of one class carrying different cardType values get separate binders.
                if (hasBinder(card.cardType)) {
                    CardBinder binder = getDataBinder(card.cardType);
                    binder.count++;
                } else {
                    CardBinder binder = new PlacesBinder(this, cardsList, mContext, isMini, imageLoader, displayImageOptions);
                    binder.count++;
                    putBinder(card.cardType,binder);
                    dataType = card.dataType;
                }
            } else if (card instanceof MovieCard) {
                if (hasBinder(card.cardType)) {
                    CardBinder binder = getDataBinder(card.cardType);
                    binder.count++;
                } else {
                    CardBinder binder = new MovieBinder(this, cardsList, mContext, isMini, imageLoader, displayImageOptions);
                    binder.count++;
                    putBinder(card.cardType,binder);
                    dataType = card.dataType;
                }
            } else if (card instanceof CastCrewCard) {
                if (hasBinder(card.cardType)) {
                    CardBinder binder = getDataBinder(card.cardType);
                    binder.count++;
                } else {
                    CardBinder binder = new CastCrewBinder(this, cardsList, mContext, isMini, imageLoader, displayImageOptions);
                    binder.count++;
                    putBinder(card.cardType,binder);
                }
            } else if (card instanceof VideoCard) {
                // Video cards need YouTube installed in a recent enough version
                String youTubeVersion = YouTubeIntents.getInstalledYouTubeVersionName(mContext);
                // The installed YouTube version is compared part by part, so "4.2.16" becomes
                // 4002016 and "5.1.1" 5001001. A name with letters or other non-digits makes
                // parseInt throw NumberFormatException.
                String[] versionParts = (youTubeVersion + ".0.0").split("\\.");
                if(youTubeVersion == null || Integer.parseInt(versionParts[0]) * 1000000
                        + Integer.parseInt(versionParts[1]) * 1000 + Integer.parseInt(versionParts[2]) < 4002016)
                {
                    // Removing shifts the next card into slot i, so i steps back to visit it.
                    cardsList.remove(i--);
                }
                else {
                    String url = ((VideoCard) card).url;
                    // The pattern is compiled anew for each video card that reaches this branch.
                    Matcher matcher = Pattern.compile(YOUTUBE_REGEX).matcher(url);

                    // A URL that does not match keeps the card in the list but neither creates nor
                    // counts a binder for it.
                    if (matcher.matches()) {
                        String videoId = matcher.group(1);
                        if (hasBinder(card.cardType)) {
                            CardBinder binder = getDataBinder(card.cardType);
                            binder.count++;
                        } else {
                            // Only the first matching video card's id reaches the binder; later
                            // video cards with the same cardType just raise its count.
                            CardBinder binder = new VideoBinder(this, cardsList, mContext,videoId);
                            binder.count++;
                            putBinder(card.cardType, binder);
                        }
                    }
                }
            } else if (card instanceof ViewMoreCard) {
                ViewMoreCard viewMoreCard = (ViewMoreCard) card;
                // A nearby view-more card is kept only once a location card has filled lat and
                // lng, and then gets them copied in; other view-more types skip both branches and
                // are counted as usual.
                if(!lat.isEmpty() && !lng.isEmpty() && viewMoreCard.moreType== ViewMoreType.NEAR_BY)
                {
                    viewMoreCard.lat = lat;
                    viewMoreCard.lng = lng;
                }else if(viewMoreCard.moreType== ViewMoreType.NEAR_BY)
                {
                    // A removed card is not counted, and i steps back to visit the next one.
                    cardsList.remove(i--);
                    continue;
                }
                if (hasBinder(card.cardType)) {
                    CardBinder binder = getDataBinder(card.cardType);
                    binder.count++;
                } else {
                    CardBinder binder = new ViewMoreBinder(this, cardsList, mContext);
                    binder.count++;
                    putBinder(card.cardType,binder);
                }
            } else if (card instanceof OffersAndPromotionItem) {
                Log.d(TAG,"in card enum adapter adding offer item binder");
                if (hasBinder(CardType.OFFER_ITEM)) {
                    CardBinder binder = getDataBinder(CardType.OFFER_ITEM);
                    binder.count++;
                    Log.d(TAG,"binder already present");

                } else {
                    Log.d(TAG,"new binder");
                    CardBinder binder = new OffersItemBinder(this, cardsList, mContext,imageLoader,displayImageOptions);
                    binder.count++;
                    putBinder(CardType.OFFER_ITEM,binder);
                }
            }
        }
        // Runs on every call, even for an empty list, so an EMPTY binder is registered alongside
        // whatever the cards produced.
        putBinder(CardType.EMPTY, new EmptyBinder(this, cardsList, mContext));
    }

    @Override
    public CardType getEnumFromPosition(int position) {
        // Returns null instead of throwing when position lies outside the list, and only logs the
        // error.
        CardType cardType = null;
        try {
            cardType = cardsList.get(position).cardType;
        } catch (IndexOutOfBoundsException exception) {
            exception.printStackTrace();
            Log.d(TAG,"index out of exception : "+exception.getMessage() +" position :"+position);
        }
        return cardType;
    }

        @Override
    public CardType getEnumFromOrdinal(int ordinal) {
        // The ordinal indexes CardType.values(), so a constant's ordinal maps back to that
        // constant; one out of range throws ArrayIndexOutOfBoundsException.
        return CardType.values()[ordinal];
    }


    /**
     * Forwards the number of newly received related items to the related pages binder; the null
     * and type checks skip the call when no related pages card created one.
     */
    public void relatedMoviesReceived(int size)
    {
        Log.d(TAG,"inside related movies received of enum adapter");
           CardBinder binder = getDataBinder(CardType.RELATED_PAGES);
        if(binder != null && binder instanceof RelatedPagesBinder) {
            ((RelatedPagesBinder) binder).notifyDataChanged(size);
        }
    }


}
