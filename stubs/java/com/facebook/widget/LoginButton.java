// Stand-in for the Facebook Android SDK 3 (com.facebook.widget.LoginButton), written for this
// project; not the vendor's code. A tap runs the listener the app set and logs in: it opens a new
// active Session for the account of the sign-in setting and tells the session status callback.
package com.facebook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.FacebookException;
import com.facebook.Session;

import java.util.List;

public class LoginButton extends Button {

    public interface OnErrorListener {
        void onError(FacebookException error);
    }

    private OnClickListener externalListener;
    private OnErrorListener onErrorListener;
    private Session.StatusCallback sessionStatusCallback;

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public LoginButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setText("Log in with Facebook");
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (externalListener != null) {
                    externalListener.onClick(v);
                }
                // Every tap opens a new session, even while one is open. The SDK button offers to
                // log out instead.
                Session session = new Session(getContext());
                Session.setActiveSession(session);
                FacebookException error = session.open(sessionStatusCallback);
                if (error != null && onErrorListener != null) {
                    onErrorListener.onError(error);
                }
            }
        });
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        externalListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setReadPermissions(List<String> permissions) {
        // The stand-in's account answers with every field the setting holds.
    }

    public void setSessionStatusCallback(Session.StatusCallback callback) {
        sessionStatusCallback = callback;
    }
}
