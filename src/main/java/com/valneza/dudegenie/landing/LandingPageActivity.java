/*
 * Runs the home screen: a tabbed pager of discovery categories with an animated background, plus a
 * search mode that lays a suggestion list and a result card list over the tabs. At creation it may
 * fetch per-category tags and version info with Volley. It keeps them through AppInfoStorage and
 * turns the selected tab's tags into default suggestion rows. Typing three or more characters asks
 * the current tab's suggestion endpoint. Choosing a tag row or pressing the keyboard search action
 * runs a located search, whose JSON is parsed into the shared cards list shown in the
 * RecyclerView. All network requests share one tag, so a new suggestion or search, leaving search
 * mode or stopping the activity cancels whatever is pending.
 */
package com.valneza.dudegenie.landing;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.valneza.dudegenie.R;
import com.valneza.dudegenie.app.AppController;
import com.valneza.dudegenie.auth.SessionManager;
import com.valneza.dudegenie.cards.Card;
import com.valneza.dudegenie.cards.adapter.types.CardEnumMapAdapter;
import com.valneza.dudegenie.cards.types.MovieCard;
import com.valneza.dudegenie.cards.util.ParseMiniCardJSON;
import com.valneza.dudegenie.chat.ChatActivity;
import com.valneza.dudegenie.discovery.DataTypes;
import com.valneza.dudegenie.discovery.food.FoodSuggestionAdapter;
import com.valneza.dudegenie.discovery.movies.MoviesDetailActivity;
import com.valneza.dudegenie.discovery.restaurant.PlacesDetailActivity;
import com.valneza.dudegenie.discovery.suggestion.Item;
import com.valneza.dudegenie.discovery.suggestion.SuggestionModel;
import com.valneza.dudegenie.discovery.suggestion.items.BusinessItem;
import com.valneza.dudegenie.discovery.suggestion.items.EventItem;
import com.valneza.dudegenie.discovery.suggestion.items.MovieItem;
import com.valneza.dudegenie.discovery.suggestion.items.PlaceItem;
import com.valneza.dudegenie.discovery.suggestion.items.RestaurantItem;
import com.valneza.dudegenie.discovery.suggestion.model.BusinessSuggestionModel;
import com.valneza.dudegenie.discovery.suggestion.model.EventSuggestionModel;
import com.valneza.dudegenie.discovery.suggestion.model.FoodSuggestionModel;
import com.valneza.dudegenie.discovery.suggestion.model.MovieSuggestionModel;
import com.valneza.dudegenie.discovery.suggestion.model.PlaceSuggestionModel;
import com.valneza.dudegenie.landing.adapter.LandingPagerAdapter;
import com.valneza.dudegenie.main.AppInfoStorage;
import com.valneza.dudegenie.offers.DGOffersPageActivity;
import com.valneza.dudegenie.profile.ProfilePageActivity;
import com.valneza.dudegenie.util.DynamicImageView;
import com.valneza.dudegenie.util.GPSTracker;
import com.valneza.dudegenie.util.RecyclerItemClickListener;
import com.valneza.dudegenie.util.StringUtils;
import com.valneza.dudegenie.widget.PagerSlidingTabStrip;
import com.google.gson.Gson;
import com.localytics.android.Localytics;
import com.melnykov.fab.FloatingActionButton;
import com.splunk.mint.Mint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps all screen state in fields shared by the anonymous listeners built in onCreate and by the
 * Volley callbacks. Volley delivers responses on the main thread, so these fields are read and
 * written there without locking.
 */
public class LandingPageActivity extends AppCompatActivity {
    private static final String TAG = LandingPageActivity.class.getSimpleName();
    private String queryString;
    private ParseMiniCardJSON parseMiniJson;
    private RequestQueue mRequestQueue;
    private RecyclerView mRecyclerView;
    /**
     * The single list instance handed to both CardEnumMapAdapter and ParseMiniCardJSON, so results
     * the parser puts here appear in the RecyclerView after notifyDataSetChanged. It is cleared in
     * place; assigning a new list would detach it from the adapter and the parser.
     */
    private ArrayList<Card> cards;
    private CardEnumMapAdapter mAdapter;
    private ProgressBar mProgressBar;
    private LinearLayout noMatchesFoundLayout;
    private LinearLayout searchLayout;
    private LinearLayout searchCategoriesLayout;
    /**
     * True while search mode is shown. collapseAll sets it and onBackPressed resets it, and the
     * search box click, the search button and the back key all branch on it.
     */
    boolean isCollapsed=false;
    private FoodSuggestionAdapter mSuggestionAdapter;
    private InputMethodManager imm;
    private AlertDialog gpsAlertDialog;
    private AlertDialog enableNetworkDialog;
    private GPSTracker gpsTracker;
    private LinearLayout searchHolder;
    private boolean isQueryFinished = true;
    private boolean isSearchSuggestionFinished = true;
    /**
     * Raised when a tag row is chosen, just before the search text is filled in by code, so the
     * text watcher skips one suggestion fetch for that text. The watcher clears it only when it
     * reaches the fetch branch.
     */
    private boolean isTextSearched = false;
    private Context mContext;
    private ListView mListView;
    private View alphaView;
    private FloatingActionButton fab;
    /**
     * Index of the selected pager page. It is used as an index into tabsList and is also compared
     * with DataTypes getPosition values, so pages are expected in DataTypes order.
     */
    private int currentPosition = 0;
	/**
	 * One entry per category in enum order; supplies each tab's name, background image and the
	 * suggestion and search URL templates.
	 */
	private DataTypes tabsList[] = DataTypes.values();
    ViewPager mViewPager;
    private RelativeLayout mainLayout;
    private List<String> foodTags;
    private List<String> placesTags;
    /**
     * Rows shown when the search box is empty or search mode opens. changeDefaultItems rebuilds
     * this list in place from the current tab's tag list.
     */
    private List<Item> defaultItems;
    private List<String> eventTags;
    private List<String> movieTags;
    private List<String> businessTags;
    RelativeLayout upperLayout;
    private ImageSwitcher mBackGround;
    private Animation prev_in,prev_out,next_in,next_out;
    /**
     * Format template with two %s placeholders: the app version code and a customer id, which
     * getTags fills with an empty string.
     */
    private String tagUrl="https://search.example/common/meta/?version=%s&customer_id=%s";
    private long tagFetchInterval = 4 * 60 * 60 * 1000;
    private AppInfoStorage appInfoStorage;
    private String noUpdateRequired = "http://www.mocky.io/v2/5604308814d5def7012a8152";
    private String updateRequired = "http://www.mocky.io/v2/560430d614d5def5012a8153";
    private String updateOptional = "http://www.mocky.io/v2/5604311614d5de07022a8154";
    private String dgId = "DG_BS_000000";
    public String lat;
    public String lng;
    /**
     * Text of the last input that triggered a suggestion request. Later input contained in it
     * sends nothing, and it is reset to empty whenever a search starts over.
     */
    private String lastQueryString;
    EditText searchBar;
    ImageView dgImage;
    ImageView couponsImage;
        LandingPagerAdapter mLandingPagerAdapter;
        ImageView profileImage;

    ImageView searchImage;

    private AppCompatActivity activity;
        /**
         * Page index before the latest selection, compared with the new one to pick the background
         * slide direction.
         */
        private int previousPosition;

    PagerSlidingTabStrip tabs;

