/*
 * Sends three form-encoded POST requests for phone verification through the app-wide Volley queue,
 * each with a 25-second timeout and caching turned off. getOTP and getOTPViaCall post only the
 * mobile number to their endpoints and pass the raw reply or error straight to the caller's
 * VolleyCallback. sendOTP posts the entered code with profile and device data and parses the reply
 * itself. Only when both "success" and "result" are true does it store the verified state, channel
 * and customer id before reporting success. Any other reply becomes a "Verification failed" error.
 * The phone number must already be saved in UserInfoStorage before sendOTP, because its form reads
 * it from there.
 */
package com.valneza.dudegenie.auth.otp;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.valneza.dudegenie.app.AppController;
import com.valneza.dudegenie.auth.SessionManager;
import com.valneza.dudegenie.auth.UserInfoStorage;
import com.valneza.dudegenie.auth.UserProfile;
import com.valneza.dudegenie.chat.storage.PrefStorage;
import com.localytics.android.Localytics;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OTPRequestsNew {
    private static final String URL_NEW_OTP = "https://backend.sample.example/request_otp_v2/";
    private static final String URL_VERIFY_OTP = "https://backend.sample.example/otp_verification/";
    private static final String TAG = OTPRequestsNew.class.getSimpleName();
    private static final String URL_FAIL_OTP = "https://backend.sample.example/request_otp_via_call/";
    private Context context;

    public OTPRequestsNew(Context context) {
        this.context = context;
    }

    /**
     * Each request reports to onSuccess with the raw response body, or to onError with Volley's
     * own error or a VolleyError built in this class.
     */
    public interface VolleyCallback {
        void onSuccess(String result);

        void onError(VolleyError error);
    }

    public void getOTP(final String mobileNumber, final VolleyCallback volleyCallback) {

        // adding analytics
        HashMap<String, String> attributes = new HashMap<String, String>();
        attributes.put("", "PayUMoney");
        // The analytics event is tagged before the request is queued, so it counts attempts rather
        // than successful replies.
        Localytics.tagEvent("OTP",attributes);

        StringRequest strReq = new StringRequest(Request.Method.POST,
                URL_NEW_OTP, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                volleyCallback.onSuccess(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                volleyCallback.onError(error);
            }
        }) {

            // Volley calls getParams when it encodes the body, so the form carries the single
            // field mobile_number.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("mobile_number", mobileNumber);
                return params;
            }

            @Override
            public Priority getPriority() {
                return Priority.NORMAL;
            }

        };
        // With Volley's default of one retry and a backoff multiplier of 1, a slow server gets a
        // 25 s attempt and then a 50 s one, since each retry adds timeout × multiplier.
        strReq.setRetryPolicy(new DefaultRetryPolicy(25000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding String request to request queue
        strReq.setShouldCache(false);
        // Queuing hands the request to Volley; the listeners above fire later, so getOTP returns
        // before any reply arrives.
        AppController.getInstance().addToRequestQueue(strReq, TAG);
    }

    /**
     * The method argument only feeds the analytics attribute; the mobile number actually posted is
     * read from UserInfoStorage in getParams, not taken from mobile_number.
     */
    public void sendOTP(final String mobile_number, final String method,String otp, final String device_id, final UserProfile userProfile, final VolleyCallback volleyCallback) {
        final String urlVerifyNumber =URL_VERIFY_OTP;
        final StringRequest strReq = new StringRequest(Request.Method.POST,
                urlVerifyNumber, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                VolleyLog.d(TAG, "Response: " + response.toString());
                Log.v(TAG,"verify URL ="+urlVerifyNumber+", response="+response.toString());
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A reply without a "success" key is reported as a failure and no stored flag
                    // is changed.
                    if (jsonObject.has("success")) {

                        if (jsonObject.getBoolean("success")) {
                            Log.d("tester", "success : true");
                        }
                        if (jsonObject.getBoolean("result")) {
                            Log.d("tester", "result : true");
                        }
                        // Both keys must be true. For example, {"success":true} alone makes
                        // getBoolean("result") above throw JSONException, which lands in the catch
                        // and reports failure.
                        if (jsonObject.getBoolean("success") && jsonObject.getBoolean("result")) {
                            // user successfully matches the entered otp, store the verification
                            new UserInfoStorage(context).setUserVerified(true);
                            new UserInfoStorage(context).setOTPRequested(true);
                            HashMap<String, String> attributes = new HashMap<String, String>();
                            attributes.put("VERIFIED", method);
                            Localytics.tagEvent("OTP",attributes);
                            String pubnubChannel = jsonObject.getString("channel");
                            Log.v(TAG,"channel="+pubnubChannel);
                            Log.v(TAG,"verify response="+response.toString());
                            // Channel and customer id are handed to their stores before onSuccess
                            // is called.
                            new PrefStorage(context).setPubnubChannel(jsonObject.getString("channel"));
                            new SessionManager(context).setGenieId(jsonObject.getString("customer_id"));
                            volleyCallback.onSuccess(response);
                        } else {
                            // user entered wrong otp
                            new UserInfoStorage(context).setUserVerified(false);
                            volleyCallback.onError(new VolleyError("Verification failed"));
                        }
                    } else {
                        volleyCallback.onError(new VolleyError("Verification failed"));
                    }
                } catch (JSONException e) {
                    // Malformed JSON or a missing or non-boolean flag ends here, so the caller
                    // sees the same "Verification failed" message as for a wrong code.
                    e.printStackTrace();
                    volleyCallback.onError(new VolleyError("Verification failed"));
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                volleyCallback.onError(error);
            }
        }) {

            // This runs when Volley builds the body, so the phone number sent is whatever
            // UserInfoStorage holds at that moment. The profile's provider and uid go out as
            // register_method and oauth_id.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("mobile_number", new UserInfoStorage(context).getUserPhone());
                params.put("email", userProfile.getEmail());
                params.put("otp", otp);
                params.put("name", userProfile.getName());
                params.put("oauth_token", userProfile.getPass());
                params.put("register_method", userProfile.getProvider());
                params.put("oauth_id", userProfile.getUid());
                params.put("gender", userProfile.getGender());
                params.put("device_id", device_id);
                // Only the field names are logged, not their values.
                Log.v(TAG,"verify otp params="+params.keySet());
                return params;
            }

            @Override
            public Priority getPriority() {
                return Priority.NORMAL;
            }
        };
        strReq.setRetryPolicy(new DefaultRetryPolicy(25000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding String request to request queue
        strReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(strReq, TAG);
    }

    /**
     * Same single-field form, timeout and cache setting as getOTP, posted to a different endpoint,
     * with no analytics event.
     */
    public void getOTPViaCall(final String mobileNumber, final VolleyCallback volleyCallback) {
        StringRequest strReq = new StringRequest(Request.Method.POST,
                URL_FAIL_OTP, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                volleyCallback.onSuccess(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                volleyCallback.onError(error);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("mobile_number", mobileNumber);
                return params;
            }

            @Override
            public Priority getPriority() {
                return Priority.NORMAL;
            }

        };
        strReq.setRetryPolicy(new DefaultRetryPolicy(25000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding String request to request queue
        strReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(strReq, TAG);

    }
}
