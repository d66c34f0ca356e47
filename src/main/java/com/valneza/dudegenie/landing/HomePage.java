/*
 * Runs the phone-verification screen around a two-page pager. One broadcast receiver handles all
 * requests: it is registered in onStart and removed in onStop. Depending on the action, it stores
 * the phone number and asks OTPRequestsNew to send a code by SMS or by call, or to verify a code
 * that was typed or read from an incoming SMS. A successful verification posts the shared
 * mRunnable. On page 0 that runnable moves the pager to page 1; on page 1 it starts
 * LandingPageActivity in a fresh task and finishes. Errors go back out as broadcasts or as a
 * toast.
 */
package com.valneza.dudegenie.landing;

import android.app.ActivityOptions;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsMessage;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.valneza.dudegenie.R;
import com.valneza.dudegenie.auth.UserInfoStorage;
import com.valneza.dudegenie.auth.UserProfile;
import com.valneza.dudegenie.auth.otp.OTPRequestsNew;
import com.valneza.dudegenie.landing.adapter.OTPpagerAdapter;
import com.valneza.dudegenie.notboringactionbar.KenBurnsSupportView;
import com.valneza.dudegenie.util.CustomViewPager;
import com.valneza.dudegenie.util.FixedSpeedScroller;
import com.google.gson.Gson;
import com.localytics.android.Localytics;
import com.splunk.mint.Mint;

import java.lang.reflect.Field;
import java.util.HashMap;

