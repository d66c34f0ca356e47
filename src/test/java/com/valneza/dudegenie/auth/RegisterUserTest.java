package com.valneza.dudegenie.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.provider.Settings;

import com.valneza.dudegenie.TestSupport;
import com.valneza.dudegenie.landing.LandingPageActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterUserTest {

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    @Test
    public void registrationStoresSessionAndOpensHome() {
        Activity activity = activity();
        new RegisterUser(activity, new ProgressDialog(activity)).startRegistration(profile("mira@example.com"));
        final Intent[] next = new Intent[1];
        TestSupport.waitUntil("the home screen", () ->
                (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(LandingPageActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertEquals("mira@example.com", new SessionManager(activity).getUserDetails().get("email"));
    }

    @Test
    public void refusedRegistrationStaysWithToast() {
        Activity activity = activity();
        new RegisterUser(activity, new ProgressDialog(activity)).startRegistration(profile(""));
        TestSupport.waitUntil("the toast", () -> ShadowToast.getLatestToast() != null);
        assertEquals("Some error occurred, Try Again", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(new SessionManager(activity).isLoggedIn());
    }

    /** An activity on a device that has an ANDROID_ID, as every device has. */
    private static Activity activity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c0e12b4d678");
        return activity;
    }

    private static UserProfile profile(String email) {
        UserProfile user = new UserProfile();
        user.setName("Mira Das");
        user.setEmail(email);
        user.setPass("token-1");
        user.setProvider("FACEBOOK");
        user.setUid("3003");
        user.setGender("female");
        user.setProfilePic("https://graph.facebook.com/3003/picture");
        return user;
    }
}
