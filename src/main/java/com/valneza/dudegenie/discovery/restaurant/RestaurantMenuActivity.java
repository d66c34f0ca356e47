/*
 * Shows one of two lists full-screen, chosen by the launching Intent. A "menu" extra of parcelled
 * menu items is sorted by category and shown with RestaurantMenuAdapter. A "url" extra switches to
 * a nearby mode: cards are fetched over Volley, parsed by DataTypes and shown with
 * CardEnumMapAdapter, and a tap opens PlacesDetailActivity. onCreate must find the views before
 * getExtras, which uses rootLayout and progress. getExtras must then run before initRecyclerView,
 * which branches on loadUrl and reads menuItems, cardsList and type.
 */
package com.valneza.dudegenie.discovery.restaurant;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.valneza.dudegenie.R;
import com.valneza.dudegenie.app.AppController;
import com.valneza.dudegenie.cards.Card;
import com.valneza.dudegenie.cards.adapter.types.CardEnumMapAdapter;
import com.valneza.dudegenie.cards.util.ParseMiniCardJSON;
import com.valneza.dudegenie.chat.ChatActivity;
import com.valneza.dudegenie.discovery.DataTypes;
import com.valneza.dudegenie.util.RecyclerItemClickListener;
import com.localytics.android.Localytics;
import com.melnykov.fab.FloatingActionButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Activity class to handle restaurant menu
 *
 */
public class RestaurantMenuActivity extends AppCompatActivity {
    private static final String TAG = RestaurantMenuActivity.class.getSimpleName();

    private Context mContext;

    private RecyclerView mRecyclerView;

    private RecyclerView.Adapter mAdapter;

    private RecyclerView.LayoutManager mLayoutManager;

    private ArrayList<RestaurantMenuItem> menuItems;

    private ArrayList<Card> cardsList;
    /**
     * Set only by getExtras when the Intent carries "url"; initRecyclerView reads it to pick the
     * adapter and to decide whether to fetch anything.
     */
    @SuppressWarnings("FieldCanBeLocal") private boolean loadUrl = false;
    private String url;
    private DataTypes type;
    @SuppressWarnings("FieldCanBeLocal") private String lat = "";
    @SuppressWarnings("FieldCanBeLocal") private String lng = "";
    /**
     * Filled only from the "url" Intent, so in menu mode it stays empty and the chat event from
     * the floating button is tagged with an empty ID.
     */
    private String id = "";
    private ParseMiniCardJSON parseMiniJson;
    private RequestQueue mRequestQueue;
    /**
     * Starts true, and the shown code sets it only back to true in the Volley callbacks; onResume
     * refetches only while it is false.
     */
    private boolean isQueryFinished = true;

    private ProgressBar progress;

