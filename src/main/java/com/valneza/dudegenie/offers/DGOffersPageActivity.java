/*
 * Shows a scrolling list of offer coupons fetched as JSON from a fixed feed URL, and opens a
 * detail screen for the tapped offer. onCreate builds the views with no adapter and marks the
 * first start; onResume then calls getOfferDetails, which queues a Volley GET tagged with the
 * class name. On success, parseOfferDetails turns each entry of the "results" array into an
 * OffersAndPromotionItem, appends it to offerItems and builds the card adapter; on failure, the
 * no-matches text shows. isQueryFinished links the request callbacks to onResume, and onStop
 * cancels pending requests by tag so an unfinished fetch is retried on the next resume.
 */
package com.valneza.dudegenie.offers;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.valneza.dudegenie.R;
import com.valneza.dudegenie.app.AppController;
import com.valneza.dudegenie.cards.Card;
import com.valneza.dudegenie.cards.adapter.types.CardEnumMapAdapter;
import com.valneza.dudegenie.cards.miscellaneous.OffersAndPromotionItem;
import com.valneza.dudegenie.chat.ChatActivity;
import com.valneza.dudegenie.util.RecyclerItemClickListener;
import com.valneza.dudegenie.util.StringUtils;
import com.melnykov.fab.FloatingActionButton;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DGOffersPageActivity extends AppCompatActivity{
	
	private final String DG_ID = "DG_BS_000000";
	private final String SEARCH_URL = "https://offers-backend.example/coupon/feed";

	private RecyclerView mRecyclerView;
	private RecyclerView.Adapter mAdapter;
	private FloatingActionButton fab;
	private Context mContext;
	private RequestQueue mRequestQueue;
	private static final String TAG = DGOffersPageActivity.class.getSimpleName();
	private ProgressBar progress;
	private TextView noMatchesText;
	private ArrayList<OffersAndPromotionItem> cards;
	/**
	 * Only parseOfferDetails fills this list, and it adds nothing but OffersAndPromotionItem
	 * objects, so the click handler's cast holds. The same list backs both the adapter and the
	 * click positions.
	 */
	private ArrayList<Card> offerItems;

	/**
	 * True when no fetch is pending or the last one got a response. Each fetch sets it false until
	 * its success callback runs.
	 */
	private boolean isQueryFinished = true;
	/**
	 * Set at the end of onCreate so the first onResume fetches even though isQueryFinished starts
	 * true. onResume clears it after that fetch.
	 */
	private boolean fromOnCreate = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.restaurant_menu);
		mContext = this;

		// Hides the status bar for this screen.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		initActionBar();

		progress = (ProgressBar) findViewById(R.id.restaurant_menu_progress);
		noMatchesText = (TextView) findViewById(R.id.no_matches_layout);
		mRecyclerView = (RecyclerView) findViewById(R.id.restaurant_menu_list);
		final LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
		mRecyclerView.setLayoutManager(layoutManager);

		offerItems = new ArrayList<>();
		// mAdapter is still null here, so the list starts empty. initAdapter sets the real adapter
		// once offers have been parsed.
		mRecyclerView.setAdapter(mAdapter);

		mRecyclerView.addOnItemTouchListener(
				new RecyclerItemClickListener(mContext, new RecyclerItemClickListener.OnItemClickListener() {
					@Override public void onItemClick(View view, int position) {
						// The position indexes offerItems directly, which matches the adapter
						// built over the same list.
						OffersAndPromotionItem item = (OffersAndPromotionItem) offerItems.get(position);
						String code = item.couponCode;
						String terms = item.termsAndConditions;
						String valid = item.offerValidity;
						String category = item.offerDetails;
						String maxdiscount = item.maxDiscount;
						String minorder = item.minOrderAmount;
						String image = item.imageUrl;
						String cover = item.coverPic;

						// Passes each offer field as a string extra, and OfferDetailsActivity
						// reads the same keys back in onNewIntent.
						Intent intent = new Intent();
						intent.setClass(mContext, OfferDetailsActivity.class);
						intent.putExtra("code", code);
						intent.putExtra("terms", terms);
						intent.putExtra("valid", valid);
						intent.putExtra("category", category);
						intent.putExtra("maxdiscount", maxdiscount);
						intent.putExtra("minorder", minorder);
						intent.putExtra("image", image);
						intent.putExtra("cover", cover);
						mContext.startActivity(intent);
					}
				})
		);

		//fab button chat
		fab = (FloatingActionButton) findViewById(R.id.fab_detail_restaurant_menu);
		fab.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				Intent intent = new Intent(mContext, ChatActivity.class);
				startActivity(intent);
			}
		});

		// Links the button to the list so the button library can react to the list's scrolling.
		fab.attachToRecyclerView(mRecyclerView);

		fromOnCreate = true;
	}

	//ToolBar
	private void initActionBar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.restaurant_menu_toolbar);
		((TextView) findViewById(R.id.toolbar_title)).setText("Offers");
		((TextView) findViewById(R.id.toolbar_title)).setTypeface(Typeface.createFromAsset(mContext.getAssets(), "fonts/Bariol_Bold.otf"));
		// The toolbar must be installed as the action bar before getSupportActionBar is used
		// below; otherwise those calls would have no bar to act on.
		setSupportActionBar(toolbar);

		getSupportActionBar().setHomeButtonEnabled(true); //for back button
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
	}


	private void getOfferDetails(){
		// The queue comes from the app-wide controller and is fetched only on the first call.
		if (mRequestQueue == null) {
			mRequestQueue = AppController.getInstance().getRequestQueue();
		}

		StringRequest initialQueryRequest = new StringRequest(StringRequest.Method.GET, SEARCH_URL,
				new Response.Listener<String>() {
					@Override public void onResponse(String response) {
						isQueryFinished = true;
						parseOfferDetails(response);

					}
				},
				new Response.ErrorListener() {
					@Override public void onErrorResponse(VolleyError error) {
						// Left unfinished, so the next onResume fetches the feed again.
						isQueryFinished = false;
						Log.d(TAG, "Error while fetching offer detials of DG page : "+error.getMessage());
						noMatchesText.setVisibility(View.VISIBLE);
						progress.setVisibility(View.GONE);
					}
				}){
			// HIGH priority lets the queue serve this request ahead of normal-priority requests
			// waiting with it.
			@Override
			public Priority getPriority()
			{
				return Priority.HIGH;
			}
		};

		// Allows Volley to keep the response in its cache. The tag is what onStop cancels by, so
		// only this screen's requests are dropped.
		initialQueryRequest.setShouldCache(true);
		initialQueryRequest.setTag(TAG);
		// Set before queuing; only a response resets it, so onResume refetches a request that
		// failed or that onStop cancelled unfinished.
		isQueryFinished = false;
		progress.setVisibility(View.VISIBLE);
		noMatchesText.setVisibility(View.GONE);
		mRequestQueue.add(initialQueryRequest);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
			case android.R.id.home: {
				onBackPressed();
				return result;
			}
			default:
				result = super.onOptionsItemSelected(item);
		}
		return result;
	}


	private void parseOfferDetails(String response){
		try{
			JSONObject offersObject = new JSONObject(response);
			// A missing "results" array throws JSONException, which lands in the catch block with
			// only the no-matches text shown.
			JSONArray resultsArray = offersObject.getJSONArray("results");
			for(int i = 0; i < resultsArray.length(); i++){
				JSONObject singleOfferItem = resultsArray.getJSONObject(i);
				String code = "";
				// Each optional field falls back to an empty string when its key is absent, so
				// these fields never reach the item as null.
				if(singleOfferItem.has("code")){
					code = singleOfferItem.getString("code");
				}
				String url = "";
				if(singleOfferItem.has("image")){
					url = singleOfferItem.getString("image");
				}
				String category = "";
				if(singleOfferItem.has("categories")){
					category = singleOfferItem.getString("categories");
				}
				String validity = "";
				if(singleOfferItem.has("end_date")){
					validity = singleOfferItem.getString("end_date");
				}
				String max_disc = "";
				if(singleOfferItem.has("max_discount")){
					max_disc = singleOfferItem.getString("max_discount");
				}
				String min_order_amount = "";
				if(singleOfferItem.has("min_order_amt")){
					min_order_amount = singleOfferItem.getString("min_order_amt");
				}
				String terms_and_conditins = "";
				if(singleOfferItem.has("tandc")){
					terms_and_conditins = singleOfferItem.getString("tandc");
				}
				String cover_pic = "";
				if(singleOfferItem.has("cover_image")){
					cover_pic = singleOfferItem.getString("cover_image");
				}
				// Entries whose code fails StringUtils.isStringValid are dropped. The fifth
				// constructor argument is true here, while the detail screen builds its item with
				// false.
				if(StringUtils.isStringValid(code)) {
					OffersAndPromotionItem item = new OffersAndPromotionItem(code, url, category, validity, true);
					item.maxDiscount = max_disc;
					item.minOrderAmount = min_order_amount;
					item.termsAndConditions = terms_and_conditins;
					item.coverPic = cover_pic;
					offerItems.add(item);
				}
			}
			// Example: three results with two valid codes give a list of two and show the list;
			// with no valid codes, the no-matches text shows instead.
			if(offerItems.size() > 0) {
				initAdapter();
				mRecyclerView.setVisibility(View.VISIBLE);
			}
			else {
				noMatchesText.setVisibility(View.VISIBLE);
			}
			progress.setVisibility(View.GONE);
		}
		catch (JSONException exception){
			// If the exception comes partway through the loop, items already added stay in
			// offerItems, but no adapter is built for them.
			exception.printStackTrace();
			Log.d(TAG, "JSON exception while fetching offer detials of DG page");
			noMatchesText.setVisibility(View.VISIBLE);
			progress.setVisibility(View.GONE);
		}
	}


	//initializing adapter
	private void initAdapter() {
		Log.d(TAG, "list size : " + offerItems.size());
		// A new adapter is made over offerItems each time this runs.
		mAdapter = new CardEnumMapAdapter(offerItems, mContext);
		mRecyclerView.setAdapter(mAdapter);
	}


	@Override protected void onResume() {
		super.onResume();
		// Refetches on the first resume or when the last request failed or never completed.
		if(!isQueryFinished || fromOnCreate) {
			getOfferDetails();
			fromOnCreate = false;
		}
	}


	@Override
	protected void onStop() {
		super.onStop();
		// cancel all volley requests
		if (mRequestQueue != null) {
			// Skipped when no fetch was ever made, because the queue is only obtained in
			// getOfferDetails.
			mRequestQueue.cancelAll(TAG);
		}
	}


}
