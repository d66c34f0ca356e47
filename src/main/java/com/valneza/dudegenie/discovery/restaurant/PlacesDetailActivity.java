/*
 * Shows the details of one discovery item, such as a place or a movie, in a sliding panel under a
 * cover picture. onNewIntent takes the item id and a detail-API url template from intent extras or
 * from a deep link. getCardDetails fills the template with the encoded id and sends one Volley
 * GET. A successful response goes to fetchMetaData, which sets the website, email, phone and cover
 * picture and refreshes the menu, then to fetchCards and initAdapter, which fill the list. The
 * isQueryFinished and isQueryStopped flags let onStop cancel a request that is still running and
 * let onResume send it again.
 */
package com.valneza.dudegenie.discovery.restaurant;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.valneza.dudegenie.R;
import com.valneza.dudegenie.app.AppController;
import com.valneza.dudegenie.cards.Card;
import com.valneza.dudegenie.cards.CardFactory;
import com.valneza.dudegenie.cards.CardType;
import com.valneza.dudegenie.cards.ViewMoreType;
import com.valneza.dudegenie.cards.adapter.types.CardEnumMapAdapter;
import com.valneza.dudegenie.cards.types.ViewMoreCard;
import com.valneza.dudegenie.chat.ChatActivity;
import com.valneza.dudegenie.discovery.DataTypes;
import com.valneza.dudegenie.discovery.businesses.UpdatesWebViewActivity;
import com.valneza.dudegenie.landing.LandingPageActivity;
import com.valneza.dudegenie.widget.SlidingUpPanelLayout;
import com.localytics.android.Localytics;
import com.melnykov.fab.FloatingActionButton;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PlacesDetailActivity extends AppCompatActivity {

    private static final String TAG = PlacesDetailActivity.class.getSimpleName();

    /**
     * Cached DataTypes.values(), indexed by the integer "type" extra in onNewIntent; the extra
     * must be a valid ordinal, e.g. 0 picks the first constant, or the lookup throws
     * ArrayIndexOutOfBoundsException.
     */
    public DataTypes[] types;

    /**
     * Bundle keys for saved state; ID_SAVE_KEY has the same text as the "dg_id" intent extra read
     * in onNewIntent.
     */
    private static final String ID_SAVE_KEY = "dg_id";
    private static final String URL_SAVE_KEY = "dg_url";

    /**
     * Item id that getCardDetails substitutes into url; while it is null or empty no request is
     * sent.
     */
    public String mItemId;

    public Context mContext;

    public String name;

    public RequestQueue mRequestQueue;

    public ArrayList<Card> cards;

    /**
     * Format template from dataType.getDetailAPI(); getCardDetails passes it to String.format with
     * the encoded id as its only argument, so the id reaches the request only if the template has
     * a specifier for it.
     */
    public String url;

    public CardEnumMapAdapter mAdapter;

    public RecyclerView mRecyclerView;

    private RecyclerView.LayoutManager mLayoutManager;

    private SlidingUpPanelLayout mSlidingLayout;

    /**
     * True while no request is in flight: set false just before enqueuing and set true again in
     * both response callbacks.
     */
    private boolean isQueryFinished;

    /**
     * Set by onStop when it cancels an unfinished request, so that onResume sends the request once
     * more.
     */
    private boolean isQueryStopped;

    /**
     * Filled by fetchMetaData and null until the first response; onPrepareOptionsMenu shows the
     * website, email and call actions only when these are non-empty.
     */
    private String website;
    private String email;
    private String phoneNumber;
    private String cover_pic;

    private FloatingActionButton fab;

    private ImageView coverImage;

    private ProgressBar mProgress;

    public ImageLoader imageLoader;
    public DisplayImageOptions displayImageOptions;

    private ProgressDialog progressDialog;

    /**
     * Taken from the "near_by" extra; when true, fetchCards appends a "Nearby" view-more card.
     */
    public boolean nearBy = false;

    /**
     * Null until onNewIntent sets it; the menu, the analytics events and the fab all call
     * dataType.getName() or switch on it.
     */
    public DataTypes dataType;

    /**
     * Starts with empty id and url so that getCardDetails skips the request until an intent
     * supplies them, and with isQueryFinished true so that onStop does nothing if no request was
     * ever sent.
     */
    public PlacesDetailActivity() {
        this.name = "";
        this.isQueryFinished = true;
        this.isQueryStopped = false;
        this.mItemId = "";
        this.url = "";
        this.types = DataTypes.values();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.restaurant_detail_layout);

        mContext = this;

        Localytics.tagScreen("Discovery Details");

        // Hides the status bar for the whole activity.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Restores the id and url written by onSaveInstanceState.
        if(savedInstanceState != null){
            Log.d(TAG, "Inside savedInstanceState");
            mItemId = savedInstanceState.getString(ID_SAVE_KEY);
            url = savedInstanceState.getString(URL_SAVE_KEY);
            Log.d(TAG, "Inside savedInstanceState. mItemId: " + mItemId + " url : " + url);
        }

        // The launch intent goes through the same path as a re-delivered one. This runs after the
        // saved id and url are restored, so the intent's extras or deep link overwrite them.
        onNewIntent(getIntent());

        // Built after onNewIntent and before getCardDetails, which shows it. Being cancelable, it
        // can be dismissed with back, but that only hides it and the request keeps running.
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("fetching details");
        progressDialog.setCancelable(true);

        // Views and loaders must exist before getCardDetails, because its callbacks use mProgress,
        // coverImage through imageLoader, and mRecyclerView.
        initActionBar();
        initView();
        initRecyclerView();
        Log.d("murali_related", "calling get card details from onCreate()");
        getCardDetails();

    }

    /**
     * Runs after onCreate, so the request has already been sent with the intent's values; the
     * saved id and url restored here replace them for later retries from onResume.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.d(TAG, "Inside onRestoreInstanceState");
        if(savedInstanceState != null){
            Log.d(TAG, "Inside onRestoreInstanceState if condition");
            mItemId = savedInstanceState.getString(ID_SAVE_KEY);
            url = savedInstanceState.getString(URL_SAVE_KEY);
            Log.d(TAG, "Inside onRestoreInstanceState. mItemId: " + mItemId + " url : " + url);
        }
    }

    @Override
    public void onNewIntent(Intent intent){
        Log.d("murali_related", "inside onNewIntent");
        String action = intent.getAction();
        String data = intent.getDataString();

        // In the deep-link branch no extras are read, so name and nearBy keep whatever values they
        // already had, "" and false on a fresh instance.
        if (Intent.ACTION_VIEW.equals(action) && data != null){
            // Deep links take the id from the last path segment, e.g. ".../places/42" gives "42",
            // and open it as a place.
            mItemId = data.substring(data.lastIndexOf("/")+1);
            dataType = DataTypes.PLACES;
            url = dataType.getDetailAPI();
        }else{
            // When the intent has neither a deep link nor extras, every field keeps its previous
            // value.
            Bundle extras = intent.getExtras();
            if(extras != null){
                mItemId = extras.getString("dg_id");
                // getInt returns 0 when "type" is absent, which selects the first DataTypes
                // constant.
                int position = extras.getInt("type");

                nearBy = extras.getBoolean("near_by");

                name = extras.getString("name");

                dataType = types[position];

                url = dataType.getDetailAPI();

                // The analytics event fires before the id check below, so it is recorded even for
                // an intent that then finishes the activity.
                HashMap<String, String> details = new HashMap<>();
                details.put("NAME", name);
                details.put("ID", mItemId);
                details.put("CATEGORY", dataType.getName());
                Localytics.tagEvent("Discovery Details", details);

                // finish() does not stop onCreate from continuing; getCardDetails then logs and
                // skips the request because the id is empty.
                if(mItemId ==null || mItemId.isEmpty()){
                    finish();
                }
            }
        }
    }

    /**
     * Scales by the system display density and truncates, e.g. 10 dp at density 2.75 gives 27 px.
     */
    public int dpToPx(int dp){
        return ((int)(dp * (Resources.getSystem().getDisplayMetrics().density)));
    }

    /**
     * Truncating division, e.g. 27 px at density 2.75 gives 9.8, cut to 9 dp, so a round trip
     * through dpToPx can lose a unit.
     */
    public int pxToDp(int px){
        return ((int)(px / (Resources.getSystem().getDisplayMetrics().density)));
    }

    @Override
    protected void onResume(){
        super.onResume();
        Log.d(TAG, "inside onresume");
        // Retries only a request that onStop cancelled; the flag is cleared first so each stop
        // causes at most one retry.
        if(isQueryStopped){
            isQueryStopped = false;
            Log.d("murali_related", "inside onresume calling get card details");
            getCardDetails();
        }
    }

    private void getRestaurantDetails(){

    }

    /**
     * Sets up the card list and the chat button; cards starts as an empty list and fetchCards
     * later replaces it.
     */
    private void initRecyclerView(){
        mRecyclerView = (RecyclerView) findViewById(R.id.details_scrollview);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        fab = (FloatingActionButton) findViewById(R.id.fab_detail_restaurant);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Reads dataType.getName(), so the click relies on onNewIntent having set
                // dataType.
                HashMap<String, String> details = new HashMap<>();
                details.put("NAME", name);
                details.put("ID", mItemId);
                details.put("CATEGORY", dataType.getName());
                Localytics.tagEvent("Chat Enter", details);
                Intent intent = new Intent(mContext, ChatActivity.class);
                startActivity(intent);
            }
        });

        // Ties the floating button to the list's scrolling.
        fab.attachToRecyclerView(mRecyclerView);

        cards = new ArrayList<>();

    }

    /**
     * Configures the sliding panel and the cover-picture loader.
     */
    private void initView(){

        mSlidingLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        mSlidingLayout.setTouchEnabled(true);

        final DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        final int height = displayMetrics.heightPixels;

        // Integer arithmetic multiplies before dividing, giving 60% of the screen height, e.g.
        // 1920 px gives 1152 px and 1280 px gives 768 px.
        mSlidingLayout.setPanelHeight(height * 6 / 10);

        coverImage = (ImageView) findViewById(R.id.cover_image_view);
        mProgress = (ProgressBar) findViewById(R.id.cover_pic_progress);

        imageLoader = ImageLoader.getInstance();
        // Shared options for the cover picture: memory and disk caching, power-of-two subsampling
        // to save memory, and placeholder drawables while loading and on failure.
        displayImageOptions = new DisplayImageOptions
                .Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .showImageOnFail(R.drawable.img_error)
                .showImageOnLoading(R.drawable.img_default)
                .build();

    }

    private void initActionBar(){
        // Uses the layout's toolbar as the action bar, with the up arrow shown and the title
        // hidden.
        Toolbar toolbar = (Toolbar) findViewById(R.id.restaurant_detail_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_places, menu);
        Log.d(TAG, "menu created");

        // dataType is set by onNewIntent, from the "type" extra or, for a deep link, as a place.
        switch (dataType){
            case MOVIES:
                menu.findItem(R.id.fb_like_place).setVisible(false);
                menu.findItem(R.id.call_place).setVisible(false);
                menu.findItem(R.id.email_business).setVisible(false);
                break;
            default:
                menu.findItem(R.id.fb_like_place).setVisible(false);
                break;
        }
        menu.findItem(R.id.twitter_follow_place).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        HashMap<String, String> details;
        switch (item.getItemId()) {
            // Returns to the landing page, clearing the activities above it, and finishes this
            // one.
            case R.id.home_icon:
                Intent intent = new Intent(mContext, LandingPageActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                return true;
            // Shares a fixed text message through the ACTION_SEND chooser; this item is hidden in
            // onCreateOptionsMenu.
            case R.id.twitter_follow_place:
                details = new HashMap<>();
                details.put("NAME", name);
                details.put("ID", mItemId);
                details.put("CATEGORY", dataType.getName());
                Localytics.tagEvent("DISCOVERY_DETAIL_SHARE", details);
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "http://places.example/discovery/partner");
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
                return true;
            case R.id.website_place:
                details = new HashMap<>();
                details.put("NAME", name);
                details.put("ID", mItemId);
                details.put("CATEGORY", dataType.getName());
                Localytics.tagEvent("DISCOVERY_DETAIL_WEBSITE", details);
                // Opens the fetched website inside the app's web view, passed as the "updatesurl"
                // extra.
                Intent websiteIntent = new Intent(mContext, UpdatesWebViewActivity.class);
                websiteIntent.putExtra("updatesurl", website);
                websiteIntent.putExtra("name", name);
                mContext.startActivity(websiteIntent);
                return true;
            case R.id.email_business:
                details = new HashMap<>();
                details.put("NAME", name);
                details.put("ID", mItemId);
                details.put("CATEGORY", dataType.getName());
                Localytics.tagEvent("DISCOVERY_DETAIL_EMAIL", details);
                // Intent.setData clears the type set just before, so the mailto: URI alone selects
                // the mail app; a device without one raises the ActivityNotFoundException caught
                // below.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.setType("message/rfc822");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, email);
                emailIntent.setData(Uri.parse("mailto:"+email));
                try {
                    startActivity(emailIntent);
                } catch (ActivityNotFoundException ex) {
                    ex.printStackTrace();
                    Log.d(TAG, "Email error : " + ex.toString());
                }
                return true;
            case R.id.call_place:
                details = new HashMap<>();
                details.put("NAME", name);
                details.put("ID", mItemId);
                details.put("CATEGORY", dataType.getName());
                Localytics.tagEvent("DISCOVERY_DETAIL_CALL", details);
                String dial = "tel:" + phoneNumber;
                // ACTION_CALL dials at once rather than opening the dialer, and needs the
                // CALL_PHONE permission.
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse(dial));
                startActivity(callIntent);
                return true;
            // The up arrow enabled in initActionBar behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {

        if(website!=null && !website.isEmpty())
            menu.findItem(R.id.website_place).setVisible(true);
        else
            menu.findItem(R.id.website_place).setVisible(false);
        if(email!=null && !email.isEmpty())
            menu.findItem(R.id.email_business).setVisible(true);
        else
            menu.findItem(R.id.email_business).setVisible(false);
        if(phoneNumber!=null && !phoneNumber.isEmpty())
            menu.findItem(R.id.call_place).setVisible(true);
        else
            menu.findItem(R.id.call_place).setVisible(false);
        Log.d(TAG, "onprepare options menu called");

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Builds a new adapter over the current cards list on each response, so it must run after
     * fetchCards has replaced the list.
     */
    public void initAdapter(){

        mAdapter = new CardEnumMapAdapter(cards, mContext);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Sends the detail request if both url and id are set, e.g. id "a b" is encoded to "a%20b"
     * before it is formatted into the template.
     */
    public void getCardDetails(){
        Log.d("murali_related", "inside get card details");

        if(!url.isEmpty() && mItemId != null && !mItemId.isEmpty()){

            progressDialog.show();

            // The shared application queue is fetched once and reused for retries.
            if (mRequestQueue == null) {
                mRequestQueue = AppController.getInstance().getRequestQueue();
            }

            final String queryUrl = String.format(url, Uri.encode(mItemId));

            Log.d("murali_related", "query url : " + queryUrl);
            Log.d("murali_related", "start time -- " + System.currentTimeMillis());
            StringRequest request = new StringRequest(StringRequest.Method.GET, queryUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Marked finished before parsing, so a later onStop does not schedule a retry.
                    // Both the success path and the JSON error path end by dismissing the progress
                    // dialog.
                    isQueryFinished = true;
                    Log.d("murali_related", "Successfully fetched details of places from " + queryUrl);
                    try {
                        JSONObject obj = new JSONObject(response);

                        fetchMetaData(obj);
                        fetchCards(obj);
                        initAdapter();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.d(TAG, "JSON exception Error during fetching details of places from " + queryUrl);
                        progressDialog.dismiss();
                        mProgress.setVisibility(View.INVISIBLE);
                        Toast.makeText(mContext, "OOPs!!! Network Error!!!", Toast.LENGTH_SHORT).show();
                    }
                    progressDialog.dismiss();
                }
            }, new Response.ErrorListener() {
                // Volley does not deliver cancelled requests here, so cancellation by onStop
                // leaves isQueryFinished false and onResume can retry.
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    isQueryFinished = true;
                    Log.d("murali_related","Error while requesting for places details from : " + queryUrl + " ; volley error : " + volleyError.getMessage());
                    progressDialog.dismiss();
                    mProgress.setVisibility(View.INVISIBLE);
                    Toast.makeText(mContext, "OoPs!!! Network Error!!!", Toast.LENGTH_SHORT).show();
                }
            }){
                @Override
                public Priority getPriority() {
                    return Request.Priority.HIGH;
                }
            };

            // Caching is off, so each call, retries included, goes to the network.
            request.setShouldCache(false);

            // onStop cancels by this tag; since TAG is the class name, cancelAll also hits
            // requests from any other instance of this activity on the shared queue.
            request.setTag(TAG);
            // A 15000 ms timeout, one retry and backoff multiplier 1: the retry's timeout grows to
            // 30000 ms, so a failure can take about 45 s to report.
            request.setRetryPolicy(new DefaultRetryPolicy(15000,1,1));

            // Cleared before enqueuing so that an onStop arriving during the request sees it as in
            // flight.
            isQueryFinished = false;

            Log.d("murali_related", "adding request to request queue");
            mRequestQueue.add(request);
        }else{
            Log.d(TAG, "url or item id is empty. URL : " + url +" ItemId : " + mItemId);
        }

    }

    /**
     * CardFactory builds the cards from the whole response object, and the result replaces the
     * cards list.
     */
    public void fetchCards(JSONObject obj){
        CardFactory cardFactory = new CardFactory(obj);
        cards = cardFactory.getCards();

        if(nearBy){
            // add near by card
            cards.add(new ViewMoreCard(CardType.VIEW_MORE, true, dataType.getNearByAPI(), "Nearby", dataType, ViewMoreType.NEAR_BY, mItemId));
        }
    }

    /**
     * Missing "website" or contact keys become ""; a missing "contact" object leaves email and
     * phone at their earlier values. A JSONException stops the remaining steps here, skipping the
     * cover picture and menu refresh, but onResponse still goes on to fetchCards.
     */
    public void fetchMetaData(JSONObject obj){
        try {
            if(obj!=null){
                if(obj.has("website")){
                    website = obj.getString("website");
                }else
                    website = "";
                if(obj.has("contact")){
                    JSONObject contactObj = obj.getJSONObject("contact");
                    if(contactObj.has("email"))
                        email = contactObj.getString("email");
                    else
                        email = "";
                    if(contactObj.has("phone"))
                        phoneNumber = contactObj.getString("phone");
                    else
                        phoneNumber = "";
                }
                // Reset on each response so that a response without a cover picture does not reuse
                // the previous one.
                cover_pic = "";
                if(obj.has("cover_pic_url")){
                    cover_pic = obj.getString("cover_pic_url");
                }
                Log.d("murali", "cover pic : " + cover_pic);

                loadCoverPic(cover_pic);

                // Runs after the fields are set so that onPrepareOptionsMenu sees the new values.
                changeMenu();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d(TAG, "JSON Excpetion while fetching details of the menu items");
        }
    }

    /**
     * The parameter shadows the url field. The listener hides the cover spinner when loading
     * fails, completes or is cancelled; the progress listener only logs.
     */
    public void loadCoverPic(String url){
        imageLoader.displayImage(url, coverImage, displayImageOptions, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
                Log.d("murali", "loadin started");
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                mProgress.setVisibility(View.GONE);
                Log.d("murali", "loadin failed");

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                Log.d("murali", "loadin complete");
                mProgress.setVisibility(View.GONE);
                Log.d("murali", "bitmap : " + bitmap);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                mProgress.setVisibility(View.GONE);
                Log.d("murali", "loadin cancelled");

            }
        }, new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String s, View view, int i, int i1) {
                Log.d(TAG, "pLACES DETails activity, image loadin progress, i="+i+", i1="+i1);
            }
        });
    }

    public void changeMenu(){
        Log.d(TAG, "menu changed");
        // Invalidating the menu makes the framework call onPrepareOptionsMenu again.
        invalidateOptionsMenu();
    }

    @Override
    protected void onStop(){
        super.onStop();

        // Only an unfinished request is cancelled and flagged for onResume; a finished one is left
        // alone.
        if(!isQueryFinished){
            isQueryStopped = true;
            if(mRequestQueue!=null)
                mRequestQueue.cancelAll(TAG);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // Only id and url are saved. Name, dataType and the nearby flag come back only from the
        // intent, which onCreate reads again.
        outState.putString(ID_SAVE_KEY, mItemId);
        outState.putString(URL_SAVE_KEY, url);
        Log.d(TAG, "Inside onSaveInstanceState. mItemId : " + mItemId + " url : " + url);

        super.onSaveInstanceState(outState);
    }
}
