/*
 * Robolectric test of the app's own about page. It opens the page with the reserved business id,
 * as the landing's header does, and waits until its adapter exists. It then checks the listed
 * cards, the FAQ screen built from the intent the page started, and each policy link. Each policy
 * link must open a bundled asset file in the web view, and that file must exist and not be empty.
 */
package com.valneza.dudegenie.faqs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valneza.dudegenie.R;
import com.valneza.dudegenie.TestSupport;
import com.valneza.dudegenie.discovery.DataTypes;
import com.valneza.dudegenie.discovery.businesses.UpdatesWebViewActivity;
import com.valneza.dudegenie.landing.DGPageActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutPageTest {

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    /**
     * A null convertView makes the adapter build a fresh row, so any position can be read, even
     * one that is off screen.
     */
    private static String row(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.faqs_item_text)).getText().toString();
    }

    @Test
    public void aboutPageShowsItsCardsFaqsAndPolicies() throws Exception {
        // Here type is the enum's ordinal, whereas the detail tests send getPosition.
        Intent intent = new Intent().putExtra("near_by", false).putExtra("dg_id", "DG_BS_000000")
                .putExtra("name", "DudeGenie").putExtra("type", DataTypes.BUSINESS.ordinal());
        DGPageActivity page = Robolectric.buildActivity(DGPageActivity.class, intent).setup().get();
        TestSupport.waitUntil("the about page's cards", () -> page.mAdapter != null);
        View cards = page.findViewById(R.id.details_scrollview);
        for (String shown : new String[]{"DudeGenie", "Fresh Fold Laundry"}) {
            assertNotNull(shown, TestSupport.text(cards, shown));
        }
        // An offer code from elsewhere must not be among the about page's cards.
        assertNull(TestSupport.text(cards, "MOVIE50"));

        TestSupport.click(TestSupport.text(cards, "FAQs"));
        Intent faqsIntent = shadowOf(page).getNextStartedActivity();
        assertEquals(FaqsActivity.class.getName(), faqsIntent.getComponent().getClassName());
        FaqsActivity faqs = Robolectric.buildActivity(FaqsActivity.class, faqsIntent).setup().get();
        ListView list = (ListView) faqs.findViewById(R.id.faqs_chat_style);
        String[] questions = faqs.getResources().getStringArray(R.array.faqs_questions);
        // Questions and answers alternate, two rows per question: question i sits at row 2i and
        // its answer at 2i+1. For i=1 that gives rows 2 and 3.
        assertEquals(2 * questions.length, list.getAdapter().getCount());
        assertEquals(questions[1], row(list, 2));
        assertEquals(faqs.getResources().getStringArray(R.array.faqs_answers)[1], row(list, 3));

        String[][] policies = {{"Terms & Conditions", "terms_and_conditions.html"},
                {"Cancellation & Refund", "cancellation_and_refund_policy.html"}, {"Privacy Policy", "privacy_policy.html"}};
        for (String[] policy : policies) {
            TestSupport.click(TestSupport.text(cards, policy[0]));
            Intent web = shadowOf(page).getNextStartedActivity();
            assertEquals(UpdatesWebViewActivity.class.getName(), web.getComponent().getClassName());
            assertEquals(policy[0], web.getStringExtra("name"));
            assertEquals("file:///android_asset/" + policy[1], web.getStringExtra("updatesurl"));
            // open throws IOException for a missing asset, which fails the test; readAllBytes then
            // proves the file is not empty.
            assertFalse(new String(page.getAssets().open(policy[1]).readAllBytes(), "UTF-8").isEmpty());
        }
    }
}
