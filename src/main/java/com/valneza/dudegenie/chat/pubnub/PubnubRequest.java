package com.valneza.dudegenie.chat.pubnub;

import android.app.Activity;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.valneza.dudegenie.app.AppController;
import com.valneza.dudegenie.auth.SessionManager;
import com.valneza.dudegenie.chat.storage.PrefStorage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the chat backend for an agent for this customer's channel. The answer is
 * {"success":true,"agent":"..."}; the agent is stored and the pending messages are sent again.
 */
public class PubnubRequest {
    private static final String URL_REQUEST_AGENT = "https://backend.sample.example/request_agent/";
    private static final String TAG = PubnubRequest.class.getSimpleName();
    private Activity activity;

    public PubnubRequest(Activity activity) {
        this.activity = activity;
    }

    public void updateAgent() {
        StringRequest strReq = new StringRequest(Request.Method.POST,
                URL_REQUEST_AGENT, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.v(TAG, "request agent response=" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optBoolean("success")) {
                        String agent = jsonObject.getString("agent");
                        new PrefStorage(activity).setAgentInfo(agent);
                        PubNub.getInstance().setAGENT_DATA(agent);
                        PubNub.getInstance().retryFailedMessages();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.v(TAG, "request agent error=" + error.getMessage());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("channel", new PrefStorage(activity).getPubnubChannel());
                params.put("customer_id", new SessionManager(activity).getGenieId());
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
        strReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(strReq, TAG);
    }
}
