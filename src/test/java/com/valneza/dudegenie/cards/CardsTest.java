/*
 * Builds card lists from JSON detail responses with CardFactory and renders them through
 * CardEnumMapAdapter in a RecyclerView on a bare Activity. The tests check several things: which
 * entries the factory keeps or drops, which cards the adapter itself removes, and that every row
 * has a binder plus one trailing EMPTY row. They also check that a row bound again to a new card
 * or item shows only the new one, even when an older image load finishes afterwards. That last
 * test loads pictures from the local server through the shared Universal Image Loader instance, so
 * it starts the server and polls with waitUntil.
 */
package com.valneza.dudegenie.cards;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.valneza.dudegenie.R;
import com.valneza.dudegenie.TestSupport;
import com.valneza.dudegenie.cards.adapter.types.CardEnumMapAdapter;
import com.valneza.dudegenie.cards.miscellaneous.RelatedCardItem;
import com.valneza.dudegenie.cards.types.AboutCard;
import com.valneza.dudegenie.cards.types.CastCrewCard;
import com.valneza.dudegenie.cards.types.LocationCard;
import com.valneza.dudegenie.cards.types.MovieCard;
import com.valneza.dudegenie.cards.types.OffersAndPromotionCard;
import com.valneza.dudegenie.cards.types.PlacesCard;
import com.valneza.dudegenie.cards.types.RelatedPagesCard;
import com.valneza.dudegenie.cards.types.RestaurantCard;
import com.valneza.dudegenie.cards.types.ReviewCard;
import com.valneza.dudegenie.cards.types.ViewMoreCard;
import com.valneza.dudegenie.discovery.DataTypes;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class CardsTest {

    /**
     * The detail id DG_1 lets factoryDropsIncompleteEntries check that a related page whose id
     * differs only in case ('dg_1') is left out.
     */
    private static final String DETAILS = "'details':{'dg_id':'DG_1','cuisines':[],'address':'5th Cross'}";

    private static ArrayList<Card> cards(String type, String ordering, String cards) throws Exception {
        // The response is written with single quotes and every ' is swapped for ", so no value
        // passed here may contain an apostrophe. For example, cards("movies", "'details'", X)
        // parses {"type":"movies","ordering":["details"],"cards":{X}}. The assertions expect the
        // cards in the order of the ordering array.
        return new CardFactory(new JSONObject(("{'type':'" + type + "','ordering':[" + ordering + "],'cards':{"
                + cards + "}}").replace('\'', '"'))).getCards();
    }

    private static List<?> classes(List<Card> cards) {
        // Compares cards by their class only, so the assertions do not depend on how cards
        // implement equals.
        return cards.stream().map(Card::getClass).collect(Collectors.toList());
    }

    /** Every row has a binder; the one past the cards is EMPTY. */
    private static void assertRows(CardEnumMapAdapter adapter, int cards) {
        // The adapter has one item more than the cards it kept: 11 cards give 12 items, and the
        // last is EMPTY.
        assertEquals(cards + 1, adapter.getItemCount());
        for (int i = 0; i < adapter.getItemCount(); i++) {
            assertNotNull("binder of row " + i, adapter.getDataBinder(adapter.getItemViewType(i)));
        }
        assertEquals(CardType.EMPTY.ordinal(), adapter.getItemViewType(cards));
    }

    private static final String IMG = "http://upload-host.example/img/";

    private static PlacesCard place(boolean showOpen, String imageUrl) {
        // Only showOpen and the image URL vary between the place cards this test builds; every
        // other argument is fixed.
        return new PlacesCard("Lal Bagh", null, "", "", false, true, "", "", true, "DG_PL_9", showOpen, imageUrl);
    }

    /** The drawable resource an image view shows; -1 for a loaded picture. */
    private static int resource(View image) {
        // The shadow reports -1 when the drawable was not created from a resource, which is how a
        // loaded bitmap is told from a default icon.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    /** The cards in a list on a screen, as a detail page shows them. */
    private static RecyclerView show(ArrayList<Card> cards) {
        // A bare Activity is enough; the list is its only content.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new CardEnumMapAdapter(cards, activity));
        activity.setContentView(list);
        // Idling lets the RecyclerView lay out and bind its rows, so the text and id lookups below
        // find views.
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    @Test
    public void detailResponseIsRenderedByEachCardsBinder() throws Exception {
        // A package under the video app's name is installed so that the adapter keeps the video
        // card; adapterDropsVideoWithoutYouTubeAndNearbyWithoutLocation shows the card dropped
        // without it.
        PackageInfo youTube = new PackageInfo();
        youTube.packageName = "com.google.android.youtube";
        youTube.versionName = "10.18.55";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(youTube);
        ArrayList<Card> cards = cards("restaurant", "'details','location','menu','reviews','offers_promotions',"
                + "'related_pages','fb_updates','about','crew','video'", DETAILS + ",'location':['12.97','77.64'],"
                + "'menu':[{'name':'Garlic Naan','price':'60','category':'Breads','is_veg':true}],"
                + "'reviews':[{'name':'Nisha','comment':'Slow.'}],'offers_promotions':[{'offer_code':'GENIE100'}],"
                + "'related_pages':[{'name':'Napoli Pizza','dg_id':'DG_2'}],'fb_updates':'https://x.example/u',"
                + "'about':{'About':'A family kitchen.'},'crew':{'director':'Sameer Kapoor'},"
                + "'video':{'title':'Trailer','url':'https://www.youtube.com/watch?v=abc'}");
        // The ten ordering keys give ten cards, and this view-more card makes 11. It is kept
        // because a location card comes before it.
        cards.add(new ViewMoreCard(CardType.VIEW_MORE, true, "", "Nearby", DataTypes.FOOD, ViewMoreType.NEAR_BY, ""));

        RecyclerView list = show(cards);
        CardEnumMapAdapter adapter = (CardEnumMapAdapter) list.getAdapter();

        assertRows(adapter, 11);
        // The text of each card is searched over the whole list. The map and web-update cards show
        // no text, so they are found by view id instead.
        for (String text : new String[]{"5th Cross", "Garlic Naan", "Nisha", "GENIE100", "Napoli Pizza",
                "A family kitchen.", "Sameer Kapoor", "Trailer", "Nearby"}) {
            assertNotNull(text, TestSupport.text(list, text));
        }
        assertNotNull(list.findViewById(R.id.location_map));
        assertNotNull(list.findViewById(R.id.business_updates_webview));
    }

    @Test
    public void factoryDropsIncompleteEntries() throws Exception {
        // Reviews need both a name and a comment, so only the third one is kept. An offer needs an
        // offer_code, and the related page matching the detail id is dropped. An about map holding
        // the string 'null' leaves no about card at all, and more_actions is ordered but absent
        // from cards, so it adds nothing.
        ArrayList<Card> cards = cards("restaurant",
                "'details','reviews','offers_promotions','related_pages','about','more_actions'",
                DETAILS + ",'reviews':[{'name':'Nisha'},{'comment':'Nice'},{'name':'Ravi','comment':'Good'}],"
                + "'offers_promotions':[{'details':'no code'},{'offer_code':'MOVIE50'}],"
                + "'related_pages':[{'name':'Itself','dg_id':'dg_1'},{'name':'Other','dg_id':'DG_2'}],"
                + "'about':{'About':'Fine','Note':'null'}");
        assertEquals(Arrays.asList(RestaurantCard.class, ReviewCard.class, OffersAndPromotionCard.class,
                RelatedPagesCard.class), classes(cards));
        assertEquals("Ravi", ((ReviewCard) cards.get(1)).getReviewList().get(0).userName);
        assertEquals(1, ((OffersAndPromotionCard) cards.get(2)).getOffersList().size());
        assertEquals("DG_2", ((RelatedPagesCard) cards.get(3)).getItems().get(0).id);

        // A review with an empty comment and an about entry with an empty key both leave nothing,
        // so only the detail card remains.
        assertEquals(Arrays.asList(RestaurantCard.class), classes(cards("restaurant", "'details','reviews','about'",
                DETAILS + ",'reviews':[{'name':'Nisha','comment':''}],'about':{'':'Text'}")));
    }

    @Test
    public void adapterDropsVideoWithoutYouTubeAndNearbyWithoutLocation() throws Exception {
        ArrayList<Card> movie = cards("movies", "'details','video','crew'", "'details':{'id':'DG_MV_1'},"
                + "'video':{'url':'https://www.youtube.com/watch?v=abc'},'crew':{'director':'Anil'}");
        // No video package is installed in this test, so the adapter keeps 2 rows. The next line
        // shows that it removed the video card from the very list it was given.
        assertRows(new CardEnumMapAdapter(movie, RuntimeEnvironment.getApplication()), 2);
        assertEquals(Arrays.asList(MovieCard.class, CastCrewCard.class), classes(movie));

        ViewMoreCard nearBy = new ViewMoreCard(CardType.VIEW_MORE, true, "", "", DataTypes.FOOD, ViewMoreType.NEAR_BY, "");
        ArrayList<Card> noLocation = new ArrayList<Card>(Arrays.asList(new AboutCard("Text", "About"), nearBy));
        // Without a location card before it, the near-by card is dropped, so only the about card
        // counts.
        assertRows(new CardEnumMapAdapter(noLocation, RuntimeEnvironment.getApplication()), 1);
        ArrayList<Card> withLocation = new ArrayList<Card>(Arrays.asList(new LocationCard(12.5, 77.25), nearBy));
        // With a location card, the adapter keeps the near-by card and copies the coordinates into
        // it: 12.5 and 77.25 come back as "12.5,77.25".
        assertRows(new CardEnumMapAdapter(withLocation, RuntimeEnvironment.getApplication()), 2);
        assertEquals("12.5,77.25", nearBy.lat + "," + nearBy.lng);
    }

    /** A row bound again to another card or item, as when the list reuses it, shows only the new one. */
    @Test
    public void reboundRowsShowOnlyTheirNewCard() throws Exception {
        // The card images are fetched from upload-host.example, which must be reachable before the
        // rows bind.
        TestSupport.startServer();
        ArrayList<RelatedCardItem> items = new ArrayList<>(Arrays.asList(new RelatedCardItem("A", IMG + "cards_a.png", "DG_2", false)));
        ArrayList<Card> cards = new ArrayList<Card>(Arrays.asList(place(false, ""), new RelatedPagesCard(items, "")));
        RecyclerView list = show(cards);
        CardEnumMapAdapter adapter = (CardEnumMapAdapter) list.getAdapter();
        // The related-pages card holds its own nested RecyclerView; its single item view is
        // rebound below through that inner adapter.
        RecyclerView related = (RecyclerView) list.findViewById(R.id.related_pages_recycler_view);
        View itemImage = related.findViewById(R.id.related_pages_item_image);

        // The place row gets a card whose picture loads, then at once one that shows open and has none.
        for (Card card : new Card[]{place(false, IMG + "cards_b.png"), place(true, "")}) {
            // Two rebinds in a row: the first starts a picture load, and the second, with no
            // picture and showOpen true, replaces it before that load can finish.
            cards.set(0, card);
            adapter.notifyItemChanged(0);
        }
        assertEquals(View.VISIBLE, list.findViewById(R.id.event_closed_icon).getVisibility());
        // The item row gets an item without picture after its picture showed, and while one loads.
        TestSupport.waitUntil("the item's picture", () -> resource(itemImage) == -1);
        RelatedCardItem noPicture = new RelatedCardItem("B", "", "DG_3", false);
        // The sequence is: no picture after a shown one, then one whose picture is still loading,
        // then no picture again while that load is pending. Each must show the default drawable at
        // once.
        for (RelatedCardItem item : new RelatedCardItem[]{noPicture, new RelatedCardItem("C", IMG + "cards_c.png", "DG_4", false), noPicture}) {
            items.set(0, item);
            related.getAdapter().notifyItemChanged(0);
            assertEquals(R.drawable.img_default, resource(itemImage));
        }
        // Once the same pictures show elsewhere, a load still pending for either row would have shown.
        for (String url : new String[]{IMG + "cards_b.png", IMG + "cards_c.png"}) {
            ImageView elsewhere = new ImageView(list.getContext());
            // The extra view only signals that the URL has finished loading; its drawable being
            // set is the sign.
            ImageLoader.getInstance().displayImage(url, elsewhere);
            TestSupport.waitUntil(url, () -> elsewhere.getDrawable() != null);
        }
        // The sleep and idle give any late load callback time to post to the main looper and run
        // before the last checks.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // The place row still shows the events default icon, not the picture of cards_b.png.
        assertEquals(R.drawable.events_default_icon, resource(list.findViewById(R.id.business_profile_image)));
        assertEquals(R.drawable.img_default, resource(itemImage));
    }
}
