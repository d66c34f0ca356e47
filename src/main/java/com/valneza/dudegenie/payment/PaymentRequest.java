/*
 * Posts the amount, the chat row id and the session's customer id as form fields through the
 * app-wide Volley queue, and waits for Volley to call one of two listeners. Only a JSON reply
 * whose success flag is true goes further: its transaction_id, with the same amount and chat row
 * id, travels as extras into the gateway screen. A reply without that flag, a body that does not
 * parse or a network error ends after a log line, and the caller hears nothing back.
 */
package com.valneza.dudegenie.payment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.stubs.payment.PaymentGatewayActivity;
import com.valneza.dudegenie.app.AppController;
import com.valneza.dudegenie.auth.SessionManager;
import com.valneza.dudegenie.chat.pubnub.PubNubConstants;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the backend for a transaction id for a chat payment row, then starts the payment gateway
 * for result (PAYMENT_COMPLETED_REQUEST). The context must be the chat activity, which gets the
 * result.
 */
public class PaymentRequest {
    private static final String URL_TRANSACTION = "https://backend.sample.example/payment_transaction/";
    private static final String TAG = PaymentRequest.class.getSimpleName();
    public static final String EXTRA_TRANSACTION_ID = "transaction_id";
    public static final String EXTRA_AMOUNT = "amount";
    public static final String EXTRA_CHAT_ROW_ID = "chat_row_id";
    private Context context;

    public PaymentRequest(Context context) {
        this.context = context;
    }

    /**
     * Returns nothing. The transaction id reaches only the gateway screen, and any outcome is
     * known only through the activity result that screen later sends back.
     */
    public void getTransactionID(final int amount, final int chatRowId) {
        StringRequest strReq = new StringRequest(Request.Method.POST,
                URL_TRANSACTION, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.v(TAG, "transaction response=" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // optBoolean yields false when the key is missing, so such a reply starts
                    // nothing.
                    if (jsonObject.optBoolean("success")) {
                        Intent intent = new Intent(context, PaymentGatewayActivity.class);
                        // getString throws when transaction_id is absent, and the catch below then
                        // drops the reply before the gateway starts.
                        intent.putExtra(EXTRA_TRANSACTION_ID, jsonObject.getString("transaction_id"));
                        intent.putExtra(EXTRA_AMOUNT, amount);
                        intent.putExtra(EXTRA_CHAT_ROW_ID, chatRowId);
                        ((Activity) context).startActivityForResult(intent,
                                PubNubConstants.REQUEST_CODE.PAYMENT_COMPLETED_REQUEST);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.v(TAG, "transaction error=" + error.getMessage());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it builds the POST body. The customer id is read from
                // SessionManager at that moment, not when getTransactionID is called.
                Map<String, String> params = new HashMap<String, String>();
                params.put("amount", String.valueOf(amount));
                params.put("chat_row_id", String.valueOf(chatRowId));
                params.put("customer_id", new SessionManager(context).getGenieId());
                return params;
            }

            @Override
            public Priority getPriority() {
                return Priority.NORMAL;
            }
        };
        // Each attempt may take up to 25000 ms before it counts as timed out; the retry count and
        // backoff multiplier are Volley's defaults.
        strReq.setRetryPolicy(new DefaultRetryPolicy(25000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // No cached answer is reused, so every call asks the server for a new transaction.
        strReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(strReq, TAG);
    }
}
