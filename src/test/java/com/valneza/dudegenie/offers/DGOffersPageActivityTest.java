/*
 * Checks the offers feed screen, the details screen it opens, and OffersAdapter's image handling
 * under Robolectric. The feed test waits for the coupon list and reads its rows. It then taps rows
 * with synthetic touch events sent through the RecyclerView and builds a second activity from the
 * intent the tap started. The failure test makes HTTPS fail JVM-wide with a TLS context that has
 * no trust managers, then restores the old factory. The adapter test binds one view holder to two
 * offers in turn, so two image loads race for the same row.
 */
package com.valneza.dudegenie.offers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valneza.dudegenie.R;
import com.valneza.dudegenie.TestSupport;
import com.valneza.dudegenie.cards.miscellaneous.OffersAndPromotionItem;
import com.valneza.dudegenie.widget.ExpandableTextView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DGOffersPageActivityTest {

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** A single tap on a row, well after any earlier tap (not to be a double tap). */
    private static void tap(RecyclerView list, View row) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down and up at the same point, 20 ms apart, make one short tap at the row's vertical
        // middle, delivered through the list so its own touch handling sees it.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, y, 0));
    }

    @Test
    public void feedListsTheValidCouponsAndATapShowsItsDetails() {
        DGOffersPageActivity page = Robolectric.buildActivity(DGOffersPageActivity.class).setup().get();
        RecyclerView list = page.findViewById(R.id.restaurant_menu_list);
        TestSupport.waitUntil("the coupons", () -> list.getVisibility() == View.VISIBLE);
        // The list's first item holds a layout whose first child contains one row per coupon, so
        // the rows are reached two levels down.
        ViewGroup rows = (ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(0);
        assertEquals(4, rows.getChildCount()); // the three valid coupons and the closing empty row
        for (int i = 0; i < 3; i++) {
            // Each of the three rows must show its coupon in this order.
            assertEquals(List.of("GENIE100", "MOVIE50", "CLEAN20").get(i), text(rows.getChildAt(i), R.id.offers_coupon_code));
        }

        // Tapping the empty closing row must start nothing; tapping the second row opens MOVIE50's
        // details, with its fields as string extras.
        tap(list, rows.getChildAt(3));
        assertNull(shadowOf(page).getNextStartedActivity());
        tap(list, rows.getChildAt(1));
        Intent offer = shadowOf(page).getNextStartedActivity();
        assertEquals(OfferDetailsActivity.class.getName(), offer.getComponent().getClassName());
        assertEquals(List.of("MOVIE50", "Movie tickets", "50", "200"), List.of(offer.getStringExtra("code"),
                offer.getStringExtra("category"), offer.getStringExtra("maxdiscount"), offer.getStringExtra("minorder")));

        // Builds the details screen from the very intent the tap started, so its extras alone must
        // be enough to show the offer.
        OfferDetailsActivity details = Robolectric.buildActivity(OfferDetailsActivity.class, offer).setup().get();
        RecyclerView cards = details.findViewById(R.id.details_scrollview);
        TestSupport.waitUntil("the offer's cards", () -> cards.findViewById(R.id.offers_coupon_code) != null);
        assertEquals("MOVIE50", text(cards, R.id.offers_coupon_code));
        // The heading sits in the about_business view, while the terms text is read from the
        // ExpandableTextView's inner text view.
        assertEquals("Terms & Conditions", text(cards, R.id.about_business));
        assertEquals("Valid on two or more tickets booked through the Genie.",
                ((ExpandableTextView) cards.findViewById(R.id.expand_text_view)).getTextView().getText().toString());
    }

    /** With no network the page says nothing was found; back on it, the feed is fetched again. */
    @Test
    public void failedFeedShowsNothingFoundAndIsFetchedAgainOnReturn() throws Exception {
        ActivityController<DGOffersPageActivity> page = Robolectric.buildActivity(DGOffersPageActivity.class);
        SSLSocketFactory network = HttpsURLConnection.getDefaultSSLSocketFactory();
        // A TLS context initialised with an empty trust manager array becomes the default for
        // every HttpsURLConnection, so the feed request made during setup() fails.
        SSLContext none = SSLContext.getInstance("TLS");
        none.init(null, new TrustManager[0], null);
        HttpsURLConnection.setDefaultSSLSocketFactory(none.getSocketFactory());
        try {
            page.setup();
            TestSupport.waitUntil("the failed feed", () -> page.get().findViewById(R.id.no_matches_layout).getVisibility() == View.VISIBLE);
        } finally {
            // Restored even if the wait fails, so the refetch below and later tests have the
            // network back.
            HttpsURLConnection.setDefaultSSLSocketFactory(network);
        }
        // After the failure the spinner is hidden and only the nothing-found layout shows.
        assertEquals(View.GONE, page.get().findViewById(R.id.restaurant_menu_progress).getVisibility());
        // Stopping and resuming without recreating brings the page back with the network restored,
        // so the coupon list must appear and the other two views must hide.
        page.pause().stop().start().resume();
        TestSupport.waitUntil("the coupons", () -> page.get().findViewById(R.id.restaurant_menu_list).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, page.get().findViewById(R.id.no_matches_layout).getVisibility());
        assertEquals(View.GONE, page.get().findViewById(R.id.restaurant_menu_progress).getVisibility());
    }

    /** A row reused for another offer while its image still loads keeps the other offer's image. */
    @Test
    public void reusedRowKeepsItsNewOffersImage() {
        ArrayList<OffersAndPromotionItem> offers = new ArrayList<>();
        for (String code : new String[]{"LATE", "SHOWN"}) {
            offers.add(new OffersAndPromotionItem(code, "http://search-api.example/img/offer-" + code + ".png", "", "", true));
        }
        OffersAdapter adapter = new OffersAdapter(offers, RuntimeEnvironment.getApplication());
        // The FrameLayout serves only as the parent the holder is inflated against; the
        // placeholder drawable is kept to tell when a real image has replaced it.
        OffersAdapter.OffersViewHolder row = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        Drawable placeholder = row.image.getDrawable();
        adapter.onBindViewHolder(row, 1);
        TestSupport.waitUntil("the shown offer's image", () -> row.image.getDrawable() != placeholder);
        Drawable shown = row.image.getDrawable();

        // Rebinding to LATE and straight back to SHOWN starts LATE's image load while the row ends
        // up on SHOWN.
        adapter.onBindViewHolder(row, 0);
        adapter.onBindViewHolder(row, 1);
        // The late image, loaded once more for another view, arrives after the row's own load ends.
        ImageView other = new ImageView(RuntimeEnvironment.getApplication());
        ImageLoader.getInstance().displayImage(offers.get(0).imageUrl, other);
        TestSupport.waitUntil("the late offer's image", () -> other.getDrawable() != null);
        // The row must still hold the very Bitmap it showed for SHOWN; LATE's image landing in the
        // row would be a different bitmap.
        assertSame(((BitmapDrawable) shown).getBitmap(), ((BitmapDrawable) row.image.getDrawable()).getBitmap());
    }
}
