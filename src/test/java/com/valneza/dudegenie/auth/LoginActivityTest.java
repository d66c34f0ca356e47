package com.valneza.dudegenie.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;

import com.google.gson.Gson;
import com.valneza.dudegenie.R;
import com.valneza.dudegenie.landing.HomePage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private static final String[] ACCOUNT = {"facebook.id", "1001", "facebook.name", "Asha Rao",
            "facebook.email", "asha@example.com", "facebook.gender", "female", "google.id", "2002",
            "google.name", "Ravi Kumar", "google.email", "ravi@example.com", "google.gender", "0",
            "google.image", "https://example.com/ravi.png"};

    @After
    public void clearAccount() {
        for (int i = 0; i < ACCOUNT.length; i += 2) {
            System.clearProperty(ACCOUNT[i]);
        }
    }

    @Test
    public void facebookSignInStoresSessionAndOpensOtpScreen() {
        UserProfile profile = signIn(R.id.FBButton);
        assertEquals("FACEBOOK", profile.getProvider());
        assertEquals("1001", profile.getUid());
        assertEquals("https://graph.facebook.com/1001/picture", profile.getProfilePic());
        assertTrue(profile.getPass().length() > 0);
        assertSession("Asha Rao", "asha@example.com", "female", "FACEBOOK");
    }

    @Test
    public void googleSignInStoresSessionAndOpensOtpScreen() {
        UserProfile profile = signIn(R.id.GPlusButton);
        assertEquals("GOOGLEPLUS", profile.getProvider());
        assertEquals("2002", profile.getUid());
        assertEquals("https://example.com/ravi.png", profile.getProfilePic());
        assertSession("Ravi Kumar", "ravi@example.com", "MALE", "GOOGLEPLUS");
    }

    /** Opens the login screen, taps the sign-in button and returns the profile HomePage gets. */
    private static UserProfile signIn(int button) {
        for (int i = 0; i < ACCOUNT.length; i += 2) {
            System.setProperty(ACCOUNT[i], ACCOUNT[i + 1]);
        }
        // An installed app is always signed; Robolectric's package has no signature of its own.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("0102")};
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        login.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(HomePage.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
        return new Gson().fromJson(next.getStringExtra("LoginObject"), UserProfile.class);
    }

    private static void assertSession(String name, String email, String gender, String provider) {
        HashMap<String, String> user = new SessionManager(RuntimeEnvironment.getApplication()).getUserDetails();
        assertEquals(name, user.get("name"));
        assertEquals(email, user.get("email"));
        assertEquals(gender, user.get("gender"));
        assertEquals(provider, user.get("provider"));
    }
}
