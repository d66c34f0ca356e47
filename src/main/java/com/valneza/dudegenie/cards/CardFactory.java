/*
 * Turns one JSON response into an ordered list of display cards. getCards reads the "ordering"
 * array and the "type" string, then calls getCard for each ordered key and keeps only non-null
 * results. getCard picks a card class by key, and for the details key by the response type. The
 * details branch sets mainId, which the related-pages branch reads to drop the current page, so
 * details must come earlier in the ordering for that filter to work. Building a video card sets
 * hasVideo as a side effect.
 */
package com.valneza.dudegenie.cards;

import android.util.Log;

import com.valneza.dudegenie.cards.miscellaneous.OffersAndPromotionItem;
import com.valneza.dudegenie.cards.miscellaneous.RelatedCardItem;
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
import com.valneza.dudegenie.discovery.DataTypes;
import com.valneza.dudegenie.discovery.restaurant.RestaurantMenuItem;
import com.valneza.dudegenie.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardFactory {

	private final String TAG = CardFactory.class.getSimpleName();
	
	/**
	 * The whole object given to the constructor; getCards is the only method that reads it.
	 */
	private JSONObject response;
	private String[] order;
	/**
	 * The "cards" object from the response. getCards assigns it, so calling getCard before
	 * getCards dereferences null, and that NullPointerException is not caught inside getCard.
	 */
	private JSONObject cards;

	/**
	 * Created once in the constructor and appended to by every getCards call, so a second call on
	 * the same factory adds every card again.
	 */
	private ArrayList<Card> cardsList;

	/**
	 * Response type that selects which details card is built; it is also set only by getCards.
	 */
	private String type;
	
	/**
	 * Id of the details item, or "" when that item has no id field; it stays null until a details
	 * key has been processed.
	 */
	public String mainId;
	
	/**
	 * Ordering keys are matched exactly, except details, crew and video, which ignore case. Of the
	 * type values, restaurant and business must match exactly, while events, movies and places
	 * ignore case.
	 */
	public static final String PLACES_KEY = "places";
	public static final String LOCATION_KEY = "location";
	public static final String RESTAURANT_KEY = "restaurant";
	public static final String REVIEWS_KEY = "reviews";
	public static final String MORE_ACTIONS_KEY = "more_actions";
	public static final String MENU_KEY = "menu";
	public static final String DETAILS_KEY = "details";
	public static final String RELATED_PAGES_KEY = "related_pages";
	public static final String BUSINESS_KEY = "business";
	public static final String ABOUT_KEY = "about";
	public static final String UPDATES_BUSINESS_KEY = "fb_updates";
	public static final String OFFERS_PROMOTIONS_KEY = "offers_promotions";
	public static final String MOVIES_KEY = "movies";
	public static final String CAST_CREW_KEY = "crew";
	public static final String VIDEO_KEY = "video";
	public static final String EVENTS_KEY = "events";
	
	/**
	 * Compared ignoring case against the about title and text, so a literal "null" string is
	 * rejected like an empty one.
	 */
	public String nullString = "null";
	
	/**
	 * Once set to true it is never reset by this class.
	 */
	private boolean hasVideo = false;
	
	/**
	 * Only stores the object; no parsing happens until getCards is called.
	 */
	public CardFactory(JSONObject cardsObject){
		response = cardsObject;
		cardsList = new ArrayList<Card>();
	}
	
	/**
	 * A missing "ordering", "type" or "cards" field throws here and yields an empty list. A
	 * failure partway through the loop keeps the cards already added.
	 */
	public ArrayList<Card> getCards(){
		try{
			JSONArray order_array = response.getJSONArray("ordering");
			int length = order_array.length();
			
			order = new String[length];
			for(int i=0 ; i<length;i++){
				order[i] = order_array.getString(i);
			}
			
			// Read before the loop because getCard's details branch depends on it.
			type = response.getString("type");
			
			cards = response.getJSONObject("cards");
			// Errors other than JSONException escape getCard, for example a non-numeric location.
			// They are caught below and stop the loop, so keys later in the ordering get no card.
			for(int i=0 ; i< order.length ; i++){
				Card cardItem = getCard(order[i]);
				if(cardItem != null){
					cardsList.add(cardItem);
				}
			}
			
		}catch (JSONException e) {
			e.printStackTrace();
			Log.d(TAG, "JSON exception while fetching the order of cards");
		}catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, "Some error : "+e.getMessage());
		}
		
		// Returned even after an exception, so callers get an empty or partial list rather than an
		// error.
		return cardsList;
	}
	
	/**
	 * Returns null when the key has no branch, when the key is absent from cards, or when
	 * filtering leaves nothing to show. A JSONException inside any branch is logged and also gives
	 * null, because card is only assigned after all fields have been read.
	 */
	public Card getCard(String key){
		Card card = null;
		
		try{
			
			if(DETAILS_KEY.equalsIgnoreCase(key)){
				// A non-empty type that matches none of the branches below leaves card null
				// without logging.
				if(type != null && !type.isEmpty()){
					if (RESTAURANT_KEY.equals(type)) {
						
						if (cards.has(key)) {
							JSONObject item = cards.getJSONObject(key);
							
							String id ="";
							if (item.has("dg_id")) {
								id = item.getString("dg_id");
							}
							// Overwritten even when the item lacks the field, in which case mainId
							// becomes "".
							mainId = id;
							String name = "";
							if (item.has("name")) {
								name = item.getString("name");
							}
							
							StringBuilder builder = new StringBuilder();
							String cuisine = "";
							JSONArray cuisinesArr = null;

							if (item.has("cuisines")) {
								cuisinesArr = item.getJSONArray("cuisines");
							}
							
							if(cuisinesArr!=null){
								
								// Joins cuisine names with ", ". For example,
								// [{"name":"Thai"},{"name":"Chinese"}] becomes "Thai, Chinese". An
								// entry without "name" throws and drops the whole card.
								int lenth = cuisinesArr.length();
								for (int j = 0; j < lenth; j++) {
									builder.append(cuisinesArr.getJSONObject(j).getString("name"));
									
									if(j!=lenth-1){
										builder.append(", ");
									}
								}
								cuisine = builder.toString();
							}

							String zrating = "";
							if (item.has("zrating")) {
								zrating = item.getString("zrating");
							}
							
							String timing = "";
							if (item.has("timings")) {
								timing = item.getString("timings");
							}
							
							String address = "";
							if (item.has("address")) {
								address = item.getString("address");
							}
							
							String imageUrl = "";
							if (item.has("image")) {
								imageUrl = item.getString("image");
							}
							
							String votes = "";
							if (item.has("votes")) {
								votes = item.getString("votes");
							}
							// The restaurant object is not read for a phone number, so the card
							// gets an empty one.
							String phoneNumber ="";
							
							
							card = new RestaurantCard(name, false, address, zrating,
									votes, timing, imageUrl, phoneNumber, cuisine, id,"");
							
							card.dataType = DataTypes.FOOD;
						}
						
					}else if(BUSINESS_KEY.equals(type)){
						if(cards.has(key)){
							JSONObject item = cards.getJSONObject(key);
							
							String id ="";
							if (item.has("dg_id")) {
								id = item.getString("dg_id");
							}
							mainId = id;
							String name = "";
							if (item.has("business_name")) {
								name = item.getString("business_name");
							}
							
							String tagLine = "";
							if (item.has("tag_line")) {
								tagLine = item.getString("tag_line");
							}
							
							// Stays null when "categories" is absent, and that null is what
							// BusinessCard receives.
							String categories[] = null;
							JSONArray categoriesArr = null;
							
							if (item.has("categories")) {
								categoriesArr = item.getJSONArray("categories");
							}
							
							if(categoriesArr!=null){
								categories = new String[categoriesArr.length()];
								for (int j = 0; j < categoriesArr.length(); j++) {
									categories[j] = categoriesArr.getString(j);
								}
							}
							
							String profilePicUrl = "";
							if (item.has("profile_pic_url")) {
								profilePicUrl = item.getString("profile_pic_url");
							}
							
							String timing = "";
							if (item.has("timings")) {
								timing = item.getString("timings");
							}
							
							String phone = "";
							if (item.has("phone_number")) {
								phone = item.getString("phone_number");
							}
							
							card = new BusinessCard(name, tagLine, categories, timing, profilePicUrl,false,id,phone,false);
							card.dataType = DataTypes.BUSINESS;
						}
					}else if (EVENTS_KEY.equalsIgnoreCase(type)) {
						
						if (cards.has(key)) {
							JSONObject item = cards.getJSONObject(key);
							
							String id ="";
							if (item.has("id")) {
								id = item.getString("id");
							}
							mainId = id;
							
							String title = "";
							if (item.has("event_name")) {
								title = item.getString("event_name");
							}
							
							boolean free = false;
							if (item.has("free")) {
								free = item.getBoolean("free");
							}
							
							String category = "";
							if (item.has("category")) {
								category = item.getString("category");
							}
							
							String address = "";
							if (item.has("venue")) {
								address = item.getString("venue");
							}
							
							// Start and end default to 0 when absent.
							long startTime = 0l;
							if (item.has("start_time")) {
								startTime = item.getLong("start_time");
							}
							
							String rating = "";
							if (item.has("rating")) {
								rating = item.getString("rating");
							}
							
							long endTime = 0l;
							if (item.has("end_time")) {
								endTime = item.getLong("end_time");
							}
							
							long now = System.currentTimeMillis();
							
							// start/end times are in seconds
							now =now/1000;
							boolean open = false;
							
							// Only the end time is checked, so an event that has not yet started
							// also counts as open. For example, end_time 5000 with now at 4000
							// gives open true.
							if(now<endTime){
								open = true;
							}
							
							Calendar cal = Calendar.getInstance();
							// Seconds are converted to milliseconds for Calendar. Both ends are
							// formatted with the device's default time zone and locale as day
							// name, month, day and 24-hour time, then joined with " - ". A missing
							// time is formatted as epoch 0.
							cal.setTimeInMillis(startTime*1000);
							
							SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm");
							
							
							String time = format.format(cal.getTime());
							cal.setTimeInMillis(endTime*1000);
							time+=" - "+format.format(cal.getTime());
							
							
							String picUrl = "";
							
							if (item.has("image")) {
								picUrl = item.getString("image");
							}
							
							// Events always pass true for the show-open flag, unlike places, which
							// read it from the item.
							card = new PlacesCard(title, null,category, rating,free,open,address,time,false, id, true,picUrl);
							card.dataType = DataTypes.EVENTS;
						}
					}else if(MOVIES_KEY.equalsIgnoreCase(type)){
						if(cards.has(key)){
							JSONObject item = cards.getJSONObject(key);
							
							String id ="";
							if (item.has("id")) {
								id = item.getString("id");
							}
							mainId = id;
							
							String title = "";
							if (item.has("title")) {
								title = item.getString("title");
							}
							String genre = "";
							if (item.has("genre")) {
								genre = item.getString("genre");
							}
							String language = "";
							if (item.has("language")) {
								language = item.getString("language");
							}
							String year = "";
							if (item.has("year")) {
								year = item.getString("year");
							}
							
							JSONObject ratingsholder;
							String rating = "";
							String votes = "";
							if (item.has("ratings")) {
								// Each value in "ratings" must be an object, otherwise
								// getJSONObject throws and the movie card is lost.
								ratingsholder = item.getJSONObject("ratings");
								Iterator<String> it = ratingsholder.keys();
								// only the first rating source is used
								while (it.hasNext()) {
									String st = it.next();
									JSONObject ratingObj = ratingsholder.getJSONObject(st);
									if (ratingObj.has("rating")) {
										rating = ratingObj.getString("rating");
									}
									if (ratingObj.has("votes")) {
										votes = ratingObj.getString("votes");
									}
									break;
								}
							}
							String picUrl = "";
							if (item.has("image")) {
								picUrl = item.getString("image");
							}
							
							String actors = "";
							if (item.has("actors")) {
								actors = item.getString("actors");
							}
							
							String director = "";
							if (item.has("director")) {
								director = item.getString("director");
							}
							
							String country = "";
							if (item.has("country")) {
								country = item.getString("country");
							}
							
							card = new MovieCard(title, rating, votes, picUrl, genre, actors, director, false, id, language,year,country);
							card.dataType = DataTypes.MOVIES;
						}
					}else if (PLACES_KEY.equalsIgnoreCase(type)) {
						if (cards.has(key)) {
							JSONObject item = cards.getJSONObject(key);
							
							String id ="";
							if (item.has("id")) {
								id = item.getString("id");
							}
							mainId = id;
							
							String title = "";
							if (item.has("name")) {
								title = item.getString("name");
							}
							
							boolean free = false;
							if (item.has("free")) {
								free = item.getBoolean("free");
							}
							
							String category = "";
							if (item.has("category")) {
								category = item.getString("category");
							}
							
							String address = "";
							if (item.has("address")) {
								address = item.getString("address");
							}
							
							long startTime = 0l;
							if (item.has("start_time")) {
								startTime = item.getLong("start_time");
							}
							String rating = "";
							if (item.has("rating")) {
								rating = item.getString("rating");
							}
							
							long endTime = 0l;
							if (item.has("end_time")) {
								endTime = item.getLong("end_time");
							}
							
							long now = System.currentTimeMillis();
							
							now =now/1000;
							boolean open = false;
							
							// Same seconds-based rule as events, and start_time is read here but
							// never used in the comparison.
							if(now<endTime){
								open = true;
							}
							
							boolean showOpen = false;
							
							// Optional flag, false when absent, handed to the card alongside the
							// computed open state.
							if(item.has("showopen")){
								showOpen = item.getBoolean("showopen");
							}
							
							String time = "";
							
							if(item.has("timings")){
								time = item.getString("timings");
							}
							
							String picUrl = "";
							
							if (item.has("image")) {
								picUrl = item.getString("image");
							}
							
							card = new PlacesCard(title, null,category, rating,free,open,address,time,false, id,showOpen,picUrl);
							card.dataType = DataTypes.PLACES;
							
						}
					}
				}else{
					Log.d(TAG, "Not a valid Type");
					card = null;
				}
			}else if(LOCATION_KEY.equals(key)){
				if( cards.has(key)){
					// Expects a two-element array with latitude first, for example
					// ["12.5","77.25"]. A non-numeric string throws NumberFormatException, which
					// is not caught here.
					JSONArray item = cards.getJSONArray(key);
					
					String lat = item.getString(0);
					String lon = item.getString(1);
					
					card = new LocationCard(Double.valueOf(lat), Double.valueOf(lon));
				}
			}else if(MENU_KEY.equals(key)){
				if (cards.has(key)) {
					JSONArray itemArr = cards.getJSONArray(key);
					
					ArrayList<RestaurantMenuItem> list = new ArrayList<RestaurantMenuItem>();;
					// Every menu item must have name, price, category and is_veg; any one missing
					// throws and drops the whole menu. An empty array still yields a MenuCard with
					// an empty list.
					for(int i=0;i< itemArr.length();i++){
						JSONObject item = itemArr.getJSONObject(i);
						
						String name = item.getString("name");
						String price = item.getString("price");
						String category = item.getString("category");
						boolean isVeg = item.getBoolean("is_veg");
						
						RestaurantMenuItem menuItem = new RestaurantMenuItem(name, price, category, isVeg);
						
						list.add(menuItem);
					}
					 card = new MenuCard(list);
				}
			}else if(REVIEWS_KEY.equals(key)){
				
				if(cards.has(key)){
					JSONArray item = cards.getJSONArray(key);
					ArrayList<ReviewCard.Review> reviewList = new ArrayList<ReviewCard.Review>();
					
					for(int i=0 ; i< item.length() ; i++){
						JSONObject review = item.getJSONObject(i);
						
						String publisher = "";
						if(review.has("publisher")){
							publisher = review.getString("publisher");
						}
						
						String user = "";
						if(review.has("name")){
							user = review.getString("name");
						}
						String comment = "";
						if(review.has("comment")){
							comment = review.getString("comment");
						}
						
						String rating = "";
						if(review.has("rating")){
							rating = review.getString("rating");
						}
						
						String time = "";
						if(review.has("date")){
							time = review.getString("date");
						}
						
						// Reviews missing a valid comment or user name are skipped rather than
						// shown partly empty.
						if(StringUtils.isStringValid(comment) && StringUtils.isStringValid(user)){
							ReviewCard.Review reviewItem = new ReviewCard.Review();
							reviewItem.userName = user;
							reviewItem.comment = comment;
							reviewItem.time = time;
							reviewItem.publisher = publisher;
							
							reviewList.add(reviewItem);
						}
					}
					
					// Returning null when nothing survives lets getCards leave this card out of
					// the list.
					if(reviewList.size()>0){
						card = new ReviewCard(reviewList);
					}else{
						card = null;
					}
				}
			}else if(OFFERS_PROMOTIONS_KEY.equals(key)){
				
				if(cards.has(key)){
					JSONArray offerArray = cards.getJSONArray(key);
					
					ArrayList<OffersAndPromotionItem> offerList = new ArrayList<OffersAndPromotionItem>();
					
					for(int i = 0 ; i< offerArray.length() ; i++){
						JSONObject item= offerArray.getJSONObject(i);
						
						String code = "";
						if(item.has("offer_code")){
							code = item.getString("offer_code");
						}
						String imageUrl = "";
						if(item.has("image")){
							imageUrl = item.getString("image");
						}
						String details = "";
						if(item.has("details")){
							details = item.getString("details");
						}
						String validity = "";
						if(item.has("validity")){
							validity = item.getString("validity");
						}
						// Offers without a valid code are skipped, and if none remain no card is
						// built.
						if(StringUtils.isStringValid(code)){
							OffersAndPromotionItem offerItem = new OffersAndPromotionItem(code, imageUrl, details,validity, true);
							offerList.add(offerItem);
						}
					}
					
					if(offerList.size()>0){
						card = new OffersAndPromotionCard(offerList);
					}else{
						card = null;
					}
				}
			}else if(RELATED_PAGES_KEY.equals(key)){
				if(cards.has(key)){
					JSONArray item = cards.getJSONArray(key);
					
					ArrayList<RelatedCardItem> relatedCardList = new ArrayList<RelatedCardItem>();
					
					for(int i = 0 ; i< item.length() ; i++){
						JSONObject related = item.getJSONObject(i);
						
						String name = "";
						if(related.has("name")){
							name = related.getString("name");
						}
						String imageUrl ="";
						if(related.has("image")){
							imageUrl = related.getString("image");
						}
						String id = "";
						if(related.has("dg_id")){
							id = related.getString("dg_id");
						}
						
						// skip the page currently being shown
						if(!id.equalsIgnoreCase(this.mainId)){
							RelatedCardItem reItem = new RelatedCardItem(name, imageUrl, id,false);
							
							relatedCardList.add(reItem);
						}
					}
					// With no items left, card stays null and no related-pages card is added.
					if(relatedCardList.size()>0){
						card = new RelatedPagesCard(relatedCardList,"Related Pages");
					}
				}
			}else if(UPDATES_BUSINESS_KEY.equals(key)){
				if(cards.has(key)){
					// The value is a plain string, not an object, and is passed to the card as its
					// id.
					String id = cards.getString(key);
					
					card = new BusinessUpdatesCard(id);
				}
			}else if(ABOUT_KEY.equals(key)){
				
				if(cards.has(key)){
					JSONObject item =  cards.getJSONObject(ABOUT_KEY);
					
					Iterator<String> it = item.keys();
					
					String title = "";
					String about ="";
					
					// the last key/value pair wins
					while(it.hasNext()){
						title = it.next();
						
						about = item.getString(title);
					}
					
					
					// An empty about object leaves both strings "", so no card is built. With
					// several keys, only the last pair reached by the iterator is checked.
					if(!title.isEmpty()&&!about.isEmpty()&&!nullString.equalsIgnoreCase(title)&&!nullString.equalsIgnoreCase(about)){
						card = new AboutCard(about, title);
					}else{
						card = null;
					}
					
				}
			}else if(CAST_CREW_KEY.equalsIgnoreCase(key)){
				
				if(cards.has(key)){
					JSONObject item = cards.getJSONObject(key);
					
					String writer = "";
					if(item.has("writer")){
						writer = item.getString("writer");
					}
					
					String director ="";
					if(item.has("director")){
						director = item.getString("director");
					}
					
					String cast = "";
					
					if(item.has("actors")){
						cast = item.getString("actors");
					}
					
					// Always passed empty; individual actors are not parsed, only the "actors"
					// string is.
					ArrayList<RelatedCardItem> actorList = new ArrayList<RelatedCardItem>();
					
					card = new CastCrewCard(director, writer, cast,actorList,false,"");
				}
			}else if(VIDEO_KEY.equalsIgnoreCase(key)){
				if(cards.has(key)){
					JSONObject item = cards.getJSONObject(key);
					
					String title = "";
					if(item.has("title")){
						title = item.getString("title");
					}
					String url = "";
					
					if(item.has("url")){
						url = item.getString("url");
					}
					// The card is built only when the URL is valid, and hasVideo is set only then.
					if(StringUtils.isStringValid(url)){
						card = new VideoCard(title, url);
					}
					if(card!=null) hasVideo= true;
				}
			}
		
		}catch (JSONException e) {
			e.printStackTrace();
			Log.d(TAG, "JSON exception while parsing cards obj from the response");
		}
		return card;
	}

	/**
	 * Meaningful only after getCards or getCard has processed the video key.
	 */
	public boolean getHasVideo(){
		return hasVideo;
	}
}
