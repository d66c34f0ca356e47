/*
 * Runs LoginActivity under Robolectric against the local server that TestSupport starts once for
 * the class. Each sign-in test taps a provider button and idles the main looper. It then checks
 * that HomePage is started with the profile as JSON in the "LoginObject" extra and that the login
 * screen is finishing. Finally it reads the stored session back through SessionManager and
 * compares it with the sample account from SignInSettings.get. The registration tests call
 * RegisterUser.startRegistration directly and poll with waitUntil, because the answers arrive on
 * other threads. login() sets the package signature and ANDROID_ID before building each activity.
 */
package com.valneza.dudegenie.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubs.signin.SignInSettings.get;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.provider.Settings;

import com.google.gson.Gson;
import com.valneza.dudegenie.R;
import com.valneza.dudegenie.TestSupport;
import com.valneza.dudegenie.landing.HomePage;
import com.valneza.dudegenie.landing.LandingPageActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Runs once for the class; startServer returns at once when port 443 already answers, so other
     * test classes can share the server.
     */
    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    @Test
    public void facebookSignInStoresSessionAndOpensOtpScreen() {
        UserProfile profile = signIn(R.id.FBButton);
        // The expected picture URL is built around the sample account's id, not copied from a
        // profile field.
        assertEquals("https://graph.facebook.com/" + get("facebook.id") + "/picture", profile.getProfilePic());
        // Only requires some non-empty password; its value is not fixed by the test.
        assertTrue(profile.getPass().length() > 0);
        assertSession("facebook", get("facebook.gender"), "FACEBOOK");
    }

    @Test
    public void googleSignInStoresSessionAndOpensOtpScreen() {
        UserProfile profile = signIn(R.id.GPlusButton);
        assertEquals(get("google.image"), profile.getProfilePic());
        // The sample Google account has gender 0, and the session is expected to hold it as
        // "MALE".
        assertSession("google", "MALE", "GOOGLEPLUS");
    }

    /**
     * Gson reads this single-quoted JSON, so the literal needs no escaping. Both registration
     * tests share the one profile, which has an empty profilePic.
     */
    private static final UserProfile MIRA = new Gson().fromJson("{'name':'Mira Das','email':'mira@example.com',"
            + "'pass':'t1','provider':'FACEBOOK','uid':'3003','gender':'female','profilePic':''}", UserProfile.class);

    @Test
    public void registrationStoresSessionAndOpensHome() {
        LoginActivity login = login();
        login.registerUser.startRegistration(MIRA);
        final Intent[] next = new Intent[1];
        // The lambda both polls and keeps the started intent in the one-element array, because a
        // lambda cannot assign a local variable.
        TestSupport.waitUntil("the home screen", () -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        assertEquals(LandingPageActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("mira@example.com", new SessionManager(login).getUserDetails().get("email"));
    }

    /** With no network, registration says so and its progress dialog goes, so the user can try again. */
    @Test
    public void failedRegistrationClosesItsDialog() throws Exception {
        LoginActivity login = login();
        // Shown before registering, so the assertion at the end proves that the failure path
        // dismissed it.
        ProgressDialog wait = new ProgressDialog(login);
        wait.show();
        SSLSocketFactory network = HttpsURLConnection.getDefaultSSLSocketFactory();
        // A TLS context with an empty trust-manager array trusts no certificate, so every
        // handshake made through the default factory fails as if there were no network.
        SSLContext none = SSLContext.getInstance("TLS");
        none.init(null, new TrustManager[0], null);
        HttpsURLConnection.setDefaultSSLSocketFactory(none.getSocketFactory());
        try {
            new RegisterUser(login, wait).startRegistration(MIRA);
            TestSupport.waitUntil("the error toast", () -> ShadowToast.getLatestToast() != null);
        } finally {
            // Restored in finally, so later tests reach the server even when the wait times out.
            HttpsURLConnection.setDefaultSSLSocketFactory(network);
        }
        assertEquals("Network problem occurred. Try again!", ShadowToast.getTextOfLatestToast());
        assertFalse(wait.isShowing());
    }

    /** Opens the login screen on a device as every device is: signed app, an ANDROID_ID. */
    private static LoginActivity login() {
        Application app = RuntimeEnvironment.getApplication();
        // The host's package record has no signature by default; one is set here before the
        // activity is built.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("0102")};
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c0e12b4d678");
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** Taps the sign-in button and returns the profile HomePage gets. */
    private static UserProfile signIn(int button) {
        LoginActivity login = login();
        login.findViewById(button).performClick();
        // A single idle is relied on here, unlike the registration tests, which poll because their
        // answers come from other threads.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(HomePage.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
        return new Gson().fromJson(next.getStringExtra("LoginObject"), UserProfile.class);
    }

    /** The session holds the sample account of stubs/signin.properties (Google gender 0). */
    private static void assertSession(String account, String gender, String provider) {
        // Built on the application context; the registration test builds its SessionManager on the
        // activity instead.
        HashMap<String, String> user = new SessionManager(RuntimeEnvironment.getApplication()).getUserDetails();
        assertEquals(get(account + ".id"), user.get("uid"));
        assertEquals(get(account + ".name"), user.get("name"));
        assertEquals(get(account + ".email"), user.get("email"));
        assertEquals(gender, user.get("gender"));
        assertEquals(provider, user.get("provider"));
    }
}
