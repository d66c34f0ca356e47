/*
 * Runs phone-number verification by one-time code. The user enters a mobile number, and the
 * fragment broadcasts a code request inside the app's own package and shows the code field. A
 * 60-second CountDownTimer then sends a call request if no code has been submitted. Entering a
 * four-digit code broadcasts a verification request, and error outcomes come back as broadcasts to
 * EventHandler, which either marks the code invalid or resets the flow. The flags isOTPRequested
 * and isCallRequested are shared by the timer, the click handler and the submit methods to track
 * which stage is pending.
 */
package com.valneza.dudegenie.landing.fragment;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valneza.dudegenie.R;
import com.valneza.dudegenie.auth.SessionManager;
import com.valneza.dudegenie.auth.UserInfoStorage;
import com.valneza.dudegenie.auth.UserProfile;
import com.valneza.dudegenie.auth.otp.OTPRequestsNew;
import com.valneza.dudegenie.landing.Intent_Filters;
import com.google.gson.Gson;

import java.util.HashMap;

/**
 * Views are bound in onCreateView and put in their starting state in onActivityCreated, and the
 * receiver is live only between onStart and onStop.
 */
public class OTP_InnerFragment extends Fragment implements View.OnClickListener {

    private static final String TAG =OTP_InnerFragment.class.getSimpleName() ;

    private EditText mPhoneNumber;
    private EditText mOTP;
    private TextView mWrongNumber;
    private RelativeLayout numberHolder;
    private RelativeLayout otpHolder;

    private TextView mWaiting;
    private TextView requestCall, orSeparator;
    private ProgressBar otp_progress;
    /**
     * Set on each phone submit and reused as the PHONE_NUMBER extra for the code check and for
     * every call request, so those carry the last number entered.
     */
    private String phoneNumber;

    private String android_id;

    private ImageView number_submit;
    private ImageView otp_submit;

    private OTPRequestsNew otpRequestsNew;

    Context mContext;

    InputMethodManager imm;

    /**
     * isOTPRequested means an SMS code is awaited, and isCallRequested means a call was sent by
     * the timer. Both clear when a code is submitted, on reset and on a manual call request.
     */
    private boolean isOTPRequested, isOTPVerified, isCallRequested;

    private ListView mListView;

    /**
     * Shows the account email, taken in onActivityCreated from the LoginObject argument or from
     * the session.
     */
    private TextView mSelector;


    private ProgressDialog progressDialog;

    private Gson mGson;

    /**
     * Filled only when a LoginObject JSON argument is present.
     */
    private UserProfile mProfile;

    /**
     * a textwatcher used to reset layouts background resources to
     * default on text update
     */
    TextWatcher mWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Both holders are reset whatever field changed, so typing in either field clears an
            // error shadow that a failed submit put on either holder.
            numberHolder.setBackgroundResource(R.drawable.layout_shadow_collections);
            otpHolder.setBackgroundResource(R.drawable.layout_shadow_collections);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * a timer used for requesting the call to user when no auto retrieval happens
     */
    CountDownTimer mCountDownTimer = new CountDownTimer(60000, 1000) {

        // Ticks every 1000 ms over a 60000 ms run and are only logged; all the behaviour is in
        // onFinish.
        public void onTick(long millisUntilFinished) {
            Log.d(TAG, "time---" + millisUntilFinished);
        }

        public void onFinish() {

            // The flags make the escalation one-shot: clearing isOTPRequested and setting
            // isCallRequested means the restarted timer takes the else branch next time.
            if (isOTPRequested) {
                Log.d(TAG, "Timer Finished!! --- Request Call Now..");
                isCallRequested = true;
                isOTPRequested = false;
                Intent request_call_intent = new Intent(Intent_Filters.OTP_REQUEST_VIA_CALL);
                // Limiting the broadcast to this app's package keeps other apps from receiving the
                // phone number.
                request_call_intent.setPackage(getActivity().getPackageName());
                request_call_intent.putExtra(Intent_Filters.PHONE_NUMBER, phoneNumber);
                getActivity().sendBroadcast(request_call_intent);
                // Restarts this same timer for another 60 s. Since the flags were just flipped,
                // that next finish checks whether the user got verified.
                start();

            } else if (isCallRequested) {
                // The verified state is read from UserInfoStorage on each finish, not kept in this
                // fragment, so it reflects whatever other code stored there.
                boolean verified = new UserInfoStorage(getActivity()).getUserVerified();
                if (!verified) {
                    isCallRequested = false;
                    Log.d(TAG, "Timer Finished!!---Send Unverified PhoneNumber now() and redirect user to HomePage");
                    cancel();

                }
            }

        }
    };

