/*
 * Robolectric tests of the landing screen against a local test server. Before each test, signedIn
 * writes the stored state of a verified, signed-in user whose tags are already fetched, and turns
 * location on; a test may change that state before calling start, which builds the activity. The
 * helpers read the screen: visible texts, suggestion rows, the background, the tab strip and the
 * result items. Others act on it: opening a category's search, typing, tapping a result, pressing
 * a dialog's OK. The tests walk all five categories by tab position, which is also the type extra
 * sent to detail pages. The last test calls the search answer parsers directly, without any
 * screen.
 */
package com.valneza.dudegenie.landing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valneza.dudegenie.R;
import com.valneza.dudegenie.TestSupport;
import com.valneza.dudegenie.auth.SessionManager;
import com.valneza.dudegenie.auth.UserInfoStorage;
import com.valneza.dudegenie.cards.Card;
import com.valneza.dudegenie.cards.types.MovieCard;
import com.valneza.dudegenie.cards.types.PlacesCard;
import com.valneza.dudegenie.cards.types.RestaurantCard;
import com.valneza.dudegenie.cards.util.ParseMiniCardJSON;
import com.valneza.dudegenie.chat.ChatActivity;
import com.valneza.dudegenie.discovery.DataTypes;
import com.valneza.dudegenie.discovery.movies.MoviesDetailActivity;
import com.valneza.dudegenie.discovery.restaurant.PlacesDetailActivity;
import com.valneza.dudegenie.main.AppInfoStorage;
import com.valneza.dudegenie.offers.DGOffersPageActivity;
import com.valneza.dudegenie.profile.ProfilePageActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LandingPageActivityTest {

    /** The meta answer the splash stores (tags keyed by 1-based category position). */
    private static final String TAGS = "{\"success\":true,\"tags\":{\"1\":[\"Pizza\"],\"2\":[\"Drama\"],"
            + "\"3\":[\"Music\"],\"4\":[\"Park\",\"Lake\"],\"5\":[\"Laundry\"]}}";

    /**
     * Set only by start, so each test must call start before using the view helpers.
     */
    private LandingPageActivity activity;

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    /** The state a signed-in, verified user has after the splash fetched the tags. */
    @Before
    public void signedIn() {
        Context context = RuntimeEnvironment.getApplication();
        SessionManager session = new SessionManager(context);
        // A Google login with a verified phone; with this state the landing opens directly,
        // without any sign-in step.
        session.createLoginSession("Asha Rao", "1001", "female", "asha@mail.example", "", "token", "google");
        session.setGenieId("DGC000001");
        UserInfoStorage user = new UserInfoStorage(context);
        user.setUserPhone("9876543210");
        user.setUserVerified(true);
        AppInfoStorage info = new AppInfoStorage(context);
        info.setTags(TAGS);
        // Tags count as fresh and the hard update as done, so the landing does not fetch the meta
        // again.
        info.setTagUpdateRequired(false);
        info.setHardUpdateSuccess(true);
        location(true);
    }

    private static void location(boolean on) {
        // The permission is granted so the activity may read the last known fix. Both providers
        // are switched together, so that "off" leaves no provider enabled.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(12.9716);
        here.setLongitude(77.5946);
        // Only the network provider gets a fix; the keyboard test clears it to simulate having no
        // fix at all.
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
    }

    private void start() {
        activity = Robolectric.buildActivity(LandingPageActivity.class).setup().get();
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    /** The non-empty texts the user sees in the view. */
    private static List<String> texts(View v, List<String> out) {
        // A hidden view hides its whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return out;
        }
        // A non-empty TextView is taken as a whole and its children are not visited. Any other
        // view adds nothing, and only groups are walked further.
        if (v instanceof TextView && ((TextView) v).length() > 0) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
        return out;
    }

    /** The suggestion rows' texts as the ListView draws them. */
    private List<String> rows() {
        ListView list = view(R.id.suggestionListView);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // With a null convertView, every row is built fresh, so rows that are off screen are
            // read too.
            texts(list.getAdapter().getView(i, null, list), out);
        }
        return out;
    }

    /** The background last set (Robolectric's ImageSwitcher always fills its second child). */
    private int background() {
        ImageView image = (ImageView) ((ImageSwitcher) view(R.id.BackGroundImage)).getChildAt(1);
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    private ViewGroup strip() {
        // The first child of the tab bar is the strip, which holds one view per tab; child index p
        // is category position p, from 0 (food) to 4 (business).
        return (ViewGroup) ((ViewGroup) view(R.id.pager_tabs)).getChildAt(0);
    }

    /** Back to the tabs, then a tap on the category's tab and on the search bar. */
    private void openSearch(int position) {
        activity.onBackPressed();
        // Selecting the tab before clicking the search bar makes the search and its suggestions
        // use that category.
        strip().getChildAt(position).performClick();
        view(R.id.search_edit_text).performClick();
    }

    private void type(String text, boolean submit) {
        EditText search = view(R.id.search_edit_text);
        search.setText(text);
        if (submit) {
            search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        }
        // The wait ends once the progress bar is gone, both after plain typing (suggestions) and
        // after a submit (search).
        TestSupport.waitUntil("the answer", () -> view(R.id.progress_bar_search_page).getVisibility() == View.GONE);
    }

    /** The item views of the stand-in RecyclerView (a ScrollView around a LinearLayout). */
    private static ViewGroup items(RecyclerView list) {
        // The ScrollView's first child is the LinearLayout, and its children are the item views.
        return (ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(0);
    }

    /** A single tap on an item, well after any earlier tap (not to be a double tap). */
    private static void tap(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View item = items(list).getChildAt(position);
        // The tap is placed in the vertical middle of the item, 10 pixels from the left edge. For
        // example, an item at top 0 with height 200 is tapped at y=100.
        float y = item.getTop() + item.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        // Up follows down 20 ms later at the same point, so the pair is read as a tap and not as a
        // drag or a long press.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, y, 0));
    }

    /** The next screen started: its class and the dg_id, type and near_by extras. */
    private List<Object> next() {
        Intent i = shadowOf(activity).getNextStartedActivity();
        // A missing type reads as -1 and a missing near_by as false, so absent extras show up
        // clearly in the compared list.
        return Arrays.asList(i.getComponent().getClassName(), i.getStringExtra("dg_id"), i.getIntExtra("type", -1),
                i.getBooleanExtra("near_by", false));
    }

    /** A tap on the shown dialog's positive button; returns the screen it starts. */
    private Intent pressOk() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The click's effects are run before the started screen is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void tabsSwitchBackgroundAndTagSuggestionsAndATagSearches() {
        start();
        // Food is the first tab, and its background shows before any tab is tapped.
        assertEquals(R.drawable.food_page_background, background());
        assertEquals(List.of("FOOD", "MOVIES", "EVENTS", "PLACES", "BUSINESS"), texts(strip(), new ArrayList<>()));
        // Index 3 is places; its tags are under key "4" in TAGS, which gives Park and Lake.
        strip().getChildAt(3).performClick();
        assertEquals(R.drawable.places_page_background, background());
        view(R.id.search_edit_text).performClick();
        ListView list = view(R.id.suggestionListView);
        assertEquals(List.of("Park", "Lake"), rows());
        Filter filter = ((Filterable) list.getAdapter()).getFilter();
        // Filtering runs off the main thread, so the rows are polled. "LAK" matching "Lake" shows
        // that the match ignores case.
        filter.filter("LAK");
        TestSupport.waitUntil("the narrowed rows", () -> rows().equals(List.of("Lake")));
        filter.filter("");
        TestSupport.waitUntil("all rows again", () -> rows().size() == 2);
        // Clicking row 1 searches for the tag Lake; the result shows name, tag and rating.
        list.performItemClick(null, 1, 1);
        RecyclerView results = view(R.id.search_result_recycler_view);
        TestSupport.waitUntil("the search results", () -> results.getVisibility() == View.VISIBLE);
        assertEquals(List.of("Ulsoor Lake", "Lake", "4.1"), texts(results, new ArrayList<>()));
    }

    @Test
    public void suggestionsPerCategoryShowSubtitlesOrNoMatches() {
        start();
        String[][] cases = {{"piz", "Napoli Pizza Co", "Italian, Pizza"}, {"signal", "Signal Lost", "Thriller"},
                {"jazz", "Sunday Jazz Evening", "Music"}, {"cubbon", "Cubbon Park", "Park"},
                {"fresh", "Fresh Fold Laundry", "Laundry"}};
        // p is both the tab position and the index into cases. Each suggestion row gives a name
        // followed by its subtitle.
        for (int p = 0; p < cases.length; p++) {
            openSearch(p);
            type(cases[p][0], false);
            assertEquals(List.of(cases[p][1], cases[p][2]), rows());
        }
        ListView list = view(R.id.suggestionListView);
        // Row 0 of the last category (business) opens its detail page with type 4 and near_by
        // false.
        list.performItemClick(null, 0, 0);
        assertEquals(List.of(PlacesDetailActivity.class.getName(), "DG_BS_000001", 4, false), next());
        // With no match, the no-matches layout replaces the list.
        type("xyzzy", false);
        assertEquals(View.VISIBLE, view(R.id.no_matches_found_layout).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void searchPerCategoryShowsCardsThatOpenTheirDetailPage() {
        start();
        String[][] cases = {{"biryani", "Spice Route Kitchen", "DG_FD_000001"}, {"monsoon", "The Long Monsoon", "DG_MV_000001"},
                {"comedy", "Stand-up Comedy Night", "DG_EV_000002"}, {"museum", "Government Museum", "DG_PL_000002"},
                {"laundry", "Fresh Fold Laundry", "DG_BS_000001"}};
        RecyclerView results = view(R.id.search_result_recycler_view);
        for (int p = 0; p < cases.length; p++) {
            openSearch(p);
            type(cases[p][0], true);
            assertEquals(View.VISIBLE, results.getVisibility());
            assertEquals(2, items(results).getChildCount()); // the card and the closing empty row
            assertTrue(texts(results, new ArrayList<>()).contains(cases[p][1]));
            tap(results, 0);
            // The intent is peeked at first, because next() removes it and the movie extras are
            // read from it afterwards.
            Intent detail = shadowOf(activity).peekNextStartedActivity();
            // The type extra equals p. near_by is true for every category except movies (p 1) and
            // business (p 4); only movies open MoviesDetailActivity.
            assertEquals(List.of((p == 1 ? MoviesDetailActivity.class : PlacesDetailActivity.class).getName(), cases[p][2],
                    p, p != 1 && p != 4), next());
            if (p == 1) {
                // Genre, language and year come from the movie's search result.
                assertEquals(List.of("Drama", "Hindi", "2015"), List.of(detail.getStringExtra("genre"),
                        detail.getStringExtra("lang"), detail.getStringExtra("year")));
            }
        }
        // Item 1 is the closing empty row; tapping it starts nothing.
        tap(results, 1);
        assertNull(shadowOf(activity).getNextStartedActivity());
        type("no such thing", true);
        assertEquals(View.VISIBLE, view(R.id.no_matches_found_layout).getVisibility());
        assertEquals(View.GONE, results.getVisibility());
    }

    @Test
    public void locationOffAsksToEnableGps() {
        // Location is switched off before start, so the landing sees no enabled provider when the
        // search bar is clicked.
        location(false);
        start();
        view(R.id.search_edit_text).performClick();
        assertEquals("Enable GPS", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // OK on the dialog opens the system location settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, pressOk().getAction());
    }

    /** Another keyboard action (no key event) does nothing; without a fix (0.0, 0.0) no search is sent. */
    @Test
    public void keyboardSearchWithoutAFixAsksToCheckGps() {
        LocationManager lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        // Providers stay on, but there is no last known fix.
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
        start();
        EditText search = view(R.id.search_edit_text);
        search.performClick();
        search.setText("biryani");
        // The GO action is ignored; only the SEARCH action tries to search, and with no fix it
        // shows the toast.
        search.onEditorAction(EditorInfo.IME_ACTION_GO);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("Couldn't fetch your location. Kindly check your GPS settings!!!", ShadowToast.getTextOfLatestToast());
    }

    /** After a failed fetch at the splash, the landing fetches the meta again and offers the update. */
    @Test
    public void failedTagFetchIsRetriedAndTheUpdateIsOffered() {
        Context context = RuntimeEnvironment.getApplication();
        AppInfoStorage info = new AppInfoStorage(context);
        // This state is what a failed fetch at the splash leaves behind: no tags, with a fetch and
        // a hard update still pending.
        info.setTags("");
        info.setTagUpdateRequired(true);
        info.setHardUpdateSuccess(false);
        // The installed version code is forced to 1; with it, the landing's meta answer leads to
        // the update dialog.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionCode = 1;
        start();
        // The flag clears only when the landing's retried fetch succeeds.
        TestSupport.waitUntil("the meta answer", () -> !info.isTagUpdateRequired());
        view(R.id.search_edit_text).performClick();
        // These food tags come from the fetched answer, because the stored tags were blanked.
        assertEquals(List.of("Biryani", "Pizza", "North Indian", "Cafe", "Desserts"), rows());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("Update APP", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals("market://details?id=com.valneza.dudegenie", pressOk().getDataString());
    }

    @Test
    public void headerButtonsOpenAboutProfileOffersAndChat() {
        start();
        view(R.id.dg_about_page).performClick();
        // The about button opens the app's own page with the reserved business id, type 4 and
        // near_by false.
        assertEquals(List.of(DGPageActivity.class.getName(), "DG_BS_000000", 4, false), next());
        view(R.id.user_profile_icon).performClick();
        assertEquals(ProfilePageActivity.class.getName(), next().get(0));
        view(R.id.offers_image_view).performClick();
        assertEquals(DGOffersPageActivity.class.getName(), next().get(0));
        view(R.id.fab).performClick();
        assertEquals(ChatActivity.class.getName(), next().get(0));
    }

    /** The search answers' parsers: id exclusion, missing fields, open times, failed and empty answers. */
    @Test
    public void miniCardParsersPerCategory() {
        // Each parser appends to this shared list, so every check removes its card and then
        // expects the list to be empty.
        ArrayList<Card> cards = new ArrayList<>();
        ParseMiniCardJSON parser = new ParseMiniCardJSON(cards);
        long now = System.currentTimeMillis() / 1000;
        // The JSON uses single quotes, which the lenient org.json tokenizer accepts. The second
        // restaurant has no dg_id, and no card is added for it.
        assertTrue(parser.parseFoodResponse("{'restaurants':[{'details':{'dg_id':'F1','cuisines':[{'name':'Punjabi'},"
                + "{'name':'Tandoor'}]},'matched_items':['Naan','Lassi']},{'details':{'name':'No id'}}]}"));
        RestaurantCard food = (RestaurantCard) cards.remove(0);
        // Cuisines are joined with a comma and a space, matched items get a label prefix, and a
        // missing rating becomes an empty string.
        assertEquals(List.of("Punjabi, Tandoor", "Matched Items : Naan, Lassi", "", DataTypes.FOOD, true),
                List.of(food.cuisine, food.matchedItems, food.resRating, food.dataType, cards.isEmpty()));
        parser.setId("p1");
        // Only P2 yields a card here. Its end time one hour ahead makes it open, and its null
        // category becomes an empty string.
        assertTrue(parser.parsePlacesResponse("{'success':true,'results':[{'id':'P1'},{'id':'P2','category':null,"
                + "'end_time':" + (now + 3600) + "}]}"));
        PlacesCard place = (PlacesCard) cards.remove(0);
        assertEquals(List.of("P2", "", true, DataTypes.PLACES, true),
                List.of(place.getId(), place.category, place.isOpen, place.dataType, cards.isEmpty()));
        // The rating and votes are read from the nested imdb object.
        assertTrue(parser.parseMovieResponse("{'result':[{'id':'M1','ratings':{'imdb':{'rating':'7.1','votes':'90'}}}]}"));
        MovieCard movie = (MovieCard) cards.remove(0);
        assertEquals(List.of("7.1", "90", DataTypes.MOVIES), List.of(movie.rating, movie.votes, movie.dataType));
        // A false success flag, an empty list and a body that is not JSON each make the parser
        // return false and add no card.
        assertFalse(parser.parseBusinessResponse("{'success':false,'msg':'No item'}"));
        assertFalse(parser.parseMovieResponse("{'success':true,'results':[]}"));
        assertFalse(parser.parseFoodResponse("{'restaurants':[]}"));
        assertFalse(parser.parseEventResponse("Not Found"));
        assertTrue(cards.isEmpty());
    }
}