public class HomePage extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = HomePage.class.getSimpleName();
    /**
     * Created in onCreate; every network request in this class goes through it, so no broadcast
     * may arrive before onCreate has run.
     */
    private OTPRequestsNew otpRequestsNew;
    /**
     * mHandler and mRunnable are shared by the receiver, the sendOTP success callback and onStop,
     * which cancels any pending post.
     */
    private Handler mHandler;
    private Runnable mRunnable;
    private OTPpagerAdapter mAdapter;
    private CustomViewPager mPager;
    private KenBurnsSupportView mHeaderPicture;
    private LinearLayout mLayout;
    /**
     * Parsed from the "LoginObject" extra in onCreate. It stays null when that extra is absent and
     * is passed unchanged to every verification request.
     */
    private UserProfile mProfile;
    private Gson mGson;

    /**
     * Holds Settings.Secure.ANDROID_ID, read in onCreate and sent with each verification.
     */
    private String device_id;
    private BroadcastReceiver EventHandler = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Gives a 2500 ms pause before mRunnable advances the pager or leaves the screen.
            if (intent.getAction() == Intent_Filters.MOVE_TO_HOMEPAGE) {
                Log.d(TAG, "Into MOVE_TO_HOMEPAGE Intent...");
                mHandler.postDelayed(mRunnable, 2500);

            } else if (intent.getAction() == Intent_Filters.OTP_REQUEST) {
                Log.d(TAG, "Into OTP_REQUEST");

                // The number is saved before the request so that a later SMS-based verification
                // can read it back from storage.
                new UserInfoStorage(HomePage.this).setUserPhone(intent.getStringExtra(Intent_Filters.PHONE_NUMBER));

                getOTP(intent.getStringExtra(Intent_Filters.PHONE_NUMBER));
            } else if (intent.getAction() == Intent_Filters.OTP_REQUEST_VIA_CALL) {
                Log.d(TAG, "Into OTP_REQUEST_VIA_CALL");

                new UserInfoStorage(HomePage.this).setUserPhone(intent.getStringExtra(Intent_Filters.PHONE_NUMBER));

                getOTPViaCall(intent.getStringExtra(Intent_Filters.PHONE_NUMBER));
            } else if (intent.getAction() == Intent_Filters.OTP_VERIFICATION) {
                Log.d(TAG, "Into OTP_VERIFICATION");


                new UserInfoStorage(HomePage.this).setUserPhone(intent.getStringExtra(Intent_Filters.PHONE_NUMBER));

                // The check reads storage right after writing the extra into it. A missing or
                // empty number skips verification.
                if (new UserInfoStorage(HomePage.this).getUserPhone() != null && !new UserInfoStorage(HomePage.this).getUserPhone().equalsIgnoreCase("")) {
                    sendOTP(intent.getStringExtra(Intent_Filters.PHONE_NUMBER), "MANUAL", intent.getStringExtra(Intent_Filters.MANUAL_OTP), device_id,mProfile);
                } else {
                    Log.d(TAG, "Requested may have been Cleared by User..if so...ignore this");
                }

            } else if (intent.getAction() == "android.provider.Telephony.SMS_RECEIVED") {

                Log.d(TAG, "");
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    try {
                        // The "pdus" extra holds one raw PDU per message part, and each part is
                        // parsed and checked on its own. A missing extra or a bad PDU lands in the
                        // catch below and is only logged.
                        Object[] pdusObj = (Object[]) bundle.get("pdus");
                        for (int i = 0; i < pdusObj.length; i++) {
                            SmsMessage currentMessage = SmsMessage.createFromPdu((byte[]) pdusObj[i]);
                            String senderNum = currentMessage.getDisplayOriginatingAddress();
                            String message = currentMessage.getDisplayMessageBody();
                            Log.d("SmsReceiver", "senderNum: " + senderNum);

                            // if the SMS is not from our gateway, ignore the message
                            if (senderNum.contains("DGenie")) {

                                //Get Only Numbers From Text
                                String OTP = message.replaceAll("[^0-9]", "");


                                // Uses the number stored by the earlier request, with flow "AUTO"
                                // rather than "MANUAL".
                                if (new UserInfoStorage(HomePage.this).getUserPhone() != null && !new UserInfoStorage(HomePage.this).getUserPhone().equalsIgnoreCase(""))
                                    sendOTP(new UserInfoStorage(HomePage.this).getUserPhone(), "AUTO", OTP, device_id,mProfile);
                                else
                                    Log.d(TAG, "Requested may have been Cleared by User..if so...ignore this");
                            }

                        }
                    } catch (Exception e) {
                        Log.e("SmsReceiver", "Exception smsReceiver" + e);

                    }
                }
            }
        }
    };

    /**
     * Tags the analytics event "OTP" with FLOW "Get SMS", then asks for an SMS code. Success is
     * only logged. On failure, an ERROR_GET_OTP broadcast carries a message for whatever UI
     * listens for it.
     */
    private void getOTP(String phone_number) {
        Log.d(TAG, "Into getOTP");

        HashMap<String, String> details = new HashMap<>();
        details.put("FLOW", "Get SMS");

        Localytics.tagEvent("OTP", details);

        otpRequestsNew.getOTP(phone_number, new OTPRequestsNew.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                Log.d(TAG, "Response" + "\t" + result.toString());

            }

            @Override
            public void onError(VolleyError err) {
                Log.d(TAG, "Error" + "\t" + err.toString());
                Intent intent1 = new Intent(Intent_Filters.ERROR_GET_OTP);
                intent1.putExtra(Intent_Filters.ERROR_MESSAGE_OTP, "Some error occurred, try again");
                sendBroadcast(intent1);
            }
        });
    }


    /**
     * Same as getOTP but asks for the code by phone call. A failure is shown as a toast here
     * rather than broadcast.
     */
    private void getOTPViaCall(String phone_number) {
        Log.d(TAG, "Into getOTPViaCall");


        HashMap<String, String> details = new HashMap<>();
        details.put("FLOW", "Get CALL");

        Localytics.tagEvent("OTP", details);
        otpRequestsNew.getOTPViaCall(phone_number, new OTPRequestsNew.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                Log.d(TAG, "Response" + "\t" + result.toString());

            }

            @Override
            public void onError(VolleyError err) {
                Log.d(TAG, "Error" + "\t" + err.toString());
                Toast.makeText(HomePage.this, "Some error occurred, Try again", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * On success, tags "Verification Success" and posts mRunnable after 200 ms. On failure,
     * broadcasts ERROR_CASE_OTP with "Invalid OTP".
     */
    private void sendOTP(final String phoneNum, final String Flow, String OTP, String deviceID, UserProfile profile) {
        Log.d(TAG, "Into SendOTP");
        otpRequestsNew.sendOTP(phoneNum, Flow, OTP, deviceID, profile,new OTPRequestsNew.VolleyCallback() {

            @Override
            public void onSuccess(String result) {
                Log.d(TAG, "Response" + "\t" + result.toString());


                HashMap<String, String> details = new HashMap<>();
                details.put("FLOW", "Verification Success");
                Localytics.tagEvent("OTP", details);

                if(mHandler!=null && mRunnable!=null)
                mHandler.postDelayed(mRunnable, 200);
                else
                    Log.d(TAG, "Handler Or Rubbable Is Null");
            }

            @Override
            public void onError(VolleyError err) {
                Log.d(TAG, "Error" + "\t" + err.toString());

                Intent intent1 = new Intent(Intent_Filters.ERROR_CASE_OTP);
                intent1.putExtra(Intent_Filters.ERROR_MESSAGE_OTP, "Invalid OTP");
                sendBroadcast(intent1);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The crash-reporting session starts before any layout work, so that failures during setup
        // are included.
        Mint.initAndStartSession(this, getResources().getString(R.string.mint_splunk_key));
        Log.d(TAG, "Into OnCreate");
        setContentView(R.layout.activity_otp_revamp);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mHandler = new Handler();
        otpRequestsNew = new OTPRequestsNew(this);

        device_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        mLayout = (LinearLayout) findViewById(R.id.RootlayoutOTPactivity);
        mPager = (CustomViewPager) findViewById(R.id.OTPview_pager);
        mGson = new Gson();
        //JSON String to Object for the Profile Object
        if (getIntent().getExtras() != null && getIntent().getExtras().getString("LoginObject") != null) {
            Log.d("devuser_otp", "profile is not null");
            mProfile = mGson.fromJson(getIntent().getExtras().getString("LoginObject"), UserProfile.class);

        } else {
            Log.d("devuser_otp", "profile is null");

            mProfile = null;
        }
        // The scroller is replaced with a 400 ms one before the adapter is attached.
        setScrollSpeedCustomViewPager(mPager, 400);

        // The pager has two pages, which is what mRunnable's page-0 and page-1 branches assume.
        mAdapter = new OTPpagerAdapter(getSupportFragmentManager(), 2);

        mPager.setAdapter(mAdapter);

        mHeaderPicture = (KenBurnsSupportView) findViewById(R.id.header_picture);
        mHeaderPicture.setResourceIds(getApplicationContext(), R.drawable.bg_otp, R.drawable.bg_otp); /* TODO: check if this can be done in XML? */


        // One runnable serves both steps, and its choice depends on the current page. From page 0
        // it only advances; from any other page it opens the landing screen.
        mRunnable = new Runnable() {
            @Override
            public void run() {


                if (mPager.getCurrentItem() == 0) {
                    mPager.setCurrentItem(1);
                } else {
                    Intent mainIntent = new Intent(HomePage.this, LandingPageActivity.class);
                    // NEW_TASK with CLEAR_TASK empties the back stack, so pressing Back on the
                    // landing page cannot return to this screen.
                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    // The custom transition is used only above KITKAT; older versions start with
                    // the default animation.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                        Bundle bndlanimation =
                                ActivityOptions.makeCustomAnimation(HomePage.this, R.anim.transition_in,
                                        R.anim.transition_out).toBundle();
                        startActivity(mainIntent, bndlanimation);
                    } else {
                        startActivity(mainIntent);
                    }

                    HomePage.this.finish();
                }

            }

        };


    }


    @Override
    public void onClick(View v) {
        // The switch has no cases, so clicks do nothing.
        switch (v.getId()) {
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The app's own broadcasts need its signature permission; SMS_RECEIVED comes from the system.
        registerReceiver(EventHandler, new IntentFilter(Intent_Filters.OTP_REQUEST), Intent_Filters.PERMISSION, null);
        registerReceiver(EventHandler, new IntentFilter(Intent_Filters.OTP_VERIFICATION), Intent_Filters.PERMISSION, null);
        registerReceiver(EventHandler, new IntentFilter(Intent_Filters.MOVE_TO_HOMEPAGE), Intent_Filters.PERMISSION, null);
        registerReceiver(EventHandler, new IntentFilter(Intent_Filters.OTP_REQUEST_VIA_CALL), Intent_Filters.PERMISSION, null);
        registerReceiver(EventHandler, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
    }

    @Override
    protected void onStop() {
        super.onStop();

        // A single call removes all five filter registrations made in onStart for this receiver.
        unregisterReceiver(EventHandler);
        // Removes a pending delayed advance so it cannot switch pages or start the landing page
        // after the screen has stopped.
        if(mHandler!=null && mRunnable!=null)
            mHandler.removeCallbacks(mRunnable);
    }

    /**
     * Uses reflection to swap ViewPager's private mScroller for a FixedSpeedScroller, so page
     * changes take scrollduration milliseconds. If the field cannot be found or set, the
     * exceptions are ignored and the default scroller stays.
     */
    private void setScrollSpeedCustomViewPager(ViewPager viewPager, int scrollduration) {
        Field mScroller;
        try {
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            FixedSpeedScroller scroller =
                    new FixedSpeedScroller(viewPager.getContext(), new LinearInterpolator(), scrollduration, true);
            mScroller.set(viewPager, scroller);
        } catch (NoSuchFieldException e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        }
    }

}
