/*
 * Finishes a social login by saving the UserProfile through SessionManager and opening the next
 * screen in a new task, finishing the calling activity. moveToRegistrationPartTwo is the path
 * LoginActivity uses: it stores the profile and sends it as JSON to HomePage. startRegistration
 * instead POSTs the profile and the device's ANDROID_ID through the app's Volley queue, and when
 * the reply has success true it stores the session and opens LandingPageActivity. The caller owns
 * the progress dialog, which this class dismisses only on a server reply or a network error.
 */
package com.valneza.dudegenie.auth;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.valneza.dudegenie.R;
import com.valneza.dudegenie.app.AppController;
import com.valneza.dudegenie.landing.HomePage;
import com.valneza.dudegenie.landing.LandingPageActivity;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores the logged-in user's session and registers the user with the backend.
 */
public class RegisterUser {
    private static String TAG = RegisterUser.class.getSimpleName();
    private Activity activity;
    private ProgressDialog progressDialog;
    private static String registerURL = "https://backend.example/user_login_details/";
    private String android_id;
    public RegisterUser(Activity activity, ProgressDialog progressDialog) {
        this.activity = activity;
        this.progressDialog = progressDialog;
        // Read once per instance and sent as device_id with every registration request.
        this.android_id = Settings.Secure.getString(activity.getContentResolver(),Settings.Secure.ANDROID_ID);
    }


    /*Entry point for registering the user*/
    public void moveToRegistrationPartTwo( final UserProfile user){
        // The session is written first, so the next screen already sees IsLoggedIn as true.
        storeUserSession(user);
        launchOTPVerification(user);
    }

    //StartRegistration and Validation
    public void startRegistration(final UserProfile user) {

        // Volley delivers both listeners on the main thread, so they can touch the dialog and show
        // Toasts.
        StringRequest strReg = new StringRequest(Request.Method.POST, registerURL,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        VolleyLog.d(TAG, "Response: " + response.toString());
                        try {
                            // The dialog is dismissed on a response and on a network error.
                            progressDialog.dismiss();
                            Log.d(TAG, "Received Response, Parsing Response");
                            // A body that is not valid JSON throws JSONException, which is caught
                            // below and shown as an error Toast.
                            parseRegisterResponse(new JSONObject(response), user);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(activity, "Some error occurred, Try Again", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                Log.d(TAG, error.getMessage() + "," + error.toString());
                progressDialog.dismiss();
                Toast.makeText(activity, "Network problem occurred. Try again!", Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Volley encodes this map as the form body of the POST.
                Map<String, String> params = new HashMap<String, String>();
                params.put("name", user.getName());
                params.put("email", user.getEmail());
                params.put("oauth_token", user.getPass());
                params.put("register_method", user.getProvider());
                params.put("oauth_id", user.getUid());
                params.put("gender", user.getGender());
                params.put("device_id", android_id);
                Log.d(TAG, "device_id" + android_id);
                return params;
            }

            /*To determine the priority in the queue*/
            @Override
            public Request.Priority getPriority() {
                return Request.Priority.HIGH;
            }
        };

        //Adding request to request queue
        strReg.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(strReg, TAG);

    }

    //Parse the registration response from the server
    public void parseRegisterResponse(JSONObject json,UserProfile user) {
        try {
            // A missing "success" key throws JSONException, which is only printed and shows the
            // user nothing. A reply such as {"success":false,"msg":"x"} logs the message and shows
            // a Toast instead.
            if (json.getString("success") != null) {
                // getBoolean accepts a JSON boolean or the string "true"/"false".
                if (json.getBoolean("success")) {
                    storeUserSession(user);
                    launchHomepage();
                } else {
                    Log.d(TAG, "Error in response" + json.optString("msg"));
                    Toast.makeText(activity, "Some error occurred, Try Again", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void storeUserSession(UserProfile user) {
        // Every SessionManager writes the same preferences file, so a fresh instance here writes
        // the same login data the rest of the app reads.
        SessionManager session = new SessionManager(activity);
        session.createLoginSession(user.getName(), user.getUid(), user.getGender(), user.getEmail(), user.getProfilePic(), user.getPass(), user.getProvider());

    }


    private void launchHomepage() {
        launch(new Intent(activity, LandingPageActivity.class));
    }


    private void launchOTPVerification(UserProfile userProfile) {
        Intent i = new Intent(activity, HomePage.class);
        // The profile travels as Gson JSON under the "LoginObject" extra, which the receiving
        // screen must read by that key.
        i.putExtra("LoginObject", new Gson().toJson(userProfile));
        launch(i);
    }

    /** Opens the screen in place of the login screen. */
    private void launch(Intent i) {
        // Clears the existing task so Back cannot return to the login screen.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The custom transition is used only on API levels above KitKat; older devices get the
        // default animation.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            Bundle bndlanimation =
                    ActivityOptions.makeCustomAnimation(activity, R.anim.transition_in,
                            R.anim.transition_out).toBundle();
            activity.startActivity(i, bndlanimation);
        } else {
            activity.startActivity(i);
        }
        activity.finish();
    }

}
