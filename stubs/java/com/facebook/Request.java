// Stand-in for the Facebook Android SDK 3 (com.facebook.Request), written for this project; not
// the vendor's code. The Graph "/me" answer is the account named by the sign-in setting
// (stubs.signin.SignInSettings, keys facebook.id/name/email/gender).
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.HashMap;
import java.util.Map;

import stubs.signin.SignInSettings;

public class Request {

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    private final Session session;
    private final GraphUserCallback callback;

    private Request(Session session, GraphUserCallback callback) {
        this.session = session;
        this.callback = callback;
    }

    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        return new Request(session, callback);
    }

    /**
     * No network request is made and nothing is returned, unlike the SDK, whose executeAsync sends
     * the Graph request and returns a RequestAsyncTask.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String id = SignInSettings.get("facebook.id");
                if (session == null || !session.isOpened() || id == null) {
                    callback.onCompleted(null, new Response(new FacebookException("The session is not open")));
                    return;
                }
                Map<String, Object> properties = new HashMap<String, Object>();
                properties.put("id", id);
                for (String key : new String[]{"name", "email", "gender"}) {
                    String value = SignInSettings.get("facebook." + key);
                    if (value != null) {
                        properties.put(key, value);
                    }
                }
                callback.onCompleted(new GraphUser(properties), new Response(null));
            }
        });
    }
}
