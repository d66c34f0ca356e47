/*
 * Fills the profile screen once, in onCreate, from stored values. It gives the toolbar an up arrow
 * and shows the title in the layout's own TextView, then copies the session fields and the picture
 * into their views. Nothing here reloads them, so values changed elsewhere appear only when the
 * activity is created again.
 */
package com.valneza.dudegenie.profile;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.valneza.dudegenie.R;
import com.valneza.dudegenie.auth.SessionManager;
import com.valneza.dudegenie.auth.UserInfoStorage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

/**
 * Shows the signed-in user's name, email, gender and picture from SessionManager and the verified
 * phone from UserInfoStorage.
 */
public class ProfilePageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_page);

        Toolbar toolbar = (Toolbar) findViewById(R.id.profile_toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar just above makes getSupportActionBar non-null here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The built-in title is hidden so that only the toolbar_title text shows.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((TextView) findViewById(R.id.toolbar_title)).setText("Profile");

        HashMap<String, String> user = new SessionManager(this).getUserDetails();
        ((TextView) findViewById(R.id.profile_name)).setText(user.get(SessionManager.KEY_NAME));
        ((TextView) findViewById(R.id.profile_email)).setText(user.get(SessionManager.KEY_EMAIL));
        ((TextView) findViewById(R.id.profile_gender)).setText(user.get(SessionManager.KEY_GENDER));
        // When the user is not verified, the phone field keeps whatever text the layout gives it.
        UserInfoStorage userInfoStorage = new UserInfoStorage(this);
        if (userInfoStorage.getUserVerified()) {
            ((TextView) findViewById(R.id.profile_phone)).setText(userInfoStorage.getUserPhone());
        }
        // An empty or null picture URI shows img_default; a failed download shows img_error.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.img_default)
                .showImageOnFail(R.drawable.img_error)
                .build();
        ImageLoader.getInstance().displayImage(user.get(SessionManager.KEY_PIC),
                (ImageView) findViewById(R.id.profile_pic), options);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow arrives as android.R.id.home and is treated like the back key, so
        // it returns to the previous screen.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
