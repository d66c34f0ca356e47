// Stand-in for Google Play services (com.google.android.gms.common.SignInButton), written for this
// project; not the vendor's code. A tap chooses the account of the sign-in setting (as the
// account chooser would) and then runs the listener the app set, which connects.
package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import stubs.signin.SignInSettings;

public class SignInButton extends Button {

    private OnClickListener externalListener;

    public SignInButton(Context context) {
        this(context, null);
    }

    public SignInButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public SignInButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setText("Sign in with Google");
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SignInSettings.googleAccountChosen = true;
                if (externalListener != null) {
                    externalListener.onClick(v);
                }
            }
        });
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        externalListener = listener;
    }
}
