/*
 * Drives HomePage's OTP screen end to end under Robolectric and checks what each path leaves in
 * UserInfoStorage, SessionManager and PrefStorage. Each test opens a fresh screen with open() and
 * picks a random number with newNumber(). requestSms() submits the number and reads back, through
 * StandInServer, the OTP recorded for it. The OTP then reaches the screen by typing, by the submit
 * button, or by an SMS_RECEIVED broadcast whose PDU pdu() and septets() build. The network-error
 * test swaps the JVM-wide default HTTPS socket factory for NetworkDown and puts the old one back
 * in a finally block.
 */
package com.valneza.dudegenie.landing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.provider.Telephony;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.valneza.dudegenie.R;
import com.valneza.dudegenie.TestSupport;
import com.valneza.dudegenie.auth.SessionManager;
import com.valneza.dudegenie.auth.UserInfoStorage;
import com.valneza.dudegenie.chat.storage.PrefStorage;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.time.Duration;
import java.util.Locale;
import java.util.Random;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class OtpVerificationTest {

    /**
     * Runs once before all tests of the class, so every test shares one server and its per-number
     * records.
     */
    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    @Test
    public void typedSmsOtpVerifiesAndOpensLanding() {
        HomePage home = open();
        String number = newNumber();
        String otp = requestSms(home, number);
        // This check runs only after the server has recorded the OTP, so the number has already
        // been accepted.
        assertEquals("Waiting for SMS...", text(home, R.id.OTP_waitingMessage));
        EditText field = home.findViewById(R.id.Otp_VerifyOTP);
        field.setText(otp);
        // Sends the OTP with the keyboard's Done action rather than the submit button that
        // wrongOtpShowsErrorState clicks.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertVerifiedAndLanding(home, number);
    }

    @Test
    public void otpReadFromSmsVerifies() {
        HomePage home = open();
        String number = newNumber();
        requestSms(home, number);
        // The server's record of the last message to this number supplies the sender and text that
        // a real SMS would carry; nothing is typed, so verification can only come from the
        // broadcast.
        JsonObject sms = StandInServer.lastMessage(number);
        Intent received = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        // The "pdus" extra is an array of raw PDUs, one per message part, as in the platform's
        // SMS_RECEIVED broadcast; here a single part carries the whole text.
        received.putExtra("pdus", new Object[]{pdu(sms.get("sender").getAsString(), sms.get("text").getAsString())});
        home.sendBroadcast(received);
        assertVerifiedAndLanding(home, number);
    }

    @Test
    public void invalidNumbersAreRefused() {
        HomePage home = open();
        // Three refused shapes: ten digits starting with 6, only nine digits, and a number with a
        // +91 prefix; each must leave the field empty and the OTP area hidden.
        for (String number : new String[]{"6123456789", "987654321", "+919876543210"}) {
            EditText field = home.findViewById(R.id.Otp_MobileNumber);
            field.setText(number);
            // Each number goes in through Done, so the refusal is checked on the keyboard path
            // rather than the number_submit button.
            field.onEditorAction(EditorInfo.IME_ACTION_DONE);
            assertEquals("enter Valid Phone Number!!!!", ShadowToast.getTextOfLatestToast());
            assertEquals("", field.getText().toString());
            assertEquals(View.GONE, home.findViewById(R.id.OTPHolder).getVisibility());
        }
    }

    @Test
    public void wrongOtpShowsErrorState() {
        HomePage home = open();
        String number = newNumber();
        String otp = requestSms(home, number);
        EditText field = home.findViewById(R.id.Otp_VerifyOTP);
        // Adds one and wraps at 10000, so the guess always differs from the OTP and keeps four
        // digits: "0041" becomes "0042" and "9999" becomes "0000".
        field.setText(String.format(Locale.ENGLISH, "%04d", (Integer.parseInt(otp) + 1) % 10000));
        home.findViewById(R.id.submit_otp).performClick();
        // The wrong OTP is answered asynchronously, so the test waits for the message to change
        // before checking the cleared field and the still-unverified user.
        TestSupport.waitUntil("the error state", () -> "Invalid OTP".equals(text(home, R.id.OTP_waitingMessage)));
        assertEquals("", field.getText().toString());
        assertEquals("enter Valid OTP!!!!", ShadowToast.getTextOfLatestToast());
        assertFalse(new UserInfoStorage(home).getUserVerified());
    }

    @Test
    public void networkErrorStartsOver() {
        HomePage home = open();
        // Keeps the current default so it can be restored; every HttpsURLConnection in the JVM
        // uses it, so leaving NetworkDown in place would cut off the tests that follow.
        SSLSocketFactory factory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(new NetworkDown());
        try {
            EditText field = home.findViewById(R.id.Otp_MobileNumber);
            field.setText(newNumber());
            home.findViewById(R.id.number_submit).performClick();
            TestSupport.waitUntil("the error toast", () -> ShadowToast.getLatestToast() != null);
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(factory);
        }
        // Checked after the restore: the failed request shows this toast and the OTP area never
        // opens.
        assertEquals("Some error occurred, Try again", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, home.findViewById(R.id.OTPHolder).getVisibility());
    }

    @Test
    public void otpComesByCallAfter60sOrOnTap() {
        HomePage home = open();
        String number = newNumber();
        requestSms(home, number);
        // Advances the main looper's clock past 60 s without a real wait, so the timed call
        // request fires; the call is then read back from the server's record.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // With after set to 0, a call at any time satisfies this first wait.
        long first = waitForCall(number, 0);
        // A tap asks for another call at once, hides the button and changes the message.
        home.findViewById(R.id.RequestCall).performClick();
        assertEquals("Waiting for call", text(home, R.id.OTP_waitingMessage));
        assertEquals(View.GONE, home.findViewById(R.id.RequestCall).getVisibility());
        // The second call must be strictly later than the first, so the first record alone cannot
        // end this wait.
        waitForCall(number, first);
    }

    @Test
    public void wrongNumberStartsOver() {
        HomePage home = open();
        requestSms(home, newNumber());
        // Tapping the wrong-number message clears the stored phone and the number field and closes
        // the OTP area; a second number must then go through the whole request again and become
        // the stored phone.
        home.findViewById(R.id.OTP_WrongMessage).performClick();
        assertEquals("", new UserInfoStorage(home).getUserPhone());
        assertEquals("", text(home, R.id.Otp_MobileNumber));
        assertEquals(View.GONE, home.findViewById(R.id.OTPHolder).getVisibility());
        String other = newNumber();
        requestSms(home, other);
        assertEquals(other, new UserInfoStorage(home).getUserPhone());
    }

    /** Opens the OTP screen as the splash and the login do, with a profile as "LoginObject". */
    private static HomePage open() {
        // The header's animation never ends and each frame advances Robolectric's clock, so idling
        // would never end: animations off.
        ValueAnimator.setDurationScale(0);
        Application app = RuntimeEnvironment.getApplication();
        // Set before buildActivity, so the value is already in place at the screen's first
        // lifecycle step.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c0e12b4d678");
        // Written with single quotes for readability; the replace on the intent line swaps each '
        // for " to make valid JSON.
        String profile = "{'name':'Asha Rao','email':'asha@example.com','pass':'token-1','provider':'FACEBOOK',"
                + "'uid':'1001','gender':'female','profilePic':''}";
        Intent intent = new Intent(app, HomePage.class).putExtra("LoginObject", profile.replace('\'', '"'));
        // setup() takes the activity through create, start, resume and making it visible, so it is
        // ready for clicks when returned.
        return Robolectric.buildActivity(HomePage.class, intent).setup().get();
    }

    private static String newNumber() {
        // A "9" and nine zero-padded random digits give ten digits starting with 9; for example,
        // 1234 becomes "9000001234". A new number per test keeps the server's per-number records
        // apart.
        return "9" + String.format(Locale.ENGLISH, "%09d", new Random().nextInt(1000000000));
    }

    /** Submits the number; returns the OTP sent to it. */
    private static String requestSms(HomePage home, String number) {
        ((EditText) home.findViewById(R.id.Otp_MobileNumber)).setText(number);
        home.findViewById(R.id.number_submit).performClick();
        // A one-element array lets the lambda, which can capture only effectively final variables,
        // hand back the OTP it found.
        final String[] otp = new String[1];
        // Each poll stores its lookup, so when the wait ends otp[0] holds the non-null OTP that
        // ended it.
        TestSupport.waitUntil("the SMS", () -> (otp[0] = StandInServer.lastOtp(number)) != null);
        return otp[0];
    }

    /** Waits for a call after the given time; returns its time. */
    private static long waitForCall(String number, long after) {
        final JsonObject[] call = new JsonObject[1];
        // A record counts only if it came by the "call" channel and its time is after the given
        // one; if the last message is an SMS or an earlier call, the wait goes on.
        TestSupport.waitUntil("the call", () -> (call[0] = StandInServer.lastMessage(number)) != null
                && "call".equals(call[0].get("channel").getAsString()) && call[0].get("time").getAsLong() > after);
        return call[0].get("time").getAsLong();
    }

    private static void assertVerifiedAndLanding(HomePage home, String number) {
        // Verification completes asynchronously, so the flag is polled first; the 3 s of looper
        // time then run the screen's delayed move to its second page and the start of the landing
        // activity.
        TestSupport.waitUntil("the verification", () -> new UserInfoStorage(home).getUserVerified());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, ((ViewPager) home.findViewById(R.id.OTPview_pager)).getCurrentItem());
        assertEquals(LandingPageActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals(number, new UserInfoStorage(home).getUserPhone());
        // The customer id must start with "DGC", and the chat channel is "dg_" plus the id in
        // lower case: "DGC42" gives "dg_dgc42". Locale.ENGLISH keeps the lowering free of locale
        // rules such as the Turkish dotted and dotless i.
        String customerId = new SessionManager(home).getGenieId();
        assertTrue(customerId, customerId.startsWith("DGC"));
        assertEquals("dg_" + customerId.toLowerCase(Locale.ENGLISH), new PrefStorage(home).getPubnubChannel());
    }

    private static String text(HomePage home, int id) {
        // Also reads the EditText fields, because EditText is a TextView.
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /** A GSM SMS-DELIVER PDU from an alphanumeric sender. */
    private static byte[] pdu(String sender, String text) {
        // Bytes go out in PDU order: header and sender address, then protocol, coding, time stamp
        // and length, then the packed text.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // No SMSC, SMS-DELIVER, sender length in semi-octets, alphanumeric sender.
        out.write(new byte[]{0, 4, (byte) ((sender.length() * 7 + 3) / 4), (byte) 0xD0}, 0, 4);
        byte[] address = septets(sender);
        out.write(address, 0, address.length);
        // Protocol 0, 7-bit coding, a time stamp, the length in characters.
        out.write(new byte[]{0, 0, 0x52, 0x10, 0x10, 0x21, 0x43, 0x65, 0, (byte) text.length()}, 0, 10);
        byte[] body = septets(text);
        out.write(body, 0, body.length);
        return out.toByteArray();
    }

    /** GSM 7-bit packing (letters, digits and spaces are as in ASCII). */
    private static byte[] septets(String s) {
        // Each character takes 7 bits, so the array is the bit count rounded up to bytes: 8
        // characters are 56 bits in 7 bytes, 3 characters are 21 bits in 3.
        byte[] out = new byte[(s.length() * 7 + 7) / 8];
        for (int c = 0; c < s.length(); c++) {
            int bit = c * 7;
            // Puts the character's low bits at its bit offset; the compound |= narrows to a byte
            // and drops the bits that belong to the next byte.
            out[bit / 8] |= s.charAt(c) << (bit % 8);
            // At offset 0 or 1 all seven bits fit in the current byte; from offset 2 on, the top
            // bits spill into the next one. For example, the second character starts at bit 7: one
            // bit goes into byte 0 and the other six, shifted right by 1, into byte 1. The last
            // spill stays inside the rounded-up array.
            if (bit % 8 > 1) {
                out[bit / 8 + 1] |= s.charAt(c) >> (8 - bit % 8);
            }
        }
        return out;
    }

    /** The network is down. */
    private static class NetworkDown extends SSLSocketFactory {
        public String[] getDefaultCipherSuites() {
            return new String[0];
        }

        public String[] getSupportedCipherSuites() {
            return new String[0];
        }

        /**
         * Every other createSocket overload ends here, so each attempt to open an HTTPS connection
         * fails with an IOException before any socket exists.
         */
        public Socket createSocket(Socket s, String host, int port, boolean close) throws IOException {
            throw new IOException("network down");
        }

        public Socket createSocket(String host, int port) throws IOException {
            return createSocket(null, host, port, true);
        }

        public Socket createSocket(String host, int port, InetAddress local, int localPort) throws IOException {
            return createSocket(null, host, port, true);
        }

        public Socket createSocket(InetAddress host, int port) throws IOException {
            return createSocket(null, null, port, true);
        }

        public Socket createSocket(InetAddress host, int port, InetAddress local, int localPort) throws IOException {
            return createSocket(null, null, port, true);
        }
    }
}