    /**
     * Picks the slide direction from the relative tab positions. Moving right uses the next
     * animations, moving left uses the previous pair, and the same position swaps
     * the image without animating.
     */
    private void setImageBackgroundWithAnimation(int newPosition, int previousPosition, int drawable) {
        // Example: moving from page 1 to page 3 takes this branch. The chosen pair stays set on
        // the switcher until the next call replaces it.
        if(newPosition > previousPosition){
            mBackGround.setInAnimation(next_in);
            mBackGround.setOutAnimation(next_out);
            mBackGround.setImageResource(drawable);
        }else if(newPosition == previousPosition){
            // Both animations are cleared explicitly because the switcher keeps whatever pair the
            // previous call set.
            mBackGround.setInAnimation(null);
            mBackGround.setOutAnimation(null);
            mBackGround.setImageResource(drawable);
        }else{
            mBackGround.setInAnimation(prev_in);
            mBackGround.setOutAnimation(prev_out);
            mBackGround.setImageResource(drawable);
        }
    }


        /**
         * Builds the whole screen in one pass: analytics and crash reporting, view lookups and
         * click listeners, the optional tag and version fetch, the background switcher, pager and
         * tabs, the suggestion list, the search box listeners, then the result list. Fields that
         * only listeners read may be assigned after the listener is registered, because listeners
         * run after onCreate returns.
         */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                // The crash-reporting session starts before anything else, so errors later in
                // onCreate fall inside it.
                Mint.initAndStartSession(LandingPageActivity.this, getResources().getString(R.string.mint_splunk_key));

                //Localytics Code
                Localytics.registerPush("YOUR_PUSH_SENDER_ID");
                // Home Page is recorded both as an event and as a screen each time the activity is
                // created.
                Localytics.tagEvent("Home Page");
                Localytics.tagScreen("Home Page");

		        Localytics.tagEvent("Testing");

                // The analytics profile is filled from the stored session: the genie id becomes
                // the customer id, and the gender, uid, email and name entries of the user details
                // are passed as they are.
                SessionManager session = new SessionManager(this);
                Localytics.setCustomerId(session.getGenieId());
                Localytics.setIdentifier("Gender", session.getUserDetails().get("gender"));
                Localytics.setIdentifier("Social ID",session.getUserDetails().get("uid"));
                Localytics.setCustomerEmail(session.getUserDetails().get("email"));
                Localytics.setCustomerFullName(session.getUserDetails().get("name"));

                //Localytics Code

