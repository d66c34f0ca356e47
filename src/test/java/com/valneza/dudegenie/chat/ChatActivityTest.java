/*
 * Runs ChatActivity end to end against the local server. login() creates a customer through the
 * OTP endpoints and stores the session, channel and agent. agent() publishes messages on that
 * channel through PubNubRelay, and published() reads the channel history back, keeping only
 * entries without a pn_gcm key. Rows are read from the laid-out RecyclerView, and a row's send
 * state comes from the resource id of its status icon: msg_send_wait first, then msg_tick_single.
 * login() changes the default time zone to set the local hour, and close() destroys the activity
 * and restores the zone after every test.
 */
package com.valneza.dudegenie.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.StrictMode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.stubs.payment.PaymentGatewayActivity;
import com.valneza.dudegenie.R;
import com.valneza.dudegenie.TestSupport;
import com.valneza.dudegenie.auth.SessionManager;
import com.valneza.dudegenie.chat.attachment.AttachmentActivity;
import com.valneza.dudegenie.chat.model.ChatItem;
import com.valneza.dudegenie.chat.storage.ChatDbHandler;
import com.valneza.dudegenie.chat.storage.PrefStorage;
import com.valneza.dudegenie.landing.LandingPageActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.PubNubRelay;
import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    /**
     * Captured when the class loads, before any login() call changes the default, so close() can
     * restore it.
     */
    private static final TimeZone ZONE = TimeZone.getDefault();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by open() or by a test that builds the chat itself; close() skips teardown while it is
     * still null.
     */
    private ActivityController<ChatActivity> chat;
    private String channel;

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    @After
    public void close() {
        if (chat != null) {
            // Destroys the activity at the end of each test, before the next test builds its own.
            chat.pause().stop().destroy();
        }
        TimeZone.setDefault(ZONE);
    }

    @Test
    public void openChatShowsHistoryMissedMessagesAndRetriesPending() throws Exception {
        // At hour 12, the title is expected to read "Genie is Online".
        login("9800000001", 12, "Asha");
        long now = System.currentTimeMillis();
        ChatDbHandler db = new ChatDbHandler(app);
        // The row with an id is history; the row with a null id is the one the test expects to be
        // sent when the chat opens.
        db.saveChatItem(new ChatItem(0, "h1", 1, "Earlier", now - 60000, false));
        db.saveChatItem(new ChatItem(0, null, 0, "Pending", now - 50000, false));
        // Published before the chat exists, so the chat must fetch it as a missed message.
        agent(1, "m1", "Missed");
        LandingPageActivity landing = Robolectric.buildActivity(LandingPageActivity.class).setup().get();
        // Opens the chat from the landing screen's button, so the chat is built from the very
        // intent that screen starts.
        landing.findViewById(R.id.fab).performClick();
        chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(landing).getNextStartedActivity()).setup();
        TestSupport.waitUntil("online", () -> "Genie is Online".equals(title()));
        // Three rows are expected, sorted by time: Earlier (60 s ago), Pending (50 s ago), then
        // Missed (now).
        TestSupport.waitUntil("the missed message", () -> rows() == 3);
        assertEquals("Earlier", text(0, R.id.konotor_messageText));
        assertEquals("Missed", text(2, R.id.konotor_messageText));
        TestSupport.waitUntil("the pending message sent", () -> status(1) == R.drawable.msg_tick_single);
        // Index 0 is the app's first own message on the channel, so the pending row was published
        // before anything else.
        assertEquals("Pending", published().getJSONObject(0).getString("msg"));
    }

    @Test
    public void sendTextGetsAnAgentFirst() throws Exception {
        // At hour 3, the title reads "Genie sleeping now" instead of the online title. The agent
        // starts empty here.
        login("9800000002", 3, "");
        open();
        TestSupport.waitUntil("the title", () -> "Genie sleeping now".equals(title()));
        send("Book a cab");
        assertEquals("Book a cab", text(0, R.id.konotor_messageText));
        // Right after sending, the row shows the wait icon; the single tick appears only once
        // publishing completes.
        assertEquals(R.drawable.msg_send_wait, status(0));
        TestSupport.waitUntil("sent", () -> status(0) == R.drawable.msg_tick_single);
        assertEquals("Book a cab", published().getJSONObject(0).getString("msg"));
    }

    @Test
    public void agentMessagesShowOnceAndOpenTheirViewers() throws Exception {
        login("9800000003", 12, "");
        open();
        agent(1, "a1", "Hello");
        agent(3, "a2", "{'url':'http://search-api.example/img/a.png','label':'Menu'}");
        agent(5, "a3", "{'LatLng':'lat/lng: (12.97,77.59)','name':'Cafe'}");
        agent(7, "a4", "250");
        agent(9, "a5", "{'img_url':'http://search-api.example/img/l.png','short_text':'Offer',"
                + "'long_text':'Half price','link_url':'http://offers.example/1'}");
        // Same id a1 again, so it must not add a row: seven publishes give six rows.
        agent(1, "a1", "Hello");
        agent(1, "a9", "Anything else?");
        TestSupport.waitUntil("the agent's messages", () -> rows() == 6);
        assertEquals("Hello", text(0, R.id.konotor_messageText));
        assertEquals("Menu", text(1, R.id.konotor_messageText));
        assertEquals("Cafe", text(2, R.id.konotor_messageText));
        // The amount is shown after a rupee sign and a space.
        assertEquals("\u20B9 250", text(3, R.id.tvAmount));
        assertEquals("Half price", text(4, R.id.link_title_text));
        assertEquals("Anything else?", text(5, R.id.konotor_messageText));

        row(4).findViewById(R.id.link_container).performClick();
        assertEquals("http://offers.example/1", shadowOf(chat.get()).getNextStartedActivity().getDataString());
        ImageView map = (ImageView) row(2).findViewById(R.id.konotor_messageImage);
        // The map picture must finish loading (resource id -1) before the tap starts the maps
        // intent.
        TestSupport.waitUntil("the map picture", () -> shadowOf(map.getDrawable()).getCreatedFromResId() == -1);
        map.performClick();
        // The LatLng string "lat/lng: (12.97,77.59)" becomes "loc:12.97, 77.59 (Cafe)", with a
        // space after the comma.
        assertEquals("http://maps.google.com/maps?q=loc:12.97, 77.59 (Cafe)",
                shadowOf(chat.get()).getNextStartedActivity().getDataString());
        row(1).findViewById(R.id.konotor_messageImage).performClick();
        Intent image = shadowOf(chat.get()).getNextStartedActivity();
        assertEquals(AttachmentActivity.class.getName(), image.getComponent().getClassName());
        // The viewer gets the message's URL as the first entry of the IMAGES array.
        assertEquals("http://search-api.example/img/a.png", image.getStringArrayExtra("IMAGES")[0]);
    }

    @Test
    public void inTheBackgroundANotificationAndResolvedAsksForANewAgent() throws Exception {
        login("9800000008", 12, "Former agent");
        open();
        // Paused before the message arrives, so the message comes in the background and raises
        // notification id 1.
        chat.pause();
        agent(1, "b1", "Your table is booked");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        TestSupport.waitUntil("a notification", () -> shadowOf(notifications).size() == 1);
        assertEquals("Your table is booked", shadowOf(notifications).getNotification(1).extras.getCharSequence("android.text").toString());
        chat.resume();
        // Resuming the chat removes the notification.
        assertEquals(0, shadowOf(notifications).size());
        assertEquals("Your table is booked", text(0, R.id.konotor_messageText));

        // Type 101 with "resolved" adds no row: after b1, b2 and b3 there are two rows. Sending
        // afterwards must replace the stored agent.
        agent(101, "b2", "resolved");
        agent(1, "b3", "Bye");
        TestSupport.waitUntil("the last message", () -> rows() == 2);
        send("One more thing");
        TestSupport.waitUntil("a new agent", () -> !"Former agent".equals(new PrefStorage(app).getAgentInfo()));
        // The sent text is row 2, after the two agent messages.
        TestSupport.waitUntil("sent", () -> status(2) == R.drawable.msg_tick_single);
    }

    @Test
    public void formsRefuseEmptyFieldsThenPublishOnce() throws Exception {
        login("9800000004", 12, "Asha");
        open();
        // Types 11, 13 and 15 each show one form row, built from empty JSON.
        for (int type = 11; type <= 15; type += 2) {
            agent(type, "f" + type, "{}");
        }
        TestSupport.waitUntil("the forms", () -> rows() == 3);
        int[] submit = {R.id.address_form_submit, R.id.movies_form_submit, R.id.travel_form_submit};
        int[] summary = {R.id.address_summary, R.id.movies_summary, R.id.travel_summary};
        for (int f = 0; f < 3; f++) {
            List<EditText> fields = new ArrayList<>();
            for (View field : row(f).getFocusables(View.FOCUS_FORWARD)) {
                if (field instanceof EditText) {
                    // Each EditText in focus order is filled with v1, v2 and so on, numbered by
                    // the list's size after adding.
                    fields.add((EditText) field);
                    ((EditText) field).setText("v" + fields.size());
                }
            }
            EditText last = fields.get(fields.size() - 1);
            // A single space counts as empty: the form shows "required", keeps its summary hidden
            // and sends nothing.
            last.setText(" ");
            row(f).findViewById(submit[f]).performClick();
            assertEquals("required", last.getError().toString());
            assertEquals(View.GONE, row(f).findViewById(summary[f]).getVisibility());
            last.setText("last");
            row(f).findViewById(submit[f]).performClick();
            // The summary joins the field values with "; ".
            assertTrue(text(f, summary[f]).startsWith("v1; v2; "));
            assertEquals(View.VISIBLE, row(f).findViewById(summary[f]).getVisibility());
            // Copied into an effectively final local so the lambda can read it.
            int form = f;
            TestSupport.waitUntil("the form sent", () -> status(form) == R.drawable.msg_tick_single);
            // Index f is this form's message, because each form is published before the next one
            // is filled.
            assertTrue(published().getJSONObject(f).getString("msg").contains("\"isSubmitted\":true"));
            // A submitted form's tick sends nothing more.
            row(f).findViewById(submit[f]).performClick();
        }
        send("Thanks");
        TestSupport.waitUntil("the text sent", () -> status(3) == R.drawable.msg_tick_single);
        // Three forms plus "Thanks" make four messages, so tapping a submitted form's tick again
        // published nothing.
        assertEquals(4, published().length());
    }

    @Test
    public void unknownTypeAndLocationWithoutCoordinatesShowWithoutCrash() throws Exception {
        login("9800000021", 12, "Asha");
        open();
        // Type 17 is still shown as text. The location without coordinates then raises the
        // "Invalid message" toast and still takes a row, so three rows are expected.
        agent(17, "u1", "New kind of message");
        agent(5, "u2", "{'LatLng':'near the lake','name':'Cafe'}");
        agent(1, "u3", "Anything else?");
        TestSupport.waitUntil("the agent's messages", () -> rows() == 3);
        assertEquals("New kind of message", text(0, R.id.konotor_messageText));
        assertTrue(ShadowToast.showedToast("Invalid message"));
        assertEquals("Anything else?", text(2, R.id.konotor_messageText));
    }

    @Test
    public void paymentStaysPayableUntilPaid() throws Exception {
        login("9800000006", 12, "Asha");
        open();
        agent(7, "p1", "250");
        TestSupport.waitUntil("the payment row", () -> rows() == 1);
        // Before setNextAnswerPaid(true), the gateway's answer leaves the row payable and
        // publishes nothing.
        pay();
        assertEquals("Pay", text(0, R.id.tvPay));
        assertEquals(0, published().length());
        PaymentGatewayActivity.setNextAnswerPaid(true);
        pay();
        assertEquals("Paid", text(0, R.id.tvPay));
        row(0).findViewById(R.id.btn_pay).performClick();
        // The sleep and idle give a second gateway start time to be recorded, so the null check
        // below is meaningful.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("a paid row starts no second payment", shadowOf(chat.get()).getNextStartedActivity());
        TestSupport.waitUntil("the payment reported", () -> published().length() == 1);
        JSONObject done = published().getJSONObject(0);
        // The payment is reported with type 102, and the amount sits inside the JSON held in msg.
        assertEquals(102, done.getInt("type"));
        assertEquals(250, new JSONObject(done.getString("msg")).getInt("amount"));
    }

    @Test
    public void sendImageAndLocation() throws Exception {
        login("9800000007", 12, "Asha");
        open();
        // The file does not exist, so the upload fails: an error toast shows and row 0 keeps its
        // progress visible.
        attach(new File(app.getFilesDir(), "missing.png"));
        TestSupport.waitUntil("an upload error", () -> ShadowToast.showedToast("Error occurred, while uploading"));
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.uploadProgress).getVisibility());
        File file = new File(app.getFilesDir(), "photo.png");
        // The file starts with the PNG signature bytes, so it reads as a PNG.
        Files.write(file.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        attach(file);
        // The second attachment is row 1; its progress view goes away once the upload and publish
        // finish.
        TestSupport.waitUntil("the image sent", () -> row(1).findViewById(R.id.uploadProgress).getVisibility() == View.GONE);
        JSONObject image = published().getJSONObject(0);
        assertEquals(2, image.getInt("type"));
        // The image is published as its uploaded URL on the image host.
        assertTrue(image.getString("msg").startsWith("http://api.cloudinary.com/res/"));

        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The network provider is enabled and given a location before Location is chosen, so the
        // app has coordinates to send.
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(12.97);
        here.setLongitude(77.59);
        shadowOf(locations).simulateLocation(here);
        attach(null);
        TestSupport.waitUntil("the location sent", () -> published().length() == 2);
        JSONObject location = published().getJSONObject(1);
        assertEquals(4, location.getInt("type"));
        // The coordinates are sent inside msg as a "lat/lng: (...)" string.
        assertEquals("lat/lng: (12.97,77.59)", new JSONObject(location.getString("msg")).getString("LatLng"));
    }

    /** Opening reads the history, the last time and the pending rows; each new message its identifier. */
    @Test
    public void theChatClosesEveryCursorItReads() throws Exception {
        List<String> leaked = new ArrayList<>();
        // Leaks are reported to a listener that runs inline on the reporting thread and collects
        // the messages instead of failing.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects()
                .penaltyListener(Runnable::run, violation -> {
                    // Databases that earlier tests left open are reported too; only cursors count.
                    if (String.valueOf(violation.getMessage()).contains("Cursor")) leaked.add(violation.getMessage());
                }).build());
        login("9800000009", 12, "Asha");
        new ChatDbHandler(app).saveChatItem(new ChatItem(0, "c0", 1, "Earlier", System.currentTimeMillis(), false));
        open();
        agent(1, "c1", "Hi");
        TestSupport.waitUntil("the message", () -> rows() == 2);
        // Garbage collection and finalization make any unclosed cursor get reported before the
        // policy is set back to LAX.
        System.gc();
        System.runFinalization();
        StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
        // Compared as a string, so a failure shows the leak messages.
        assertEquals("[]", leaked.toString());
    }

    private void send(String text) {
        ((EditText) view(R.id.input_msg)).setText(text);
        view(R.id.send_msg).performClick();
    }

    /** Pay, then the gateway the app started answers back to the chat. */
    private void pay() {
        // Taps Pay, builds the gateway from the intent the chat started, and hands the gateway's
        // result back to the chat; idling lets the chat handle that result.
        row(0).findViewById(R.id.btn_pay).performClick();
        Intent[] started = {null};
        TestSupport.waitUntil("the payment gateway", () -> (started[0] = shadowOf(chat.get()).getNextStartedActivity()) != null);
        Activity gateway = Robolectric.buildActivity(PaymentGatewayActivity.class, started[0]).setup().get();
        shadowOf(chat.get()).receiveResult(started[0], shadowOf(gateway).getResultCode(), shadowOf(gateway).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Attach, then Gallery (the gallery comes to the front and answers with the file, which the
     * chat gets before it is in front again) or, with no file, Location.
     */
    private void attach(File file) {
        view(R.id.attach_btn).performClick();
        // Item 1 is Gallery and item 2 is Location.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(file == null ? 2 : 1);
        if (file != null) {
            Intent pick = shadowOf(chat.get()).getNextStartedActivity();
            // The chat is stopped and restarted before the result and resumed after it. This
            // follows Android's order, where onActivityResult comes before onResume.
            chat.pause().stop().restart();
            shadowOf(chat.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
            chat.resume();
        }
    }

    /** What the OTP flow leaves (a customer on the server, its id and channel), an agent, an hour. */
    private void login(String number, int hour, String agent) throws JSONException {
        // The zone offset is chosen so that the local hour equals hour. With UTC hour 9 and hour
        // 12, the offset is (12 - 9 + 24) % 24 = 3 h. With hour 3, it is 18 h, and 9 + 18 = 27
        // gives local hour 3.
        long utcHour = System.currentTimeMillis() / 3600000 % 24;
        TimeZone.setDefault(new SimpleTimeZone((int) ((hour - utcHour + 24) % 24 * 3600000), "test"));
        get("http://backend.sample.example/request_otp_v2/?mobile_number=" + number);
        // lastOtp returns the code the server issued for this number, so verification succeeds and
        // returns the customer id and channel.
        JSONObject verified = new JSONObject(get("http://backend.sample.example/otp_verification/?mobile_number="
                + number + "&otp=" + StandInServer.lastOtp(number)));
        new SessionManager(app).createLoginSession("Tester", "u1", "male", "t@mail.example", "", "t", "google");
        new SessionManager(app).setGenieId(verified.getString("customer_id"));
        // Kept in the field because agent() and published() both use this channel.
        new PrefStorage(app).setPubnubChannel(channel = verified.getString("channel"));
        new PrefStorage(app).setAgentInfo(agent);
    }

    private static String get(String url) {
        // Reads the whole body as UTF-8; I/O failures become IllegalStateException so callers need
        // no checked exception.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Opens the chat as the landing's chat button does (no extras), and waits for the connection. */
    private void open() {
        // An intent with no extras, as the landing's button sends.
        chat = Robolectric.buildActivity(ChatActivity.class, new Intent(app, ChatActivity.class)).setup();
        // Any title other than "Connecting..." counts as connected.
        TestSupport.waitUntil("connected", () -> !"Connecting...".equals(title()));
    }

    private void agent(int type, String id, String msg) throws JSONException {
        // Every ' in msg becomes ", so payloads can be written with single quotes; text messages
        // must therefore avoid apostrophes.
        PubNubRelay.publish(channel, new JSONObject().put("type", type).put("id", id).put("msg", msg.replace('\'', '"'))
                .put("time", System.currentTimeMillis()).put("user", "Asha").toString());
    }

    /** What the app (not the agent) published on its channel, oldest first. */
    private JSONArray published() {
        JSONArray own = new JSONArray();
        try {
            // The history answer's first element is the array of messages.
            JSONArray all = new JSONArray(get("http://pubsub.pubnub.com/v2/history/sub-key/k/channel/" + channel)).getJSONArray(0);
            for (int i = 0; i < all.length(); i++) {
                // Entries with a pn_gcm key are left out; the rest count as the app's own.
                if (!all.getJSONObject(i).has("pn_gcm")) {
                    own.put(all.getJSONObject(i));
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return own;
    }

    private View view(int id) {
        return chat.get().findViewById(id);
    }

    private String title() {
        return ((TextView) view(R.id.toolbar_title)).getText().toString();
    }

    /** The list's rows, laid out as on a 480x800 screen. */
    private ViewGroup list() {
        // Measuring and laying out the decor view at 480x800 makes the RecyclerView create its row
        // views before they are counted.
        View root = chat.get().getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        ViewGroup recycler = (ViewGroup) view(R.id.faqs_chat_style);
        // The rows are two levels below the view with id faqs_chat_style.
        return (ViewGroup) ((ViewGroup) recycler.getChildAt(0)).getChildAt(0);
    }

    private int rows() {
        return list().getChildCount();
    }

    private View row(int position) {
        return list().getChildAt(position);
    }

    private String text(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    private int status(int position) {
        // Returns the resource id of the status icon, compared with msg_send_wait and
        // msg_tick_single; it is -1 when the icon was not made from a resource.
        return shadowOf(((ImageView) row(position).findViewById(R.id.konotor_upload_status)).getDrawable()).getCreatedFromResId();
    }
}
