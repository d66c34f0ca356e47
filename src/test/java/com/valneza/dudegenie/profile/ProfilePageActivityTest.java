/*
 * Signs a user in through SessionManager, stores a phone number and a verified flag through
 * UserInfoStorage, then starts ProfilePageActivity under Robolectric and reads its name, email,
 * gender and phone views. The phone view is expected to be empty until the verified flag is true.
 */
package com.valneza.dudegenie.profile;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import com.valneza.dudegenie.R;
import com.valneza.dudegenie.auth.SessionManager;
import com.valneza.dudegenie.auth.UserInfoStorage;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProfilePageActivityTest {

    /**
     * Returns the texts in the order name, email, gender, phone, which is the order of the
     * expected lists below. A missing view gives a NullPointerException, and a view that is not a
     * TextView gives a ClassCastException.
     */
    private static List<String> shown(Activity page) {
        List<String> shown = new ArrayList<>();
        for (int id : new int[]{R.id.profile_name, R.id.profile_email, R.id.profile_gender, R.id.profile_phone}) {
            shown.add(((TextView) page.findViewById(id)).getText().toString());
        }
        return shown;
    }

    /** The signed-in user's details; the phone only once it is verified. */
    @Test
    public void showsTheSignedInUser() {
        Context context = RuntimeEnvironment.getApplication();
        SessionManager session = new SessionManager(context);
        // The expected name, gender and email in the assertions come from this call. The phone is
        // not part of the session and is set on UserInfoStorage instead.
        session.createLoginSession("Asha Rao", "1001", "female", "asha@mail.example", "", "token", "google");
        UserInfoStorage user = new UserInfoStorage(context);
        user.setUserPhone("9876543210");
        user.setUserVerified(false);
        assertEquals(List.of("Asha Rao", "asha@mail.example", "female", ""),
                shown(Robolectric.buildActivity(ProfilePageActivity.class).setup().get()));
        // A second activity is built after the flag changes, so its views are filled from the
        // stored values again.
        user.setUserVerified(true);
        assertEquals(List.of("Asha Rao", "asha@mail.example", "female", "9876543210"),
                shown(Robolectric.buildActivity(ProfilePageActivity.class).setup().get()));
    }
}
