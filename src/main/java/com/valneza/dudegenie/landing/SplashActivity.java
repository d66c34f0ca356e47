/*
 * Decides where the app goes after launch: it either waits out a short splash or fetches a remote
 * meta document that can force or offer an app update, then sends the user to login, profile
 * completion or the landing page. onResume picks the path from the stored time of the last
 * successful check and from connectivity. getTags records the response through AppInfoStorage and
 * then either shows an update dialog or calls checkUserStatus. checkUserStatus is the single exit:
 * each of its branches starts another activity and finishes this one. onStop cancels the tagged
 * request and the pending delayed call, so a later onResume runs the whole decision again.
 */
package com.valneza.dudegenie.landing;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.WindowManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.valneza.dudegenie.R;
import com.valneza.dudegenie.app.AppController;
import com.valneza.dudegenie.auth.LoginActivity;
import com.valneza.dudegenie.auth.SessionManager;
import com.valneza.dudegenie.auth.UserInfoStorage;
import com.valneza.dudegenie.auth.UserProfile;
import com.valneza.dudegenie.chat.storage.PrefStorage;
import com.valneza.dudegenie.gcm.GCMSettings;
import com.valneza.dudegenie.main.AppInfoStorage;
import com.google.gson.Gson;
import com.localytics.android.Localytics;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {

    /**
     * Delay in milliseconds before routing when the meta fetch is skipped; the fetch path routes
     * as soon as its response arrives.
     */
    private static int SPLASH_TIME_OUT = 3000;

    private RequestQueue mRequestQueue;
    private AppInfoStorage appInfoStorage;
    private Context mContext;
    /**
     * Handler and runnable are created once in onCreate so that onStop removes exactly the
     * runnable that onResume posted.
     */
    private Handler mHandler;
    private Runnable mRunnable;
    /**
     * Kept as fields so onResume can close them when the user returns from the Settings or Play
     * Store screen they open.
     */
    private AlertDialog enableNetworkDialog, playStoreDialog;
    /**
     * Filled by String.format in getTags, where the first %s receives the URL-encoded versionCode.
     */
    private String tagUrl = "https://meta-service.example/common/meta/?version=%s&customer_id=%s";
    private String noUpdateRequired = "http://www.mocky.io/v2/5604308814d5def7012a8152";
    private String updateRequired = "http://www.mocky.io/v2/560430d614d5def5012a8153";
    private String updateOptional = "http://www.mocky.io/v2/5604311614d5de07022a8154";
    private AlertDialog alertDialog;
    /**
     * Also serves as the Volley request tag, which onStop uses to cancel a fetch still in flight.
     */
    private final String TAG = SplashActivity.class.getSimpleName();
    // Minimum interval between tag fetches (4 hours)
    private long tagFetchInterval = 4 * 60 * 60 * 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_page);
        mContext = this;
        appInfoStorage = new AppInfoStorage(mContext);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mHandler = new Handler();
        mRunnable = new Runnable() {
            @Override
            public void run() {
                checkUserStatus();
            }
        };

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Dialogs left open while the user was in Settings or the Play Store are closed here,
        // because the checks below run again and may show a fresh one.
        if (enableNetworkDialog != null && enableNetworkDialog.isShowing()) {
            enableNetworkDialog.dismiss();
        }
        if (playStoreDialog != null && playStoreDialog.isShowing()) {
            playStoreDialog.dismiss();
        }
        long lastUpdateTime = appInfoStorage.getLastSuccessfulUpdate();
        long currentTime = System.currentTimeMillis();
        // Example: a last success at 10:00 and a resume at 12:00 give a 2 h gap, under the 4 h
        // interval, so there is no fetch and routing follows after SPLASH_TIME_OUT. At 15:00 the
        // gap is 5 h, so the meta document is fetched if a network is connected.
        if (currentTime - lastUpdateTime < tagFetchInterval) {
            Log.d("dev_tags", "less than 24hrs");
            // On the skip path the last check still counts, so the flags are set as if a fetch had
            // succeeded with no hard update.
            appInfoStorage.setTagUpdateRequired(false);
            appInfoStorage.setHardUpdateSuccess(true);
            mHandler.postDelayed(mRunnable, SPLASH_TIME_OUT);

        } else {
            if (isNetworkAvailable()) {
                Log.d("dev_tags", "more than 24hrs");
                getTags();
            } else {
                // Without a connection nothing routes onward: the dialog cannot be cancelled, and
                // the next onResume tries again.
                switchOnInternetSettings();
            }
        }
    }

    /**
     * Fetches the meta document for the installed versionCode and records the outcome in
     * AppInfoStorage; every outcome except a required or offered update ends in checkUserStatus.
     * An error response, a false success flag or unparsable JSON marks the tags as needing an
     * update and the hard-update check as failed. None of these records the last-success time, so
     * the next resume fetches again.
     */
    public void getTags() {
        Log.d("dev_tags", "in get tags");
        // The shared application queue is looked up lazily and reused on later resumes.
        if (mRequestQueue == null) {
            mRequestQueue = AppController.getInstance().getRequestQueue();
        }
        // Stays 0 if the package lookup fails, and 0 is then sent as the version.
        int versionCode = 0;
        try {
            versionCode = mContext.getPackageManager().getPackageInfo(
                    mContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String version = String.valueOf(versionCode);
        // Example: versionCode 42 puts version=42 into the query.
        String url = String.format(tagUrl, Uri.encode(version), "");
        Log.d(TAG, "url : " + url);
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject obj = new JSONObject(s);
                    // A missing or false success flag is handled as a failed fetch; the raw body
                    // is stored as tags only when the flag is true.
                    if (obj.has("success") && obj.getBoolean("success")) {
                        Log.d("dev_tags", "successfully fetched tags");
                        appInfoStorage.setTagUpdateRequired(false);
                        appInfoStorage.setTags(s);
                        if (obj.has("version")) {
                            Log.d(TAG, "version tag present");
                            // The result is not used. A NameNotFoundException from this lookup is
                            // caught below, which marks the hard-update check as passed and routes
                            // on.
                            mContext.getPackageManager().getPackageInfo(
                                    mContext.getPackageName(), 0);
                            // getJSONObject and the getBoolean calls below throw JSONException
                            // when a value has another type, which sends the flow to the
                            // parse-failure branch.
                            JSONObject version = obj.getJSONObject("version");
                            boolean hardUpdate = false, showPopup = false;
                            // A missing hard_update key counts as a failed hard-update check, even
                            // though the fetch itself succeeded. Only a check that demands no hard
                            // update records the time, so a failed fetch or a pending hard update
                            // is fetched again on the next resume.
                            if (version.has("hard_update")) {
                                Log.d(TAG, "hard update tag present");
                                hardUpdate = version.getBoolean("hard_update");
                                appInfoStorage.setHardUpdateSuccess(true);
                                if (!hardUpdate) {
                                    appInfoStorage.setLastSuccessfulUpdate(System.currentTimeMillis());
                                }
                            } else {
                                Log.d(TAG, "hard_update tag is not present");
                                appInfoStorage.setHardUpdateSuccess(false);
                            }
                            if (version.has("show_popup")) {
                                showPopup = version.getBoolean("show_popup");
                            } else {
                                Log.d(TAG, "show_popup tag is not present");
                            }

                            // A hard update shows a non-cancellable dialog and routes nowhere.
                            // Because no time was recorded, returning from the store makes
                            // onResume close the dialog and fetch again. An optional update shows
                            // a cancellable dialog, and cancelling it continues to
                            // checkUserStatus.
                            if (hardUpdate) {
                                Log.d(TAG, "hard update required");
                                showPlayStoreDialog(false);
                            } else {
                                if (showPopup) {
                                    Log.d(TAG, "hard update not required but update present and show a popup");
                                    showPlayStoreDialog(true);
                                } else {
                                    Log.d(TAG, "hard = false ; show popup = false");
                                    checkUserStatus();
                                }
                            }
                        } else {
                            Log.d(TAG, "No Verison tag in the response");
                            appInfoStorage.setHardUpdateSuccess(false);
                            checkUserStatus();
                        }
                    } else {
                        Log.d(TAG, "success = false while fetching tags");
                        appInfoStorage.setTagUpdateRequired(true);
                        appInfoStorage.setHardUpdateSuccess(false);
                        checkUserStatus();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d(TAG, "JSON Exception while parsing response from server");
                    appInfoStorage.setTagUpdateRequired(true);
                    appInfoStorage.setHardUpdateSuccess(false);
                    checkUserStatus();
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    Log.d(TAG, "PackageManager.NameNotFoundException while parsing response from server");
                    // Unlike the other failures, this marks the hard-update check as passed and
                    // leaves the tag flag as it was set above.
                    appInfoStorage.setHardUpdateSuccess(true);
                    checkUserStatus();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.d(TAG, "error while fetching tags : " + volleyError.getMessage());
                appInfoStorage.setTagUpdateRequired(true);
                appInfoStorage.setHardUpdateSuccess(false);
                checkUserStatus();
            }
        }) {
            @Override
            public Priority getPriority() {
                // HIGH priority lets this request be dispatched ahead of lower-priority requests
                // waiting in the shared queue.
                return Priority.HIGH;
            }
        };
        request.setTag(TAG);
        // Caching is off, so each fetch reaches the server instead of replaying a stored response.
        request.setShouldCache(false);
        mRequestQueue.add(request);
    }

    /**
     * With cancellable false, back presses and outside taps do nothing, so only Update remains.
     * With true, cancelling continues routing. Pressing Update dismisses the dialog without
     * cancelling it, so only the store opens.
     */
    private void showPlayStoreDialog(final boolean cancellable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setCancelable(cancellable);
        builder.setMessage("Please update your to avail our awesome services");
        builder.setIcon(R.drawable.launcher_icon);
        builder.setTitle("Update APP");
        builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                openPlayStore();
            }
        });
        playStoreDialog = builder.create();
        playStoreDialog.show();
        // Registering after show still works, because a cancel can only happen once the dialog is
        // visible.
        playStoreDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                checkUserStatus();
            }
        });

    }


    private void openPlayStore() {
        final String appPackageName = mContext.getPackageName();
        // The market: scheme opens the store app; if no activity handles it,
        // ActivityNotFoundException falls back to the store web page.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (android.content.ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * Returns true as soon as any reported network is CONNECTED; a missing service or a null array
     * counts as offline.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivity = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null)
                for (int i = 0; i < info.length; i++)
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }

        }
        return false;
    }

    /**
     * Routes the user and finishes this activity in every branch, so back navigation does not
     * return to the splash. The tests run in this order: an app update forces a full reset and
     * login; a missing or empty session email goes to login; a missing phone or an unverified user
     * goes to HomePage with the profile; everyone else goes to LandingPageActivity.
     */
    public void checkUserStatus() {
        // After an update this clears the OTP and verification flags and the stored channel and
        // agent info, unregisters push channels and logs out, then shows login.
        if (new AppInfoStorage(mContext).isAppUpdated()) {
            new UserInfoStorage(this).setOTPRequested(false);
            new UserInfoStorage(this).setUserVerified(false);
            new AppInfoStorage(this).setAppVersion();
            new PrefStorage(this).setPubnubChannel("");
            new PrefStorage(this).setAgentInfo("");
            new GCMSettings(this).unregisterPubnubGcmChannels();
            new SessionManager(getApplicationContext()).logoutUser();
            Localytics.tagEvent("Logout");
            Intent intent = new Intent(mContext, LoginActivity.class);
            startActivity(intent);
            finish();
        } else {
            // The null test comes first so equalsIgnoreCase is never called on null; each test
            // reads from a new SessionManager.
            if ((new SessionManager(this).getUserDetails().get("email") == null) || (((new SessionManager(this).getUserDetails().get("email")).equalsIgnoreCase("")))) {
                new GCMSettings(this).unregisterPubnubGcmChannels();
                Intent intent = new Intent(mContext, LoginActivity.class);
                startActivity(intent);
                finish();
            } else {
                // Short-circuit order matters: a null phone stops before equalsIgnoreCase, and a
                // user who has a phone but is unverified also takes this branch.
                if (((new UserInfoStorage(this)).getUserPhone() == null) || ((new UserInfoStorage(this)).getUserPhone().equalsIgnoreCase("")) || !(new UserInfoStorage(this)).getUserVerified()) {
                    Log.d("dev_otp", "fetching user session details");
                    SessionManager session = new SessionManager(mContext);
                    HashMap<String, String> user = session.getUserDetails();
                    UserProfile userObject = new UserProfile();
                    userObject.setEmail(user.get("email"));
                    userObject.setName(user.get("name"));
                    // The session's oauth value is carried in the pass field.
                    userObject.setPass(user.get("oauth"));
                    userObject.setProvider(user.get("provider"));
                    userObject.setUid(user.get("uid"));
                    userObject.setGender(user.get("gender"));
                    userObject.setProfilePic(user.get("pic"));
                    Log.d("dev_otp", "user details: " +
                            "name:" + userObject.getName() + "; " +
                            "email:" + userObject.getEmail() + "; " +
                            "provider : " + userObject.getProvider() + "; " +
                            "gender : " + userObject.getGender());
                    Intent intent = new Intent(mContext, HomePage.class);
                    // HomePage receives the profile as a Gson JSON string under the LoginObject
                    // extra, so both sides must use that key.
                    intent.putExtra("LoginObject", new Gson().toJson(userObject));
                    startActivity(intent);
                    finish();
                } else {
                    Intent homePage = new Intent(mContext, LandingPageActivity.class);
                    startActivity(homePage);
                    finish();
                }
            }
        }
    }


    /**
     * Non-cancellable; its one button opens Wi-Fi settings, and on return onResume repeats the
     * connectivity check.
     */
    private void switchOnInternetSettings() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Switch on Internet");
        alertDialog.setMessage("Seems like your Internet is down! Kindly, " + "switch on your mobile data to enter the world of DudeGenie.");
        alertDialog.setIcon(R.drawable.launcher_icon);
        alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });
        alertDialog.setCancelable(false);
        enableNetworkDialog = alertDialog.create();
        enableNetworkDialog.show();
    }

    /**
     * Cancel only logs and closes the dialog; OK opens the store the same way as openPlayStore,
     * trying market: first and then the web page.
     */
    private void showAppUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder
                .setIcon(R.drawable.launcher_icon)
                .setMessage("Please update the app to continue further.")
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Log.d(TAG, "Cancel clicked when asked to update the app");
                    }
                }).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                final String appPackageName = mContext.getPackageName();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });
        alertDialog = builder.create();
        alertDialog.show();
    }
    
    /**
     * Cancelling by tag keeps Volley from delivering the fetch's callbacks, and removing the
     * runnable stops a delayed routing, so nothing navigates from a stopped activity and onResume
     * starts over.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(TAG);
        }
        mHandler.removeCallbacks(mRunnable);
    }

}
