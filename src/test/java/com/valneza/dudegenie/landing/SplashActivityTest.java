/*
 * Runs SplashActivity under Robolectric and checks where it sends the user. The route depends on
 * what SessionManager, UserInfoStorage and AppInfoStorage hold, and on the installed version code
 * that startWithVersion() writes into the package manager's record. route() and startWithVersion()
 * build the splash and poll until it has started an intent or shown the update dialog. The dialog
 * tests then press its buttons or back and inspect the next started activity. Network loss is
 * simulated by marking every NetworkInfo disconnected before the splash is built.
 */
package com.valneza.dudegenie.landing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.valneza.dudegenie.TestSupport;
import com.valneza.dudegenie.auth.LoginActivity;
import com.valneza.dudegenie.auth.SessionManager;
import com.valneza.dudegenie.auth.UserInfoStorage;
import com.valneza.dudegenie.main.AppInfoStorage;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    @Test
    public void firstStartRoutesToLogin() {
        Application app = RuntimeEnvironment.getApplication();
        // Left by version 1 (this build is 2).
        new SessionManager(app).createLoginSession("Old", "1", "male", "old@example.com", "", "t", "FACEBOOK");
        new UserInfoStorage(app).setUserVerified(true);
        // With no app version stored, the splash routes to login and wipes what the earlier
        // install left: the session's email comes back empty and the verified flag is cleared.
        assertEquals(LoginActivity.class.getName(), route().getComponent().getClassName());
        assertEquals("", new SessionManager(app).getUserDetails().get("email"));
        assertFalse(new UserInfoStorage(app).getUserVerified());
    }

    @Test
    public void routesBySessionAndVerifiedPhone() {
        Application app = RuntimeEnvironment.getApplication();
        // Storing the current app version first stops the splash from clearing the session, as it
        // does in firstStartRoutesToLogin.
        new AppInfoStorage(app).setAppVersion();
        new SessionManager(app).createLoginSession("Sample", "42", "male", "s@example.com", "pic", "token", "FACEBOOK");
        Intent next = route();
        assertEquals(HomePage.class.getName(), next.getComponent().getClassName());
        // The session reaches HomePage as a JSON string in the "LoginObject" extra, the same extra
        // OtpVerificationTest supplies.
        assertTrue(next.getStringExtra("LoginObject").contains("\"email\":\"s@example.com\""));

        // A stored phone that is also verified skips the OTP screen; route() builds a fresh splash
        // for this second check.
        new UserInfoStorage(app).setUserPhone("9876543210");
        new UserInfoStorage(app).setUserVerified(true);
        assertEquals(LandingPageActivity.class.getName(), route().getComponent().getClassName());
    }

    @Test
    public void hardUpdateBlocksWithStoreDialog() {
        ActivityController<SplashActivity> controller = startWithVersion(0);
        SplashActivity splash = controller.get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Back is ignored: after 5 s of looper time the dialog still shows and nothing has been
        // started.
        dialog.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(splash).getNextStartedActivity());
        // Update opens the store; back from it without updating, the splash asks again.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.valneza.dudegenie", shadowOf(splash).getNextStartedActivity().getDataString());
        // Leaves the splash and returns to it as after the store; the wait ends only on a dialog
        // other than the first, so a new one must have been shown.
        controller.pause().stop().restart().start().resume();
        TestSupport.waitUntil("the update dialog again", () -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void optionalUpdateCanBeCancelledThenRoutes() {
        // Version 1 gets an update dialog that back can dismiss; routing then goes on to login,
        // since no session is stored.
        SplashActivity splash = startWithVersion(1).get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNull(shadowOf(splash).getNextStartedActivity());
        dialog.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noNetworkShowsSettingsDialog() {
        Application app = RuntimeEnvironment.getApplication();
        // Every network the ConnectivityManager reports is marked disconnected before the splash
        // starts, so its first check finds no connection.
        for (NetworkInfo info : ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
            shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Switch on Internet", shadowOf(dialog).getTitle().toString());
        // The dialog cannot be cancelled, so its button to the Wi-Fi settings is the only way on.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(android.provider.Settings.ACTION_WIFI_SETTINGS,
                shadowOf(splash).getNextStartedActivity().getAction());
    }

    /** Starts the splash as the installed version given and waits for the update dialog. */
    private static ActivityController<SplashActivity> startWithVersion(int versionCode) {
        Application app = RuntimeEnvironment.getApplication();
        // Changes the version code that Robolectric's package manager reports for the app itself,
        // before the splash is built and reads it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = versionCode;
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        TestSupport.waitUntil("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return splash;
    }

    /** Starts the splash; returns the screen it opens (after the server's answer or 3 s). */
    private static Intent route() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Idling 3 s of main looper time runs any delayed routing at once instead of waiting in
        // real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        final Intent[] next = new Intent[1];
        // The lambda keeps the intent it found, because getNextStartedActivity takes each intent
        // off the queue when it returns it.
        TestSupport.waitUntil("the next screen", () -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        return next[0];
    }
}
