/*
 * Tests push handling and push channel registration against a local test server. A push is faked
 * as the broadcast the platform delivers; it is passed to the app's receiver, and the service that
 * the receiver starts is then run by hand. The test checks the resulting notification and the
 * screen its tap opens. The other tests read the device's channel list from the server over HTTP
 * and wait until unregistering clears it, or until opening the chat enables the channel for a new
 * registration id.
 */
package com.valneza.dudegenie.gcm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.localytics.android.Localytics;
import com.valneza.dudegenie.TestSupport;
import com.valneza.dudegenie.auth.SessionManager;
import com.valneza.dudegenie.chat.ChatActivity;
import com.valneza.dudegenie.chat.storage.PrefStorage;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GcmPushTest {

    /**
     * JUnit creates a new instance for each test, so these fields are fetched again for every
     * test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    @Test
    public void pushedMessagesNotifyPerTypeAndOpenTheChat() {
        // Pairs of a push type code and the notification text expected for it.
        String[][] pushes = {{"1", "Your cab is here"}, {"3", "New image received"},
                {"5", "New location received"}, {"9", "New Message Received"}};
        for (String[] push : pushes) {
            push("123456789012", push[0]);
            // All pushes share one notification id, so cancelAll after each one lets the next
            // lookup read only the newest notification.
            Notification notification = shadowOf(notifications).getNotification(PushNotification.NOTIFICATION_ID);
            assertEquals(push[1], notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            assertEquals(ChatActivity.class.getName(),
                    shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
            notifications.cancelAll();
        }
        // An unknown type and a different sender id each end with no notification.
        push("123456789012", "101");
        push("999", "1");
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void unregisterRemovesTheDevicesPushChannels() {
        Localytics.registerPush("123456789012");
        // The device's channel list is addressed by its current registration id; the server
        // answers it with a JSON array of channel names.
        String device = "http://pubsub.pubnub.com/v1/push/sub-key/k/devices/" + Localytics.getPushRegistrationId() + "?type=gcm";
        get(device + "&add=dg_one,dg_two");
        new PrefStorage(app).setGcmAddedChannel("dg_one");
        new GCMSettings(app).unregisterPubnubGcmChannels();
        TestSupport.waitUntil("no push channels", () -> get(device).equals("[]"));
        TestSupport.waitUntil("the stored channel cleared", () -> new PrefStorage(app).getGcmAddedChannel().isEmpty());
    }

    /** The chat's channel was enabled for an earlier id; opening the chat enables it for the new one. */
    @Test
    public void aNewRegistrationIdIsEnabledOnTheChatChannel() {
        // The stored state says the chat's channel was enabled for old-id, while the current
        // registration id is new-id.
        new SessionManager(app).setGenieId("c1");
        PrefStorage prefs = new PrefStorage(app);
        prefs.setPubnubChannel("dg_push");
        prefs.setRegistrationId("old-id");
        prefs.setGcmAddedChannel("dg_push");
        Localytics.setPushRegistrationId("new-id");
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class).setup();
        String device = "http://pubsub.pubnub.com/v1/push/sub-key/k/devices/new-id?type=gcm";
        TestSupport.waitUntil("the channel enabled for the new id", () -> get(device).equals("[\"dg_push\"]"));
        // Runs the rest of the activity lifecycle so that the chat does not outlive the test.
        chat.pause().stop().destroy();
    }

    /** A GCM message (an ordered broadcast) to the app's receiver, which starts the service. */
    private void push(String from, String type) {
        // Every push carries the same msg; the texts asserted above differ by type.
        Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("from", from).putExtra("type", type).putExtra("msg", "Your cab is here");
        // The host does not register the manifest's receivers, so it is registered here.
        GcmBroadcastReceiver receiver = new GcmBroadcastReceiver();
        app.registerReceiver(receiver, new IntentFilter(gcm.getAction()));
        // The ordered broadcast is delivered only once the main looper runs, hence the idle() call
        // after it.
        app.sendOrderedBroadcast(gcm, null);
        shadowOf(Looper.getMainLooper()).idle();
        // Unregistering keeps a later push from reaching this receiver twice.
        app.unregisterReceiver(receiver);
        // The receiver only queues the service start; the test takes that intent and runs the
        // service's handleIntent synchronously.
        Intent service = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(GcmIntentService.class, service).create().handleIntent();
    }

    /**
     * A blocking GET that returns the body as UTF-8. The IOException is wrapped in an unchecked
     * one so the helper can be called inside waitUntil lambdas.
     */
    private static String get(String url) {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