                lastQueryString="";
                previousPosition=0;
                setContentView(R.layout.landing_page_revamp);
                alphaView = findViewById(R.id.AlphaLayout);
                mListView = (ListView) findViewById(R.id.suggestionListView);
                searchHolder = (LinearLayout)findViewById(R.id.search_box_discovery);
                mainLayout  = (RelativeLayout)findViewById(R.id.landing_page_main_layout);
                activity=this;
                searchHolder =(LinearLayout)findViewById(R.id.search_box_discovery);
                dgImage = (ImageView)findViewById(R.id.dg_about_page);
                dgImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Localytics.tagEvent("AboutGenie");
                        // Opens the about page as a business-type detail with near_by false. It
                        // reads mContext, which is assigned further down in onCreate but before
                        // any click can occur.
                        Intent intent= new Intent(mContext,DGPageActivity.class);
                        intent.putExtra("near_by",false);
                        intent.putExtra("dg_id",dgId);
                        intent.putExtra("name","DudeGenie");
                        intent.putExtra("type",DataTypes.BUSINESS.ordinal());
                        startActivity(intent);
                    }
                });
                profileImage = (ImageView)findViewById(R.id.user_profile_icon);
                profileImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Opens the profile screen with no extras.
                        Intent intent= new Intent(mContext,ProfilePageActivity.class);
                        startActivity(intent);

                    }
                });
                couponsImage = (ImageView)findViewById(R.id.offers_image_view);

                couponsImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Opens the offers screen with no extras.
                        Intent intent = new Intent(mContext,DGOffersPageActivity.class);
                        startActivity(intent);

                    }
                });
                // The suggestion list starts hidden; collapseAll, typing or clearing the search
                // box shows it.
                mListView.setVisibility(View.GONE);
                mListView.setDivider(null);
                // mContext must be set here, before AppInfoStorage is built and before getTags,
                // which reads the package manager and version code through it.
                mContext=this;
                appInfoStorage = new AppInfoStorage(mContext);
                // The tag and version fetch runs only when storage reports no successful update
                // check. With no connected network, a non-cancelable dialog points to Wi-Fi
                // settings instead. This class calls getTags only here, so coming back from
                // settings does not start a fetch.
                if(!appInfoStorage.isHardUpdateSuccess()) {
                        if (isNetworkAvailable()) {
                                Log.d("dev_tags", "more than 24hrs inside oncreate of landingpageactivity");
                                getTags();
                        } else {
                                switchOnInternetSettings();
                        }
                }
                // Stored tags are parsed right away whenever storage says no tag update is needed.
                // Default rows therefore exist even when the fetch above is skipped or still in
                // flight. If the fetch later succeeds while an update is flagged, its response is
                // parsed then.
                if(!appInfoStorage.isTagUpdateRequired()) {
                        Log.d("dev_tags", "going to parse tags called from onCreate");
                        parseTags(appInfoStorage.getTags());
                }
                imm = (InputMethodManager)getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                upperLayout = (RelativeLayout)findViewById(R.id.landing_page_upper_layout);
                mBackGround = (ImageSwitcher)findViewById(R.id.BackGroundImage);
                // The factory supplies the image views the switcher alternates between. It must be
                // set before the first setImageResource call.
                mBackGround.setFactory(new ViewSwitcher.ViewFactory() {
                        @Override
                        public View makeView() {
                                return new DynamicImageView(getApplicationContext());
                        }
                });
                // The first tab's image appears without animation because no in or out animation
                // has been assigned yet.
                mBackGround.setImageResource(tabsList[0].getImageResource());
                prev_in = AnimationUtils.loadAnimation(this,R.anim.slide_in_left);
                prev_out = AnimationUtils.loadAnimation(this,R.anim.slide_out_left);
                next_in = AnimationUtils.loadAnimation(this,R.anim.next_slide_in);
                next_out = AnimationUtils.loadAnimation(this,R.anim.next_slide_out);


                mViewPager= (ViewPager)findViewById(R.id.landing_categories_pager);
                fab = (FloatingActionButton) findViewById(R.id.fab);
                fab.setVisibility(View.VISIBLE);

                // Opens chat and records which category tab was showing at that moment.
                fab.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                                HashMap<String, String> details = new HashMap();
                                details.put("CATEGORY", tabsList[currentPosition].getName());
                                Localytics.tagEvent("Chat Enter", details);
                                Intent intent = new Intent(LandingPageActivity.this, ChatActivity.class);
                                startActivity(intent);

                        }
                });
                mLandingPagerAdapter=new LandingPagerAdapter(getSupportFragmentManager());
                mViewPager.setAdapter(mLandingPagerAdapter);
                // The adapter starts empty and is refilled from defaultItems or from suggestion
                // responses. Items of every category go into this one adapter.
                mSuggestionAdapter = new FoodSuggestionAdapter(
                               this,
                                android.R.id.title,
                                new ArrayList<Item>()
                );


                mListView.setAdapter(mSuggestionAdapter);
                // Builds default rows for page 0 from whatever parseTags loaded above. If nothing
                // was stored, the list stays empty until a fetch succeeds.
                changeDefaultItems();
                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Rows of type 0 are the tag rows built by changeDefaultItems, and
                                // choosing one runs a search with its text. Any other type is a
                                // server suggestion and opens its detail page.
                                Item mItem = (Item)parent.getItemAtPosition(position);
                                if(mItem.getType()==0){
                                        // The search is sent before the text is put in the box.
                                        // isTextSearched is raised in between, so the text watcher
                                        // fired by setText does not also request suggestions for
                                        // the same text.
                                        query(mItem.getName());
                                        isTextSearched=true;
                                        searchBar.setText(mItem.getName());
                                        mListView.setVisibility(View.GONE);
                                        HashMap<String, String> details = new HashMap();
                                        details.put("SUGGESTION", mItem.getName());
                                        details.put("CATEGORY", tabsList[currentPosition].getName());
                                        details.put("TYPE", String.valueOf(mItem.getType()));
                                        // Because setText ran above, QUERY here equals the chosen
                                        // suggestion's name.
                                        details.put("QUERY", searchBar.getText().toString());
                                        Localytics.tagEvent("Search Suggestion Click", details);
                                }else{
                                        // A suggestion without an id is ignored: no detail page
                                        // opens and no analytics event is sent.
                                        if(mItem.getId() != null && !mItem.getId().isEmpty()){
                                                Intent intent=new Intent();
                                                // Places, food and events open the places detail
                                                // screen with near_by true, business uses the same
                                                // screen with near_by false, and movies use the
                                                // movie detail screen.
                                                switch(mItem.dataType){
                                                        case PLACES:
                                                        case FOOD:
                                                        case EVENTS:
                                                                intent.setClass(mContext,PlacesDetailActivity.class);
                                                                intent.putExtra("near_by",true);
                                                                break;
                                                        case MOVIES:
                                                                intent.setClass(mContext,MoviesDetailActivity.class);
                                                                intent.putExtra("near_by",false);
                                                                break;
                                                        case BUSINESS:
                                                                intent.setClass(mContext, PlacesDetailActivity.class);
                                                                intent.putExtra("near_by",false);
                                                                break;
                                                }
                                                HashMap<String, String> details = new HashMap();
                                                details.put("SUGGESTION", mItem.getName());
                                                details.put("CATEGORY", tabsList[currentPosition].getName());
                                                details.put("TYPE", String.valueOf(mItem.getType()));
                                                details.put("QUERY", searchBar.getText().toString());
                                                details.put("ID",mItem.getId());
                                                Localytics.tagEvent("Search Suggestion Click", details);
                                                intent.putExtra("name",mItem.getName());
                                                intent.putExtra("dg_id",mItem.getId());
                                                // The detail screens receive the item's DataTypes
                                                // position alongside its name and id.
                                                intent.putExtra("type",mItem.dataType.getPosition());
                                                startActivity(intent);
                                        }
                                }
                        }
                });
                tabs = (PagerSlidingTabStrip) findViewById(R.id.pager_tabs);

                // The strip is bound to the pager first, and page selection events then arrive
                // through the listener registered on the strip.
                tabs.setViewPager(mViewPager);
        		tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
        
        
        			@Override
        			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        			}
        
        			@Override
        			public void onPageSelected(int position) {
                                // Result cards are cleared only on a real page change.
                                // currentPosition must be updated before changeDefaultItems, which
                                // reads it. previousPosition is updated only after the background
                                // call, which compares against the old value. Example: moving from
                                // page 0 to 2 clears the cards, slides with the next pair,
                                // rebuilds defaults for page 2 and stores 2 as previous.
                                Log.d(TAG,"page scrolled called; current :" + currentPosition + " new :" + position);
                                if(currentPosition !=position){
                                        clearCards();
                                }
                        currentPosition = position;
        
                        setImageBackgroundWithAnimation(position,previousPosition,tabsList[position].getImageResource());
        				changeDefaultItems();
        				previousPosition = position;
        			}
        
        			@Override
        			public void onPageScrollStateChanged(int state) {
        			}
        		});


        		searchBar = (EditText) findViewById(R.id.search_edit_text);
                // The cursor stays hidden until collapseAll enters search mode, and onBackPressed
                // hides it again.
                searchBar.setCursorVisible(false);
                searchBar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                // The location is refreshed first. With tracking off, a settings
                                // prompt appears, focus is dropped and search mode is not entered.
                                // With tracking on, the first tap enters search mode and later
                                // taps only keep the chat button hidden.
                                gpsTracker.getLocation();
                                if(!gpsTracker.getIsGPSTrackingEnabled()){
                                        showSettingsAlert();
                                        v.clearFocus();
                                }else{
                                        fab.setVisibility(View.INVISIBLE);
                                        if(isCollapsed==false){
                                                collapseAll();

                                        }

                                }

                        }
                });
                searchBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
        
                        @Override
                        public boolean onEditorAction(TextView view, int actionId,
                                        KeyEvent event) {
                                // Reacts to the keyboard search and done actions and to a hardware
                                // Enter press; any other action returns false so the system
                                // handles it.
                                boolean handled = false;
                                if(actionId == EditorInfo.IME_ACTION_SEARCH
                                                || actionId == EditorInfo.IME_ACTION_DONE
                                                || event != null && event.getAction() == KeyEvent.ACTION_DOWN
                                                && event.getKeyCode() == KeyEvent.KEYCODE_ENTER){
                                        // Empty text consumes the action with a toast and sends
                                        // nothing.
                                        if(view.getText().toString().equalsIgnoreCase("")){
                                                Toast.makeText(LandingPageActivity.this,
                                                                "Please enter some text", Toast.LENGTH_SHORT).show();
                                                return true;
                                        }
                                        // Resetting lastQueryString lets the next typed text send
                                        // a fresh suggestion request, even if it is part of what
                                        // was just searched.
                                        lastQueryString="";
                                        search();
                                        // The keyboard is hidden after search() has queued the
                                        // request.
                                        imm.hideSoftInputFromWindow(searchBar.getApplicationWindowToken(), 0);

                                        HashMap<String, String> details = new HashMap();
                                        details.put("QUERY", view.getText().toString());
                                        details.put("CATEGORY", tabsList[currentPosition].getName());
                                        Localytics.tagEvent("Search", details);
                                        handled = true;
                                }
        
                                return handled;
                        }
                });
                searchImage = (ImageView)findViewById(R.id.search_discovery_button);
                searchImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                // The button has two roles. Outside search mode it enters search
                                // mode; inside it, it clears the query, or shows a toast when the
                                // box is already empty.
                                fab.setVisibility(View.INVISIBLE);
                                if(isCollapsed==false) {
                                        collapseAll();
                                }else{
                                        String q = searchBar.getText().toString();
                                        if(q == null || q.isEmpty()){
                                                Toast.makeText(mContext, "Enter some text", Toast.LENGTH_SHORT).show();
                                        }else{
                                                // setText("") fires the text watcher, whose empty
                                                // branch refills the adapter with defaults, and the
                                                // addAll below adds them again. clearSuggestions
                                                // then clears and refills, ending with exactly one
                                                // copy of the defaults and an empty lastQueryString.
                                                searchBar.setText("");
                                                mListView.setVisibility(View.VISIBLE);
                                                mSuggestionAdapter.addAll(defaultItems);
                                                noMatchesFoundLayout.setVisibility(View.GONE);
                                                clearSuggestions();
                                                clearCards();
                                        }
                                }
                        }
                });
        
                searchBar.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before,
                                        int count) {
                                // Any edit hides the no-matches message, and the button shows the
                                // cancel icon while any text is present.
                                if(noMatchesFoundLayout.getVisibility() == View.VISIBLE){
                                        noMatchesFoundLayout.setVisibility(View.GONE);
                                }
                                if(searchBar.getText().length()>0){
                                        searchImage.setImageResource(R.drawable.search_cancel);
                                }else{
                                        searchImage.setImageResource(R.drawable.search_icon);
                                }
                                // Only three or more characters reach the server. Example: p and
                                // pi leave the list empty. piz, pizz and pizza each send a
                                // request, since none is contained in the previous one. Deleting
                                // back to pizz is contained in pizza, so nothing is sent and the
                                // old suggestions stay.
                                if(searchBar.getText().length()>2){
        
                                        if (mListView.getVisibility() == View.GONE || mListView.getVisibility() == View.INVISIBLE) {
                                                mListView.setVisibility(View.VISIBLE);
                                        }

                                        // Typing over shown results hides and clears the result
                                        // cards so suggestions take their place.
                                        if(mRecyclerView.getVisibility() == View.VISIBLE){
                                                clearCards();
                                        }
                                        Log.i(TAG, "Into Listener and hitting api ---" + searchBar.getText().toString());
                                        if(!lastQueryString.contains(s.toString())){
                                                lastQueryString = s.toString();
                                                Log.e(TAG,"Firing New Query");
                                                // When the change came from choosing a tag row, the
                                                // fetch is skipped, the cursor moves to the end and
                                                // the flag is cleared.
                                                if(isTextSearched==false){
                                                        getSuggestions(s.toString());
                                                }else{
                                                        searchBar.setSelection(searchBar.getText().length());
                                                        isTextSearched=false;
                                                }
                                        }else{
                                                Log.e(TAG,"SubSet Of Query");
                                        }
                                }else if(searchBar.getText().length() == 0){
                                        Log.i(TAG, "Before----"+ mSuggestionAdapter.getCount() + "---DefaultItemsCount--"+defaultItems.size());
                                        mSuggestionAdapter.clear();
                                        mSuggestionAdapter.addAll(defaultItems);
                                        mSuggestionAdapter.notifyDataSetChanged();
                                        Log.i(TAG,"After----"+mSuggestionAdapter.getCount()+"---DefaultItemsCount--"+defaultItems.size());
                                }else {
                                        mSuggestionAdapter.clear();
                                        Log.i(TAG, "Into Listener and not hitting api ---" + searchBar.getText().length());
                                }
                        }
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count,
                                        int after) {
                        }
        
                        @Override
                        public void afterTextChanged(Editable s) {
                        }
                });


                // The cards list has to exist before initSearchLayout builds the adapter and
                // before the parser is created, because both hold this same instance.
                cards = new ArrayList<Card>();
                initSearchLayout();
                parseMiniJson = new ParseMiniCardJSON(cards);

        }

    /**
     * Hides the result list and empties the shared cards list in place. The adapter is notified
     * before its binders are cleared. When the list is already empty, the adapter is left alone.
     */
    private void clearCards() {
        mRecyclerView.setVisibility(View.GONE);
        if(cards!=null && cards.size()>0){
            Log.d(TAG, "Clearing previous data");
            cards.clear();
            if(mAdapter != null) {
                mAdapter.notifyDataSetChanged();
                Log.d(TAG, "Cleared data in adapter");
                mAdapter.clearBinders();
                Log.d(TAG, "Cleared binders in adapter");
            }
        }
    }

    /**
     * Replaces each category's tag list with the strings under its key in the stored or freshly
     * fetched response. Keys are numbers counted from 1 in DataTypes order. An out-of-range key is
     * skipped. A non-numeric key or any JSON error ends parsing at that point, keeps the lists
     * already replaced and skips the rebuild of default rows.
     */
    private void parseTags(String s) {
        // Input rejected by StringUtils.isStringValid leaves every tag list unchanged.
        if(StringUtils.isStringValid(s)){
            try {
                JSONObject obj  = new JSONObject(s);
                if(obj.has("success") && obj.getBoolean("success")) {
                    if(obj.has("tags")) {
                        JSONObject tags = obj.getJSONObject("tags");
						Iterator<String> itr = tags.keys();
                        while(itr.hasNext()){
							String key = itr.next();
							// tag keys are 1-based positions in DataTypes
							int k = Integer.valueOf(key);
							DataTypes[] dataTypes = DataTypes.values();
							// Example: key "3" selects dataTypes[2], while key "0" or any key
							// above the number of data types is logged and skipped.
							if(k < 1 || k > dataTypes.length){
								Log.d(TAG, "unknown tag key : " + key);
								continue;
							}
							DataTypes type  = dataTypes[k - 1];
                            switch (type){
                                case FOOD:
                                    // Each category list is created once and then cleared, so a
                                    // later parse replaces its tags instead of appending to them.
                                    if(foodTags == null){
                                        foodTags = new ArrayList<String>();
                                    }
                                    if(foodTags != null){
                                        foodTags.clear();
                                    }
                                    // getJSONArray throws when the value is not an array, which
                                    // ends the whole parse through the JSONException handler
                                    // below.
                                    JSONArray arr = tags.getJSONArray(key);
                                    for(int i= 0 ;  i<arr.length() ;i ++){
                                        foodTags.add(arr.getString(i));
                                    }
                                    break;

                                case PLACES:
                                    if(placesTags == null){
                                        placesTags = new ArrayList<String>();
                                    }
                                    if(placesTags != null){
                                        placesTags.clear();
                                    }
									JSONArray arr2 = tags.getJSONArray(key);
                                    for(int i= 0 ;  i<arr2.length() ;i ++){
                                        placesTags.add(arr2.getString(i));
                                    }
                                    break;

                                case EVENTS:
                                    if(eventTags == null){
                                        eventTags = new ArrayList<String>();
                                    }
                                    if(eventTags != null){
                                        eventTags.clear();
                                    }
									JSONArray arr3 = tags.getJSONArray(key);
                                    for(int i= 0 ;  i<arr3.length() ;i ++){
                                        eventTags.add(arr3.getString(i));
                                    }
                                    break;
                                case MOVIES:
                                    if(movieTags == null){
                                        movieTags = new ArrayList<String>();
                                    }
                                    if(movieTags != null){
                                        movieTags.clear();
                                    }
                                    JSONArray arr1 = tags.getJSONArray(key);
                                    for(int i= 0 ;  i<arr1.length() ;i ++){
                                        movieTags.add(arr1.getString(i));
                                    }
                                    break;
                                case BUSINESS:
                                    if(businessTags == null){
                                        businessTags = new ArrayList<String>();
                                    }
                                    if(businessTags != null){
                                        businessTags.clear();
                                    }
                                    JSONArray arr4 = tags.getJSONArray(key);
                                    for(int i= 0 ;  i<arr4.length() ;i ++){
                                        businessTags.add(arr4.getString(i));
                                    }
                                    break;
                            }
                        }
                        // Default rows are rebuilt only for the selected tab; other tabs pick up
                        // their new tags through changeDefaultItems when they are selected.
                        changeDefaultItems();
                    }else{
                        Log.d(TAG, "no tags but sucess = true returned");
                    }
                }else{
                    Log.d(TAG, "success = false is returned");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.d(TAG,"JSON exception while parsing tags");
            }catch (NumberFormatException e){
				e.printStackTrace();
				Log.d(TAG,"number format exception while parsing tags");
			}
        }
    }

    /**
     * Requests tags and version info once. The URL receives the encoded app version code and an
     * empty customer id; when the package name cannot be found, the version stays 0.
     */
    public void getTags(){

        // The queue comes from AppController and is fetched lazily by whichever request method
        // runs first.
        if(mRequestQueue == null) {
            mRequestQueue = AppController.getInstance().getRequestQueue();
        }
        int version = 0;
        try {
            version = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(),0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

        }
        String versionCode = String.valueOf(version);
        String url = String.format(tagUrl,Uri.encode(versionCode),"");
        StringRequest request = new StringRequest(Request.Method.GET , url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // A success response is stored and parsed only if storage still flags tags as
                // needing an update, and its version object then decides the update prompt.
                // success=false, unparsable JSON and network errors each set both the tag update
                // flag and a failed update check, which onCreate consults before fetching.
                try {

                    JSONObject obj = new JSONObject(s);
                    if(obj.has("success") && obj.getBoolean("success")){
                        Log.d(TAG,"successfully fetched tags");
                        // The flag is cleared first, then the raw response is kept for later
                        // launches and parsed now.
                        if(appInfoStorage.isTagUpdateRequired()) {
                            appInfoStorage.setTagUpdateRequired(false);
                            appInfoStorage.setTags(s);
                            parseTags(s);
                        }
                        if(obj.has("version")){
                            int version = 0 ;
                            version = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
                            JSONObject versionObject = obj.getJSONObject("version");
                            // A dialog that cannot be dismissed appears when hard_update is true.
                            // A cancelable one appears when hard_update is false or missing and
                            // show_popup is true; otherwise no dialog appears. A present
                            // hard_update marks the check successful, and the last-update time is
                            // recorded only when it is false.
                            boolean hard = false;
                            boolean showPopup = false;
                            if(versionObject.has("hard_update")) {
                                hard = versionObject.getBoolean("hard_update");
                                appInfoStorage.setHardUpdateSuccess(true);
                                if(!hard){
                                    appInfoStorage.setLastSuccessfulUpdate(System.currentTimeMillis());
                                }
                            } else {
                                Log.d(TAG,"hard_update tag is not present");
                                appInfoStorage.setHardUpdateSuccess(false);
                            }
                            if(versionObject.has("show_popup")) {
                                showPopup = versionObject.getBoolean("show_popup");
                            } else {
                                Log.d(TAG,"show_popup tag is not present");
                            }
                            if(hard){
                                showPlayStoreDialog(false);
                            } else {
                                if(showPopup){
                                    showPlayStoreDialog(true);
                                }
                            }
                        }else{
                            Log.d(TAG,"No Verison tag in the response");
                            appInfoStorage.setHardUpdateSuccess(false);
                        }
                    }else{
                        Log.d(TAG,"success = false while fetching tags");
                        appInfoStorage.setTagUpdateRequired(true);
                        appInfoStorage.setHardUpdateSuccess(false);
                    }

                }catch (JSONException e){
                    e.printStackTrace();
                    Log.d(TAG, "JSON Exception while parsing response from server");
                    appInfoStorage.setTagUpdateRequired(true);
                    appInfoStorage.setHardUpdateSuccess(false);
                } catch (PackageManager.NameNotFoundException e) {
                    // This path marks the update check done and leaves the tag update flag as it
                    // was.
                    e.printStackTrace();
                    Log.d(TAG,"PackageManager.NameNotFoundException while parsing response from server");
                    appInfoStorage.setHardUpdateSuccess(true);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network failure flags both tags and the update check, so storage reports them
                // as still needed.
                Log.d(TAG, "error while fetching tags : " + volleyError.getMessage());
                appInfoStorage.setTagUpdateRequired(true);
                appInfoStorage.setHardUpdateSuccess(false);
            }
        }){
            @Override
            public Priority getPriority() {
                // HIGH priority lets Volley dispatch this ahead of normal-priority requests
                // waiting in the same queue.
                return Priority.HIGH;
            }
        };
        request.setTag(TAG);
        // Caching is off, so every fetch goes to the server.
        request.setShouldCache(false);
        mRequestQueue.add(request);

    }

    /**
     * A false cancelable is used for a required update: back presses and outside taps do not
     * dismiss the dialog, and its only button opens the store.
     */
    private void showPlayStoreDialog(boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setCancelable(cancelable);
        builder.setMessage("Please update your to avail our awesome services");
        builder.setIcon(R.drawable.ic_launcher);
        builder.setTitle("Update APP");
       builder.setPositiveButton("Update",new DialogInterface.OnClickListener(){
           @Override
           public void onClick(DialogInterface dialogInterface, int i) {
               openPlayStore();
           }
       });
       builder.create().show();
    }

    /**
     * Tries the store app's market scheme first and falls back to the store web page when no
     * activity handles that scheme.
     */
    private void openPlayStore() {
        String appPackageName = mContext.getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * Restores the default rows and forgets the last sent query, so the next input of three or
     * more characters requests suggestions again.
     */
    private void clearSuggestions(){
                mSuggestionAdapter.clear();
                mSuggestionAdapter.addAll(defaultItems);
                mSuggestionAdapter.notifyDataSetChanged();
                lastQueryString = ""; 
    }
    /**
     * Rebuilds defaultItems in place from the tag list of tabsList[currentPosition]: one item of
     * that category's item class per tag, each with type 0 so the click handler treats it as a tag
     * search. A category whose tags were never parsed leaves the rows empty.
     */
    private void changeDefaultItems(){
    	if(defaultItems == null){
        	defaultItems = new ArrayList<Item>();
        }
        defaultItems.clear();
    	switch(tabsList[currentPosition]){
    	case FOOD:
			if(foodTags!=null){
                                RestaurantItem mItem = null;
                                for(int j=0;j<foodTags.size();j++){
                                        mItem = new RestaurantItem(true);
                    mItem.setName(foodTags.get(j));
                                        mItem.setType(0);
                                        defaultItems.add(mItem);
                }
			}
    		break;
    	case PLACES:
			if(placesTags!=null){
                                PlaceItem mItem = null;
                                for(int j=0;j<placesTags.size();j++){
                                        mItem = new PlaceItem(true);
                    mItem.setName(placesTags.get(j));
                                        mItem.setType(0);
                                        defaultItems.add(mItem);
                }
			}
    		break;
    	case EVENTS:
			if(eventTags!=null){
                                EventItem mItem=null;
                                for(int j=0;j<eventTags.size();j++){
                                        mItem = new EventItem(true);
                    mItem.setName(eventTags.get(j));
                                        mItem.setType(0);
                                        defaultItems.add(mItem);
                }
			}
    		break;
            case MOVIES:
                if(movieTags!=null){
                        MovieItem mItem=null;
                        for(int j=0;j<movieTags.size();j++){
                                mItem = new MovieItem(true);
                            mItem.setName(movieTags.get(j));
                                mItem.setType(0);
                                defaultItems.add(mItem);
                    }
            }
            break;
            case BUSINESS:
                if(businessTags!=null){
                        BusinessItem mItem=null;
                        for(int j=0;j<businessTags.size();j++){
                                mItem = new BusinessItem(true);
                                mItem.setName(businessTags.get(j));
                                mItem.setType(0);
                                defaultItems.add(mItem);
                        }
                }
                break;
    	}
    }
    /**
     * Enters search mode: the list gets the default rows, the backdrop dims to 0.7 alpha, and the
     * header, tabs, pager and chat button are hidden. The search layout and cursor are shown.
     * onBackPressed undoes each of these.
     */
    private void collapseAll(){
                mSuggestionAdapter.clear();
                mSuggestionAdapter.addAll(defaultItems);
                mSuggestionAdapter.notifyDataSetChanged();
                alphaView.setAlpha(0.7f);
                mListView.setVisibility(View.VISIBLE);
                upperLayout.setVisibility(View.GONE);
                tabs.setVisibility(View.GONE);
                mViewPager.setVisibility(View.GONE);
                fab.setVisibility(View.INVISIBLE);
                searchLayout.setVisibility(View.VISIBLE);
                isCollapsed = true;
                searchBar.setCursorVisible(true);
    }
    /**
     * Clears and hides the suggestions before starting the located search for the current text.
     */
    private void search(){
            String q = searchBar.getText().toString();
            if(q == null || q.isEmpty()){
                    Toast.makeText(mContext, "Enter some query", Toast.LENGTH_SHORT).show();
            }else{
                    mSuggestionAdapter.clear();
                    mSuggestionAdapter.notifyDataSetChanged();
                    mListView.setVisibility(View.GONE);
                    query(q);
            }
    }

    /**
     * Cancels every pending request that carries the shared tag, including a running search or tag
     * fetch, then asks the current tab's suggestion endpoint. The list stays hidden and the
     * progress bar shows until a callback runs.
     */
    private void getSuggestions(String query){
        Log.d(TAG, "In getSuggestions; query : " + query);
        if(mRequestQueue == null)
            mRequestQueue = AppController.getInstance().getRequestQueue();
        if(mRequestQueue != null)
            mRequestQueue.cancelAll(TAG);
        mProgressBar.setVisibility(View.VISIBLE);
        noMatchesFoundLayout.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);
        String url = tabsList[currentPosition].getSuggestionAPI();
        Log.d(TAG, "suggestion url : " + url);
        // The tab's suggestion template takes the encoded text as its only format argument.
        final String suggestionUrl = String.format(
                url,
                Uri.encode(query)
        );
        isSearchSuggestionFinished = false;
        Log.d(TAG,"ReqiestTime--"+System.currentTimeMillis());
        StringRequest request = new StringRequest(Request.Method.GET,suggestionUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d(TAG,"Response Time--"+System.currentTimeMillis());
                    isSearchSuggestionFinished = true;
                    // The response model is chosen by the tab selected when the response arrives.
                    // A non-empty list replaces the adapter contents and shows the list. An empty
                    // or missing list shows no-matches, and every tab except places also logs a No
                    // Matches event.
                    switch (tabsList[currentPosition]){
                        case FOOD:
                            SuggestionModel model = new Gson().fromJson(response, FoodSuggestionModel.class);
                            // The null check covers a response that carries no restaurant list.
                            List<RestaurantItem> items = ((FoodSuggestionModel) model).getRestaurants();
                            if(items != null && items.size()>0){
                                mSuggestionAdapter.clear();

                                mSuggestionAdapter.addAll(items);
                                mSuggestionAdapter.notifyDataSetChanged();



                                mListView.setVisibility(View.VISIBLE);
                            }else{
                                Log.e(TAG,"There is NO Item in Adapter with query String--"+suggestionUrl);
                                noMatchesFoundLayout.setVisibility(View.VISIBLE);
                                HashMap<String, String> details = new HashMap();
                                details.put("QUERY", query);
                                details.put("CATEGORY", tabsList[currentPosition].getName());
                                Localytics.tagEvent("No Matches", details);
                            }
                            Log.d(TAG,"model: "+model);
                            break;

                        case PLACES:
                            model = new Gson().fromJson(response, PlaceSuggestionModel.class);
                            Log.d(TAG,"model: "+model);
							List<PlaceItem> placeItems = ((PlaceSuggestionModel) model).getSuggestions();
							if(placeItems != null && placeItems.size()>0){
								mSuggestionAdapter.clear();

								mSuggestionAdapter.addAll(placeItems);
								mSuggestionAdapter.notifyDataSetChanged();

								mListView.setVisibility(View.VISIBLE);
							}else{
								Log.e(TAG,"There is NO Item in Adapter with query String--"+suggestionUrl);
								noMatchesFoundLayout.setVisibility(View.VISIBLE);
							}                            
							break;

                        case EVENTS:
                            model = new Gson().fromJson(response, EventSuggestionModel.class);
                            Log.d(TAG,"model: "+model);
							List<EventItem> eventItems = ((EventSuggestionModel) model).getSuggestions();
                            if(eventItems != null && eventItems.size()>0){
                                mSuggestionAdapter.clear();

								mSuggestionAdapter.addAll(eventItems);
								mSuggestionAdapter.notifyDataSetChanged();

                                mListView.setVisibility(View.VISIBLE);
                            }else{
                                Log.e(TAG,"There is NO Item in Adapter with query String--"+suggestionUrl);
                                noMatchesFoundLayout.setVisibility(View.VISIBLE);
                                HashMap<String, String> details = new HashMap();
                                details.put("QUERY", query);
                                details.put("CATEGORY", tabsList[currentPosition].getName());
                                Localytics.tagEvent("No Matches", details);
                            }                            
                            break;
                        case MOVIES:
                            model = new Gson().fromJson(response,MovieSuggestionModel.class);
                            Log.d(TAG,"model: "+model);
                            List<MovieItem> movieItems = ((MovieSuggestionModel) model).getSuggestions();
                            if(movieItems != null && movieItems.size() > 0){
                                mSuggestionAdapter.clear();

                                mSuggestionAdapter.addAll(movieItems);
                                mSuggestionAdapter.notifyDataSetChanged();

                                mListView.setVisibility(View.VISIBLE);
                            } else {
                                Log.e(TAG,"There is NO Item in Adapter with query String--"+suggestionUrl);
                                noMatchesFoundLayout.setVisibility(View.VISIBLE);
                                HashMap<String, String> details = new HashMap();
                                details.put("QUERY", query);
                                details.put("CATEGORY", tabsList[currentPosition].getName());
                                Localytics.tagEvent("No Matches", details);
                            }
                            break;
                        case BUSINESS:
                            model = new Gson().fromJson(response, BusinessSuggestionModel.class);
                            Log.d(TAG, "model: " + model);
                            List<BusinessItem> businessItems = ((BusinessSuggestionModel) model).getSuggestions();
                            if (businessItems != null && businessItems.size() > 0) {
                                mSuggestionAdapter.clear();

                                mSuggestionAdapter.addAll(businessItems);
                                mSuggestionAdapter.notifyDataSetChanged();

                                mListView.setVisibility(View.VISIBLE);
                            } else {
                                Log.e(TAG, "There is NO Item in Adapter with query String--" + suggestionUrl);
                                noMatchesFoundLayout.setVisibility(View.VISIBLE);
                                HashMap<String, String> details = new HashMap();
                                details.put("QUERY", query);
                                details.put("CATEGORY", tabsList[currentPosition].getName());
                                Localytics.tagEvent("No Matches", details);
                            }
                            break;
                    }
                    // Both outcomes end with the progress bar and the result cards hidden.
                    mProgressBar.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.GONE);
                }
        }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // A failed request shows no-matches but leaves the list hidden and the
                    // previous suggestions in the adapter.
                    isSearchSuggestionFinished = true;
                    Log.d(TAG, "error while fetching search suggestion of "+tabsList[currentPosition].getName());
                    mProgressBar.setVisibility(View.GONE);
                    noMatchesFoundLayout.setVisibility(View.VISIBLE);
                    HashMap<String, String> details = new HashMap();
                    details.put("QUERY", query);
                    details.put("CATEGORY", tabsList[currentPosition].getName());
                    Localytics.tagEvent("No Matches", details);
                }
        }){

            @Override
            public Priority getPriority() {
                return Priority.HIGH;
            }
        };
        // Suggestions allow Volley's cache, unlike the tag fetch and the search, so a repeated
        // suggestion URL may be answered without the network.
        request.setShouldCache(true);
        request.setTag(TAG);
        mRequestQueue.add(request);

    }
    /**
     * Looks up the search-mode views and wires the RecyclerView to the shared cards list. It must
     * run after cards is created and after mContext is set, which is why it comes at the end of
     * onCreate.
     */
    private void initSearchLayout(){
    	mProgressBar = (ProgressBar)findViewById(R.id.progress_bar_search_page);
        noMatchesFoundLayout = (LinearLayout)findViewById(R.id.no_matches_found_layout);
        searchCategoriesLayout = (LinearLayout)findViewById(R.id.search_categories_layout);
        searchLayout = (LinearLayout) findViewById(R.id.search_layout);
        mRecyclerView=(RecyclerView)findViewById(R.id.search_result_recycler_view);
        // Fixed size tells RecyclerView that changes to its content do not resize the view itself.
        mRecyclerView.setHasFixedSize(true);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        mAdapter = new CardEnumMapAdapter(cards, mContext);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(mContext, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Card card;
                // The touched position indexes the shared cards list directly. Movie cards also
                // pass genre, language and year, and the cast to MovieCard relies on MOVIES cards
                // being MovieCard instances.
                card = cards.get(position);
                String id = card.getId();
                Intent intent = new Intent();
                switch (card.dataType){
                    case EVENTS:
                    case FOOD:
                    case PLACES:
                        intent.setClass(mContext,PlacesDetailActivity.class);
                        intent.putExtra("near_by",true);
                        break;
                    case MOVIES:
                        intent.setClass(mContext, MoviesDetailActivity.class);
                        intent.putExtra("genre",((MovieCard)card).genre);
                        intent.putExtra("lang",((MovieCard)card).lang);
                        intent.putExtra("year",((MovieCard)card).year );
                        break;
                    case BUSINESS:
                        intent.setClass(mContext, PlacesDetailActivity.class);
                        intent.putExtra("near_by",false);
                        break;
                }

                HashMap<String, String> details = new HashMap();
                details.put("NAME", card.getTitle());
                details.put("ID", id);
                details.put("CATEGORY", tabsList[currentPosition].getName());
                // The event carries the card title and id along with the tab shown.
                Localytics.tagEvent("Search Result Click", details);
                intent.putExtra("name",card.getTitle());
                intent.putExtra("dg_id",id);
                intent.putExtra("type",card.dataType.getPosition());
                startActivity(intent);
            }
        }));

    }
    /**
     * Runs a full search for the current tab using the device location. It shows a toast instead
     * of sending when both coordinates read "0.0" (no fix).
     */
    private void query(String query) {
        // Both coordinates are read as strings from the tracker that onResume creates.
        lat = getLat();
        lng = getLong();
        // Both coordinate strings must equal "0.0" for this branch to run; if only one of them
        // does, the request is still sent.
        if("0.0".equalsIgnoreCase(lat) && "0.0".equalsIgnoreCase(lng)){
            Toast.makeText(mContext, "Couldn't fetch your location. Kindly check your GPS settings!!!", Toast.LENGTH_SHORT).show();
        } else {
            queryString = query;
            String url=null;
            // A new search empties the previous cards and cancels pending requests with the shared
            // tag before sending.
            if(cards!=null && cards.size()>0){
                cards.clear();
                mAdapter.notifyDataSetChanged();
            }
            if (mRequestQueue != null) mRequestQueue.cancelAll(TAG);
            mProgressBar.setVisibility(View.VISIBLE);
            noMatchesFoundLayout.setVisibility(View.GONE);
            // The queue is fetched after the cancel, so on the first request of all there is
            // nothing to cancel.
            if (mRequestQueue == null) mRequestQueue = AppController.getInstance().getRequestQueue();

            // movie and business searches are not location based
            if(currentPosition == DataTypes.MOVIES.getPosition() || currentPosition == DataTypes.BUSINESS.getPosition())
                url = String.format(
                            tabsList[currentPosition].getSearchAPI(),
                            Uri.encode(queryString)
                );

            else
                url = String.format(
                            tabsList[currentPosition].getSearchAPI(),
                            Uri.encode(queryString),
                            Uri.encode(lat),
                            Uri.encode(lng)
             );
            // Example: on a located tab the template receives the encoded query, then the latitude
            // and longitude strings in that order; movie and business templates receive only the
            // query.
            Log.d(TAG , "url : " + url);
            StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // The parser is chosen by the tab selected when the response arrives.
                    // Afterwards the chat button returns and the suggestion list is hidden.
                    isQueryFinished = true;
                    if (currentPosition == DataTypes.FOOD.getPosition()) {
                        parseFoodResponse(response);
                    } else if (currentPosition == DataTypes.BUSINESS.getPosition()) {
                        parseBusinessResponse(response);
                    } else if (currentPosition == DataTypes.EVENTS.getPosition()) {
                        parseEventResponse(response);
                    } else if (currentPosition == DataTypes.MOVIES.getPosition()) {
                        parseMovieResponse(response);
                    }else if(currentPosition == DataTypes.PLACES.getPosition()){
                        parsePlacesResponse(response);
                    }
                    fab.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // A failed search brings back the chat button and shows no-matches, logging
                    // the query and tab.
                    isQueryFinished = true;
                    fab.setVisibility(View.VISIBLE);
                    Log.d(TAG, "error response from server while searching : " + volleyError.getMessage());
                    mProgressBar.setVisibility(View.GONE);
                    noMatchesFoundLayout.setVisibility(View.VISIBLE);
                    HashMap<String, String> details = new HashMap();
                    details.put("QUERY", query);
                    details.put("CATEGORY", tabsList[currentPosition].getName());
                    Localytics.tagEvent("No Matches", details);
                }
            }) {
                @Override
                public Priority getPriority() {
                    return Priority.HIGH;
                }
            };

            request.setShouldCache(false);
            request.setTag(TAG);
            // 15 second timeout, at most one retry, backoff multiplier 1.0.
            request.setRetryPolicy(
                    new DefaultRetryPolicy(
                            15000,
                            1,
                            1.0f
                    )
            );
            // The flag is lowered just before queuing, and either callback raises it again.
            isQueryFinished = false;
            mRequestQueue.add(request);
        }
    }

    /**
     * True only when an active network exists and reports itself connected; with no active network
     * it returns false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
    /**
     * The dialog cannot be cancelled, so the only way out is the Settings button, which opens
     * Wi-Fi settings.
     */
    private void switchOnInternetSettings(){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Switch on WiFi");
        alertDialog.setMessage("Please switch on your wifi for proceeding further");
        alertDialog.setIcon(R.drawable.ic_launcher);
        alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });
        alertDialog.setCancelable(false);
        enableNetworkDialog = alertDialog.create();
        enableNetworkDialog.show();
    }

    @Override
     protected void onResume() {
         super.onResume();
            // The tracker is created once, on the first resume, which always follows onCreate. The
            // search box click and query() read it, so they depend on this having run.
            if(gpsTracker == null) {
                   gpsTracker = new GPSTracker(mContext);
           }
     }

     @Override
     protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
     }

     /**
      * Cancelable prompt whose button opens the location source settings; the search box click
      * shows it when tracking is off.
      */
     public void showSettingsAlert(){
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
            alertDialog.setTitle("Enable GPS");
            alertDialog.setMessage("Please enable GPS. Enabling the GPS will allow us to provide more contextual discovery.");
            
            alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                   Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                   mContext.startActivity(intent);
            }
            });
           
            alertDialog.setCancelable(true);
            gpsAlertDialog = alertDialog.create();
            gpsAlertDialog.show();
     }

     @Override   
     public void onPause() {
             super.onPause();
     }

     /**
      * Tracker latitude as a string; query() compares it with "0.0".
      */
     public String getLat() {
        return String.valueOf(gpsTracker.getLatitude());
     }

     /**
      * Tracker longitude as a string, checked the same way as the latitude.
      */
     public String getLong() {
        return String.valueOf(gpsTracker.getLongitude());
     }
     /**
      * In search mode, back leaves search mode instead of closing the screen. Pending requests are
      * cancelled, the header, tabs, pager and chat button return, and the text, suggestions,
      * progress, no-matches message and result cards are cleared. setText("") fires the text
      * watcher, which refills default rows that the next line clears. Outside search mode back
      * behaves as usual.
      */
     @Override
      public void onBackPressed() {
          if(isCollapsed){
              if (mRequestQueue != null)
                  mRequestQueue.cancelAll(TAG);
              alphaView.setAlpha(0.0f);
              upperLayout.setVisibility(View.VISIBLE);
              tabs.setVisibility(View.VISIBLE);
              mViewPager.setVisibility(View.VISIBLE);
              fab.setVisibility(View.VISIBLE);
              searchLayout.setVisibility(View.GONE);
              searchBar.setText("");
              mSuggestionAdapter.clear();
              mListView.setVisibility(View.GONE);
              mProgressBar.setVisibility(View.GONE);
              noMatchesFoundLayout.setVisibility(View.GONE);
              clearCards();
              isCollapsed=false;
              searchBar.setCursorVisible(false);
          }else{
              super.onBackPressed();
          }

      }
    /**
     * The parser fills the shared cards list. On success the keyboard is hidden, the adapter
     * notified, binders added and the result list shown. A false result shows no-matches and logs
     * a No Matches event with the tab but not the query.
     */
    private void parseFoodResponse(String response){
            if(parseMiniJson.parseFoodResponse(response)){
            	imm.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
            	mAdapter.notifyDataSetChanged();
            	mProgressBar.setVisibility(View.GONE);
            	// All five parse methods notify the adapter before calling addBinders(true).
            	mAdapter.addBinders(true);
            	mRecyclerView.setVisibility(View.VISIBLE);
            }else{
                    Log.d(TAG,"JSON exception while parsing response from food search api");
                    mProgressBar.setVisibility(View.GONE);
                    noMatchesFoundLayout.setVisibility(View.VISIBLE);
                    HashMap<String, String> details = new HashMap();
                    details.put("CATEGORY", tabsList[currentPosition].getName());
                    Localytics.tagEvent("No Matches", details);
            }
    }
    /**
     * Same flow as the food parser, using the business parser on the shared cards list.
     */
    private void parseBusinessResponse(String response){
        if(parseMiniJson.parseBusinessResponse(response)){
            imm.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
            mAdapter.notifyDataSetChanged();
            mProgressBar.setVisibility(View.GONE);
            mAdapter.addBinders(true);
            mRecyclerView.setVisibility(View.VISIBLE);
        }else{
            Log.d(TAG,"JSON exception while parsing response from food search api");
            mProgressBar.setVisibility(View.GONE);
            noMatchesFoundLayout.setVisibility(View.VISIBLE);
            HashMap<String, String> details = new HashMap();
            details.put("CATEGORY", tabsList[currentPosition].getName());
            Localytics.tagEvent("No Matches", details);
        }
    }
    /**
     * Same flow as the food parser, using the places parser on the shared cards list.
     */
    private void parsePlacesResponse(String response){
            if(parseMiniJson.parsePlacesResponse(response)){
            	imm.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
            	mAdapter.notifyDataSetChanged();
            	mProgressBar.setVisibility(View.GONE);
            	mAdapter.addBinders(true);
            	mRecyclerView.setVisibility(View.VISIBLE);
            }else{
                    Log.d(TAG,"JSON exception while parsing response from food search api");
                    mProgressBar.setVisibility(View.GONE);
                    noMatchesFoundLayout.setVisibility(View.VISIBLE);
                    HashMap<String, String> details = new HashMap();
                    details.put("CATEGORY", tabsList[currentPosition].getName());
                    Localytics.tagEvent("No Matches", details);
            }
    }
    /**
     * Same flow as the food parser, using the event parser on the shared cards list.
     */
    private void parseEventResponse(String response){
            if(parseMiniJson.parseEventResponse(response)){
            	imm.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
            	mAdapter.notifyDataSetChanged();
            	mProgressBar.setVisibility(View.GONE);
            	mAdapter.addBinders(true);
            	mRecyclerView.setVisibility(View.VISIBLE);
            }else{
                    Log.d(TAG,"JSON exception while parsing response from food search api");
                    mProgressBar.setVisibility(View.GONE);
                    noMatchesFoundLayout.setVisibility(View.VISIBLE);
                    HashMap<String, String> details = new HashMap();
                    details.put("CATEGORY", tabsList[currentPosition].getName());
                    Localytics.tagEvent("No Matches", details);
            }
    }
    /**
     * Same flow as the food parser, using the movie parser. Its cards are the MovieCard instances
     * the card click handler casts to.
     */
    private void parseMovieResponse(String response){
            if(parseMiniJson.parseMovieResponse(response)){
            	imm.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
            	mAdapter.notifyDataSetChanged();
            	mProgressBar.setVisibility(View.GONE);
            	mAdapter.addBinders(true);
            	mRecyclerView.setVisibility(View.VISIBLE);
            }else{
                    Log.d(TAG,"JSON exception while parsing response from food search api");
                    mProgressBar.setVisibility(View.GONE);
                    noMatchesFoundLayout.setVisibility(View.VISIBLE);
                    HashMap<String, String> details = new HashMap();
                    details.put("CATEGORY", tabsList[currentPosition].getName());
                    Localytics.tagEvent("No Matches", details);
            }
    }
    /**
     * Stopping cancels every pending request with the shared tag, so results that would arrive
     * while the screen is hidden are dropped. A cancelled tag fetch calls neither callback, which
     * leaves the storage flags as they were.
     */
    @Override
    protected void onStop(){
    	super.onStop();
    	if (mRequestQueue != null) {
    		mRequestQueue.cancelAll(TAG);
    	}
    }

    /**
     * Replaces the stored intent so later getIntent calls see the newest one; nothing on screen
     * changes.
     */
    @Override
    public void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        setIntent(intent);
    }
}
