/*
 * Robolectric tests for the discovery detail screens, run against a local test server that is
 * started once for the class. Each test builds a detail activity from the extras the landing
 * sends, waits until its adapter exists, then checks the visible texts and the intents that its
 * menu items, buttons and list rows start. The helpers keep no state. open builds a page and waits
 * for it, shown and text search the view tree, tap fakes a finger on a list row, and next pops the
 * next started activity and checks its class. Follow-up screens are never launched for real, so a
 * test that needs one builds it by hand from the captured intent.
 */
package com.valneza.dudegenie.discovery;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valneza.dudegenie.R;
import com.valneza.dudegenie.TestSupport;
import com.valneza.dudegenie.cards.CardType;
import com.valneza.dudegenie.chat.ChatActivity;
import com.valneza.dudegenie.discovery.businesses.UpdatesWebViewActivity;
import com.valneza.dudegenie.discovery.movies.MoviesDetailActivity;
import com.valneza.dudegenie.discovery.restaurant.PlacesDetailActivity;
import com.valneza.dudegenie.discovery.restaurant.RestaurantMenuActivity;
import com.valneza.dudegenie.landing.LandingPageActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DetailPagesTest {

    @BeforeClass
    public static void server() {
        // Every test below waits for answers from this server, so it has to be running before any
        // page is built.
        TestSupport.startServer();
    }

    /** Opens a detail page as the landing does and waits for its cards. */
    private static <T extends PlacesDetailActivity> T open(Class<T> page, Intent extras, String id, DataTypes type) {
        // The caller's intent is changed in place: dg_id, the category position as type, and the
        // id again as name are added to whatever extras it already holds.
        T activity = Robolectric.buildActivity(page, extras.putExtra("dg_id", id).putExtra("type", type.getPosition())
                .putExtra("name", id)).setup().get();
        // waitUntil polls until the condition holds, so returning here means the page has its
        // cards and their text can be searched.
        TestSupport.waitUntil("the cards", () -> activity.mAdapter != null);
        return activity;
    }

    /**
     * near_by reaches the page only as an extra; the nearby and related tests below check that it
     * is passed on to the pages they open.
     */
    private static PlacesDetailActivity open(String id, DataTypes type, boolean nearBy) {
        return open(PlacesDetailActivity.class, new Intent().putExtra("near_by", nearBy), id, type);
    }

    /**
     * Walks the tree depth-first in child order, so the list it returns keeps on-screen order. The
     * loop condition checks visibility, so a hidden group hides its whole subtree. Every visible
     * view with the id must be a TextView, or the cast throws.
     */
    private static List<String> shown(View root, int id, List<String> found) {
        if (root.getVisibility() == View.VISIBLE && root.getId() == id) {
            found.add(((TextView) root).getText().toString());
        }
        for (int i = 0; root.getVisibility() == View.VISIBLE && root instanceof ViewGroup
                && i < ((ViewGroup) root).getChildCount(); i++) {
            shown(((ViewGroup) root).getChildAt(i), id, found);
        }
        return found;
    }

    /**
     * Searches the whole window, toolbar included. The tests treat a null result as text that is
     * not shown.
     */
    private static TextView text(Activity activity, String text) {
        return TestSupport.text(activity.getWindow().getDecorView(), text);
    }

    /** A finger tap on a list row, as RecyclerItemClickListener sees it. */
    private static void tap(View list, View row) {
        // Both positions are in window coordinates, so their difference is the row's offset inside
        // the list.
        int[] at = new int[2];
        int[] rowAt = new int[2];
        list.getLocationInWindow(at);
        row.getLocationInWindow(rowAt);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // One pixel is added so the point falls inside the row rather than on its corner. For
            // example, with the list at y=100 and the row at y=340, the event lands at y=241. Down
            // and up at the same point make a tap with no movement.
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, rowAt[0] - at[0] + 1, rowAt[1] - at[1] + 1, 0));
        }
    }

    /**
     * getNextStartedActivity removes the intent from the queue, so each call sees the following
     * start. If nothing was started, the call on a null intent fails the test right here.
     */
    private static Intent next(Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void restaurantPageShowsCardsCoverMenuActionsAndChat() {
        PlacesDetailActivity page = open("DG_FD_000001", DataTypes.FOOD, true);
        for (String shown : new String[]{"Spice Route Kitchen", "Karthik", "GENIE100", "Nearby"}) {
            assertNotNull(shown, text(page, shown));
        }
        ImageView cover = (ImageView) page.findViewById(R.id.cover_image_view);
        // The picture loads after the cards, so the test waits for a real bitmap at least 200
        // pixels wide.
        TestSupport.waitUntil("the cover picture", () -> cover.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth() >= 200);

        // Each menu action is followed at once by reading its intent, so every assertion reads the
        // start that this action caused.
        shadowOf(page).clickMenuItem(R.id.website_place);
        assertEquals("http://www.spiceroute.example",
                next(page, UpdatesWebViewActivity.class).getStringExtra("updatesurl"));
        shadowOf(page).clickMenuItem(R.id.email_business);
        assertEquals("mailto:hello@spiceroute.example", shadowOf(page).getNextStartedActivity().getDataString());
        shadowOf(page).clickMenuItem(R.id.call_place);
        assertEquals("tel:080 4100 1001", shadowOf(page).getNextStartedActivity().getDataString());
        page.findViewById(R.id.fab_detail_restaurant).performClick();
        next(page, ChatActivity.class);
        // Home starts the landing and also finishes this page.
        shadowOf(page).clickMenuItem(R.id.home_icon);
        next(page, LandingPageActivity.class);
        assertTrue(page.isFinishing());
    }

    @Test
    public void eachCategoryShowsItsDetailsAnUnknownIdTheErrorAndNoIdCloses() {
        assertNotNull(text(open("DG_PL_000001", DataTypes.PLACES, true), "Cubbon Park"));
        assertNotNull(text(open("DG_EV_000001", DataTypes.EVENTS, true), "The Open Lawn, Indiranagar"));

        // The id is unknown to the server, so the error toast appears instead of cards. No name
        // extra is given here.
        Robolectric.buildActivity(PlacesDetailActivity.class, new Intent().putExtra("dg_id", "DG_FD_999999")
                .putExtra("type", DataTypes.FOOD.getPosition())).setup();
        TestSupport.waitUntil("the error toast", () -> ShadowToast.getLatestToast() != null);
        assertEquals("OoPs!!! Network Error!!!", ShadowToast.getTextOfLatestToast());

        // Without dg_id the page finishes during setup.
        assertTrue(Robolectric.buildActivity(PlacesDetailActivity.class, new Intent().putExtra("type",
                DataTypes.FOOD.getPosition())).setup().get().isFinishing());
    }

    @Test
    public void deepLinksOpenTheirDetailPages() {
        // Only the deep-link URI carries the id here; no dg_id or type extras are set.
        PlacesDetailActivity place = Robolectric.buildActivity(PlacesDetailActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://places.example/places/DG_PL_000001"))).setup().get();
        TestSupport.waitUntil("the place", () -> text(place, "Cubbon Park") != null);
        MoviesDetailActivity movie = Robolectric.buildActivity(MoviesDetailActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://places.example/movie/DG_MV_000002"))).setup().get();
        TestSupport.waitUntil("the movie", () -> text(movie, "Anil Gupta") != null);
    }

    @Test
    public void moviePageShowsCrewAndRelatedMovies() {
        // With genre, language and year given, the page also loads a Related Pages section.
        MoviesDetailActivity page = open(MoviesDetailActivity.class, new Intent().putExtra("genre", "Comedy")
                .putExtra("lang", "Hindi").putExtra("year", "2015"), "DG_MV_000002", DataTypes.MOVIES);
        assertNotNull(text(page, "Anil Gupta"));
        TestSupport.waitUntil("the related movies", () -> text(page, "Wedding Season") != null);
        assertNotNull(text(page, "Related Pages"));

        // Opened without those extras, the same movie shows its crew but no Related Pages section.
        MoviesDetailActivity fromSuggestion = open(MoviesDetailActivity.class, new Intent(), "DG_MV_000002", DataTypes.MOVIES);
        assertNotNull(text(fromSuggestion, "Anil Gupta"));
        assertNull(text(fromSuggestion, "Related Pages"));
    }

    @Test
    public void menuCardOpensTheWholeMenuByCategory() {
        PlacesDetailActivity page = open("DG_FD_000001", DataTypes.FOOD, true);
        TestSupport.click(text(page, "Chicken Biryani"));
        // The menu screen is built from the intent the restaurant page started, so it gets exactly
        // the extras that were sent.
        RestaurantMenuActivity menu = Robolectric.buildActivity(RestaurantMenuActivity.class,
                next(page, RestaurantMenuActivity.class)).setup().get();
        // Categories are expected sorted by name, with each one shown once.
        assertEquals(Arrays.asList("Breads", "Desserts", "Main Course"),
                shown(menu.getWindow().getDecorView(), R.id.food_category_text, new ArrayList<String>()));
    }

    @Test
    public void nearbyListsOtherPlacesByDistanceAndOpensThem() {
        PlacesDetailActivity page = open("DG_PL_000001", DataTypes.PLACES, true);
        TestSupport.click(text(page, "Nearby"));
        RestaurantMenuActivity nearby = Robolectric.buildActivity(RestaurantMenuActivity.class,
                next(page, RestaurantMenuActivity.class)).setup().get();
        TestSupport.waitUntil("the nearby places", () -> text(nearby, "Government Museum") != null);
        View list = nearby.findViewById(R.id.restaurant_menu_list);
        // The expected order is the order by distance that the nearby list is meant to show.
        assertEquals(Arrays.asList("Government Museum", "Ulsoor Lake", "Bull Temple"),
                shown(list, R.id.event_name, new ArrayList<String>()));
        tap(list, text(nearby, "Government Museum"));
        Intent detail = next(nearby, PlacesDetailActivity.class);
        assertEquals("DG_PL_000002", detail.getStringExtra("dg_id"));
        assertEquals(DataTypes.PLACES.getPosition(), detail.getIntExtra("type", -1));
        // A place opened from the nearby list keeps the near_by flag.
        assertTrue(detail.getBooleanExtra("near_by", false));
    }

    @Test
    public void relatedPageOpensItsOwnDetailPage() {
        PlacesDetailActivity page = open("DG_FD_000001", DataTypes.FOOD, true);
        // Bound again, as after a refresh, the row still opens one page per tap.
        page.mAdapter.notifyItemChanged(page.cards.indexOf(page.cards.stream()
                .filter(card -> card.cardType == CardType.RELATED_PAGES).findFirst().get()));
        // Runs the pending rebind before the tap, so the tap reaches the rebound row.
        shadowOf(Looper.getMainLooper()).idle();
        tap(page.findViewById(R.id.related_pages_recycler_view), text(page, "Filter Coffee House"));
        Intent detail = next(page, PlacesDetailActivity.class);
        // An empty queue after the first start proves that one tap opened exactly one page.
        assertNull(shadowOf(page).getNextStartedActivity());
        assertEquals("DG_FD_000003", detail.getStringExtra("dg_id"));
        assertEquals(DataTypes.FOOD.getPosition(), detail.getIntExtra("type", -1));
        // A related page is opened with near_by false.
        assertFalse(detail.getBooleanExtra("near_by", true));
    }

    @Test
    public void businessUpdatesOpenInTheWebView() {
        // A business page is opened with near_by false, unlike the other categories.
        PlacesDetailActivity page = open("DG_BS_000001", DataTypes.BUSINESS, false);
        assertNotNull(text(page, "Fresh Fold Laundry"));
        page.findViewById(R.id.view_more_text).performClick();
        // The updates URL is built from the business's own dg_id.
        assertEquals("https://search-api.example/business/updates/?dg_id=DG_BS_000001",
                next(page, UpdatesWebViewActivity.class).getStringExtra("updatesurl"));
    }
}