    /**
     * Registered in onStart and unregistered in onStop. The extracted message text is not shown;
     * the user sees fixed toasts instead.
     */
    private BroadcastReceiver EventHandler = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent mIntent) {

            if (Intent_Filters.ERROR_CASE_OTP.equals(mIntent.getAction())) {
                Log.d(TAG, "Into verify otp error intent...");

                String message = mIntent.getExtras().getString(Intent_Filters.ERROR_MESSAGE_OTP);

                // A failed verification keeps the current number and code section and only marks
                // the code field as invalid.
                handleErrorCaseOTP();

            } else if (Intent_Filters.ERROR_GET_OTP.equals(mIntent.getAction())) {
                Log.d(TAG, "Into get otp error intent...");

                String message = mIntent.getExtras().getString(Intent_Filters.ERROR_MESSAGE_OTP);
                Toast.makeText(mContext, "Some error occurred, Try again", Toast.LENGTH_SHORT).show();
                // A failed code request returns the user to number entry with the timer stopped
                // and both flags cleared.
                resetOTPProcess();

            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling on pause stops the escalation, but the flags keep their values.
        if( mCountDownTimer != null ) {
            mCountDownTimer.cancel();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void setStatusBarColor() {
        // SDK above KITKAT means API 21 or later, which setStatusBarColor requires; older devices
        // keep their default status bar.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            Window window = getActivity().getWindow();

            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            window.setStatusBarColor(getActivity().getResources().getColor(android.R.color.holo_blue_light));
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        /**
         * set coloured status bar
         */
        setStatusBarColor();

        /*
            Android id required by OTP server
        */

        android_id = Settings.Secure.getString(getActivity().getContentResolver(),
                Settings.Secure.ANDROID_ID);

        mGson = new Gson();
        /**
         * creating an instance for OTPRequests
         */
        otpRequestsNew = new OTPRequestsNew(getActivity());

        /**
         * inflating the fragment layout
         */
        View mParentView = inflater.inflate(R.layout.fragment_otp, container, false);

        /**
         * requesting call widgets
         */

        mListView = (ListView) mParentView.findViewById(R.id.emailList);

        requestCall = (TextView) mParentView.findViewById(R.id.RequestCall);
        requestCall.setOnClickListener(this);
        orSeparator = (TextView) mParentView.findViewById(R.id.DummyOR);
        // The email list starts hidden and nothing in this fragment makes it visible again.
        mListView.setVisibility(View.GONE);
        mSelector = (TextView) mParentView.findViewById(R.id.emailPrompt);
        mWrongNumber = (TextView) mParentView.findViewById(R.id.OTP_WrongMessage);
        mWaiting = (TextView) mParentView.findViewById(R.id.OTP_waitingMessage);
        otp_progress = (ProgressBar) mParentView.findViewById(R.id.otp_progress);
        /**
         * entering phone and otp widgets
         */
        mPhoneNumber = (EditText) mParentView.findViewById(R.id.Otp_MobileNumber);
        number_submit = (ImageView) mParentView.findViewById(R.id.number_submit);
        otp_submit = (ImageView) mParentView.findViewById(R.id.submit_otp);

        number_submit.setOnClickListener(this);
        otp_submit.setOnClickListener(this);

        mOTP = (EditText) mParentView.findViewById(R.id.Otp_VerifyOTP);
        mWrongNumber.setOnClickListener(this);

        /**
         * relativelayouts encapsulating the edittexts
         */
        numberHolder = (RelativeLayout) mParentView.findViewById(R.id.MobileNumberHolder);
        otpHolder = (RelativeLayout) mParentView.findViewById(R.id.OTPHolder);

        // The same watcher is attached to both fields, so either field resets both holder
        // backgrounds.
        mOTP.addTextChangedListener(mWatcher);
        mPhoneNumber.addTextChangedListener(mWatcher);

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setIndeterminate(true);

        return mParentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Initial state: only the phone-number entry is visible. The code section, waiting text,
        // progress bar and call option appear after a valid number is submitted.
        mPhoneNumber.setVisibility(View.VISIBLE);
        mWaiting.setVisibility(View.GONE);
        otp_progress.setVisibility(View.GONE);
        orSeparator.setVisibility(View.GONE);
        requestCall.setVisibility(View.GONE);

        mWrongNumber.setVisibility(View.GONE);
        otpHolder.setVisibility(View.GONE);

        // A JSON UserProfile in the arguments takes priority. Otherwise the email comes from the
        // "email" entry of the session details, which may be null if that key is absent.
        if (getArguments() != null && getArguments().getString("LoginObject") != null) {
            mProfile = mGson.fromJson(getArguments().getString("LoginObject"), UserProfile.class);
            mSelector.setText(mProfile.getEmail());

        } else {
            SessionManager session = new SessionManager(getActivity());
            HashMap<String, String> user = session.getUserDetails();
            String email = user.get("email");
            mSelector.setText(email);
        }
        mListView.setAdapter(null);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking an item copies its text into the selector and shows the waiting
                // indicator, the progress bar and the number field.
                mSelector.setText(parent.getItemAtPosition(position).toString());

                mListView.setAdapter(null);
                mWaiting.setVisibility(View.VISIBLE);
                otp_progress.setVisibility(View.VISIBLE);
                mPhoneNumber.setVisibility(View.VISIBLE);
            }
        });

        mPhoneNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The Enter key or the keyboard's Done action submits. Returning false leaves the
                // event unconsumed, so the default editor handling still runs.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    submitPhoneNumber();
                }
                return false;
            }
        });

        mOTP.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Submits the code on the Enter key or the Done action, like the phone field, and
                // also leaves the event unconsumed.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    submitOTP();
                }
                return false;
            }
        });
        // mContext and imm are only set here. onClick and the receiver registration in onStart
        // depend on this having already run.
        mContext=getActivity();
        imm = (InputMethodManager)mContext.getSystemService(
                Context.INPUT_METHOD_SERVICE);
    }

    private void submitPhoneNumber() {
        // get phone number
        phoneNumber = mPhoneNumber.getText().toString();
        // Accepts exactly ten digits whose first digit is 7, 8 or 9. For example "9876543210"
        // passes, while "6876543210" and the nine-digit "987654321" fail.
        if (phoneNumber.matches("^([7-9]{1})([0-9]{9})$")) {
            otpHolder.setVisibility(View.VISIBLE);
            mWrongNumber.setVisibility(View.VISIBLE);
            mWaiting.setVisibility(View.VISIBLE);
            mWaiting.setText("Waiting for SMS...");
            otp_progress.setVisibility(View.VISIBLE);
            orSeparator.setVisibility(View.VISIBLE);
            requestCall.setVisibility(View.VISIBLE);
            // Cancelling before starting gives a full fresh 60 s, even when the number is
            // resubmitted while a run is active.
            mCountDownTimer.cancel();
            mCountDownTimer.start();
            isOTPRequested = true;

            Intent request_otp_intent = new Intent(Intent_Filters.OTP_REQUEST);
            request_otp_intent.setPackage(getActivity().getPackageName());
            request_otp_intent.putExtra(Intent_Filters.PHONE_NUMBER, phoneNumber);
            // The broadcast is sent only after isOTPRequested is set, so the timer knows an SMS
            // request is pending.
            getActivity().sendBroadcast(request_otp_intent);


        } else {
            // On an invalid number the code section is hidden, the field is emptied and its holder
            // gets the error shadow. The timer and flags are left as they were.
            mWaiting.setVisibility(View.GONE);
            otp_progress.setVisibility(View.GONE);
            mWrongNumber.setVisibility(View.GONE);
            otpHolder.setVisibility(View.GONE);

            Toast.makeText(getActivity(), "enter Valid Phone Number!!!!", Toast.LENGTH_SHORT).show();
            mPhoneNumber.setText("");
            numberHolder.setBackgroundResource(R.drawable.layout_shadow_error);
        }
    }

    /**
     * Validity is decided by Double.parseDouble succeeding and the length being exactly 4. "1234"
     * is sent, "123" goes to handleErrorCaseOTP, and "12a4" or an empty field throws and lands in
     * the catch branch.
     */
    private void submitOTP() {
        String otp = mOTP.getText().toString();
        try {
            Double.parseDouble(otp);
            if (otp.length() == 4) {
                // Stopping the timer before sending prevents a call request from firing while the
                // code is being checked.
                mCountDownTimer.cancel();
                Intent verify_otp_intent = new Intent(Intent_Filters.OTP_VERIFICATION);
                verify_otp_intent.setPackage(getActivity().getPackageName());
                verify_otp_intent.putExtra(Intent_Filters.MANUAL_OTP, otp);
                verify_otp_intent.putExtra(Intent_Filters.PHONE_NUMBER, phoneNumber);
                getActivity().sendBroadcast(verify_otp_intent);
                // Clearing both flags means any later timer finish takes neither branch.
                isOTPRequested = false;
                isCallRequested = false;

                mWaiting.setText("Verifying OTP...");

            } else {
                handleErrorCaseOTP();
            }

        } catch (NumberFormatException e) {
            Toast.makeText(getActivity(), "enter Valid OTP!!!!", Toast.LENGTH_SHORT).show();
            mOTP.setText("");
            otpHolder.setBackgroundResource(R.drawable.layout_shadow_error);
            mWaiting.setText("Invalid OTP");
        }
    }

    /**
     * Shared by the wrong-length path of submitOTP and by the ERROR_CASE_OTP broadcast. It empties
     * the code and marks the code holder, but leaves the timer and flags alone.
     */
    private void handleErrorCaseOTP() {

        mOTP.setText("");
        Toast.makeText(getActivity(), "enter Valid OTP!!!!", Toast.LENGTH_SHORT).show();
        otpHolder.setBackgroundResource(R.drawable.layout_shadow_error);
        mWaiting.setText("Invalid OTP");
    }


    private void setVisibility(View v, int visibility) {
        v.setVisibility(visibility);
    }

    @Override
    public void onClick(View v) {

        Log.d(TAG, "Into Onclick");
        switch (v.getId()) {

            case R.id.number_submit:
                // Hides the soft keyboard using the clicked view's window token before submitting.
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                submitPhoneNumber();
                break;
            case R.id.submit_otp:
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                submitOTP();
                break;
            case R.id.OTP_WrongMessage:
                // "Wrong number" empties the stored phone and the field, then returns to number
                // entry.
                UserInfoStorage storage = new UserInfoStorage(getActivity());
                storage.setUserPhone("");
                mPhoneNumber.setText("");
                resetOTPProcess();
                break;
            case R.id.RequestCall:
                requestCall.setVisibility(View.GONE);
                mWaiting.setText("Waiting for call");
                // Both flags are cleared before the timer starts, so when this 60 s run finishes,
                // onFinish takes neither branch and sends no further call request.
                isOTPRequested = false;
                isCallRequested = false;
                mCountDownTimer.start();

                Intent request_otp_call_intent = new Intent(Intent_Filters.OTP_REQUEST_VIA_CALL);
                request_otp_call_intent.setPackage(getActivity().getPackageName());
                request_otp_call_intent.putExtra(Intent_Filters.PHONE_NUMBER, phoneNumber);
                getActivity().sendBroadcast(request_otp_call_intent);
                break;
        }
    }

    /**
     * a function to reset otp verification stuffs
     */
    public void resetOTPProcess() {
        mCountDownTimer.cancel();


        orSeparator.setVisibility(View.GONE);
        requestCall.setVisibility(View.GONE);
        mPhoneNumber.setVisibility(View.VISIBLE);
        mWaiting.setVisibility(View.GONE);
        otp_progress.setVisibility(View.GONE);
        mWrongNumber.setVisibility(View.GONE);
        otpHolder.setVisibility(View.GONE);
        mOTP.setText("");
        isOTPRequested = false;
        isCallRequested = false;
        mCountDownTimer.cancel();
        // Only the stored text is reset here, since the label is hidden; submitPhoneNumber
        // overwrites it anyway when it shows the label again.
        mWaiting.setText("Waiting for SMS");
    }

    @Override
    public void onStart() {
        super.onStart();
        // One receiver instance is registered under two filters. Either broadcast only reaches it
        // if the sender holds Intent_Filters.PERMISSION.
        mContext.registerReceiver(EventHandler, new IntentFilter(Intent_Filters.ERROR_CASE_OTP), Intent_Filters.PERMISSION, null);
        mContext.registerReceiver(EventHandler, new IntentFilter(Intent_Filters.ERROR_GET_OTP), Intent_Filters.PERMISSION, null);

    }

    @Override
    public void onStop() {
        super.onStop();
        // A single unregisterReceiver call removes the receiver from every filter it was
        // registered with, so both registrations from onStart end here.
        mContext.unregisterReceiver(EventHandler);

    }

}