    LinearLayout rootLayout;
    FloatingActionButton fab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.restaurant_menu);
        mContext = this;

        // Hides the status bar for this window, so the toolbar sits at the top of the screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                             WindowManager.LayoutParams.FLAG_FULLSCREEN);

        rootLayout = (LinearLayout) findViewById(R.id.menu_nearby_root);
        progress = (ProgressBar) findViewById(R.id.restaurant_menu_progress);
        fab = (FloatingActionButton) findViewById(R.id.fab_detail_restaurant_menu);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, String> details = new HashMap<>();
                details.put("ID", id);
                Localytics.tagEvent("Chat Enter", details);
                Intent intent = new Intent(RestaurantMenuActivity.this, ChatActivity.class);
                startActivity(intent);
            }
        });

        getExtras(getIntent());

        initRecyclerView();
    }

    public void getExtras(Intent intent) {
        // "menu" is checked first, so an Intent carrying both extras is shown as a plain menu and
        // no request is made.
        if (intent.hasExtra("menu")) {
            // Clearing the background resource before setting white replaces whatever drawable the
            // layout gave the root; the spinner is hidden because the menu data is already
            // complete.
            rootLayout.setBackgroundResource(0);
            rootLayout.setBackgroundColor(getResources().getColor(android.R.color.white));
            progress.setVisibility(View.GONE);

            menuItems = new ArrayList<>();
            menuItems = getIntent().getParcelableArrayListExtra("menu");

            // Sort the menuItems according to category
            Collections.sort(menuItems, RestaurantMenuItem.MenuComparator);

            initToolBar("Menu");
        } else if (intent.hasExtra("url")) {
            cardsList = new ArrayList<>();

            loadUrl = true;
            url = intent.getStringExtra("url");
            // The "type" extra is an index into DataTypes.values(); a missing extra gives 0, the
            // first constant, and an index outside the enum throws ArrayIndexOutOfBoundsException.
            int position = intent.getIntExtra("type", 0);
            type = DataTypes.values()[position];
            lat = intent.getStringExtra("lat");
            lng = intent.getStringExtra("lng");
            id = intent.getStringExtra("id");

            // The parser gets the same cardsList instance that initRecyclerView later hands to
            // CardEnumMapAdapter, so the parser and the adapter work on one shared list.
            parseMiniJson = new ParseMiniCardJSON(cardsList);
            parseMiniJson.setId(id);
            initToolBar("Nearby");
        }
    }

    private void initToolBar(String title) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.restaurant_menu_toolbar);
        setSupportActionBar(toolbar);

        // Turns on the up arrow, which onOptionsItemSelected treats as a back press; the built-in
        // title is hidden so the text shows in the toolbar's own TextView instead.
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((TextView) findViewById(R.id.toolbar_title)).setText(title);
    }

    private void initRecyclerView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.restaurant_menu_list);
        mRecyclerView.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // In menu mode the list is shown at once; in url mode it stays as the layout set it until
        // a parse succeeds.
        if (!loadUrl) {
            mAdapter = new RestaurantMenuAdapter(menuItems, mContext);
            mRecyclerView.setAdapter(mAdapter);
            mRecyclerView.setVisibility(View.VISIBLE);
        } else {
            mAdapter = new CardEnumMapAdapter(cardsList, mContext);
            mRecyclerView.setAdapter(mAdapter);

            getNearBy();

            // Row taps are wired only in url mode; the tapped card's title and id go to the detail
            // screen with "near_by" true and the position of the current type.
            mRecyclerView.addOnItemTouchListener(
                    new RecyclerItemClickListener(mContext,
                                                  new RecyclerItemClickListener.OnItemClickListener() {
                                                      @Override
                                                      public void onItemClick(View view, int position) {
                                                          Card card = cardsList.get(position);
                                                          String id = card.getId();

                                                          Intent intent = new Intent();
                                                          intent.setClass(mContext, PlacesDetailActivity.class);
                                                          intent.putExtra("name", card.getTitle());
                                                          intent.putExtra("near_by", true);
                                                          intent.putExtra("dg_id", id);
                                                          intent.putExtra("type", type.getPosition());
                                                          mContext.startActivity(intent);
                                                      }
                                                  }
                    ));

        }
        // Ties the floating button to the list's scrolling; this needs fab to have been found in
        // onCreate before initRecyclerView runs.
        fab.attachToRecyclerView(mRecyclerView);
    }

    /* Nearby places */
    private void getNearBy() {
        if (mRequestQueue == null)
            mRequestQueue = AppController.getInstance().getRequestQueue();

        // getNearByAPI() serves as a format template whose first two placeholders receive the
        // URL-encoded latitude and longitude, in that order.
        String queryUrl = String.format(type.getNearByAPI(), Uri.encode(lat), Uri.encode(lng));
        Log.d(TAG, "nearby query url : " + queryUrl);

        StringRequest request = new StringRequest(
                Request.Method.GET, queryUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        isQueryFinished = true;
                        // The parser is chosen by the type from the Intent; any other DataTypes
                        // constant falls to default, so the progress bar keeps showing and the
                        // list is not revealed.
                        switch (type) {
                            case FOOD:
                                parseFoodResponse(s);
                                break;
                            case PLACES:
                                parsePlacesResponse(s);
                                break;
                            case EVENTS:
                                parseEventResponse(s);
                                break;
                            default:
                                break;
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        isQueryFinished = true;
                        // Errors are only logged, so the spinner stays up and the list is not
                        // shown.
                        Log.d(TAG, "Error while getting nearby " + type.getName() + " search; " + volleyError.getMessage());
                    }
                })
        {
            @Override
            public Priority getPriority() {
                // HIGH priority lets Volley dispatch this request ahead of NORMAL and LOW requests
                // waiting in the shared queue.
                return Priority.HIGH;
            }
        };

        // Caching lets Volley answer a repeated identical URL from its cache; the tag is the key
        // that onDestroy cancels by.
        request.setShouldCache(true);
        request.setTag(TAG);
        mRequestQueue.add(request);
    }

    /**
     * On success the adapter is told the shared list changed, the spinner is hidden, binders are
     * added and the list is shown. On failure only the spinner is hidden, which leaves a blank
     * screen. The places and event methods below follow the same steps with their own parser call.
     */
    private void parseFoodResponse(String response) {
        boolean success = parseMiniJson.parseFoodResponse(response);
        if(success) {
            mAdapter.notifyDataSetChanged();
            progress.setVisibility(View.GONE);
            ((CardEnumMapAdapter) mAdapter).addBinders(true);
            mRecyclerView.setVisibility(View.VISIBLE);
        } else {
            progress.setVisibility(View.GONE);
        }
    }

    private void parsePlacesResponse(String response) {
        boolean result = parseMiniJson.parsePlacesResponse(response);
        if (result) {
            mAdapter.notifyDataSetChanged();
            progress.setVisibility(View.GONE);
            ((CardEnumMapAdapter) mAdapter).addBinders(true);
            mRecyclerView.setVisibility(View.VISIBLE);
        } else {
            Log.d(TAG, "JSON exception while parsing response from food search api");
            progress.setVisibility(View.GONE);
        }
    }

    private void parseEventResponse(String response) {
        boolean result = parseMiniJson.parseEventResponse(response);
        if (result) {
            mAdapter.notifyDataSetChanged();
            progress.setVisibility(View.GONE);
            ((CardEnumMapAdapter) mAdapter).addBinders(true);
            mRecyclerView.setVisibility(View.VISIBLE);
        } else {
            Log.d(TAG, "JSON exception while parsing response from food search api");
            progress.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts a new request only while the last one is marked unfinished.
        if (!isQueryFinished)
            getNearBy();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A nearby answer that arrives after the screen is gone has no views left to fill.
        if (mRequestQueue != null)
            mRequestQueue.cancelAll(TAG);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        switch (item.getItemId()) {
            // android.R.id.home is the up arrow enabled in initToolBar; it acts like the back key,
            // which by default finishes this screen.
            case android.R.id.home: {
                onBackPressed();
                ret = true;
            } break;
            default: {
                ret = super.onOptionsItemSelected(item);
            }
        }

        return ret;
    }
}
