/*
 * Runs the login screen, which signs a user in through Facebook or Google+, builds a UserProfile
 * from the provider's profile data and hands it to RegisterUser, which stores the session and
 * leaves this screen. onCreate wires the tour pager, both login buttons and a Facebook logout
 * before it creates the shared progress dialog and RegisterUser, so every visit starts with the
 * Facebook session closed. Facebook login runs from the button's session callback to an
 * asynchronous me request. Google login runs from the connect in onStart or the button, through
 * onConnectionFailed, the account chooser and onActivityResult, to onConnected. The flags
 * mSignInClicked, mIntentInProgress and isAccountChooserPromptedForceFully are shared across these
 * callbacks and decide whether a failed connection opens the chooser.
 */
package com.valneza.dudegenie.auth;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valneza.dudegenie.R;
import com.valneza.dudegenie.library.autoscrollviewpager.AutoScrollViewPager;
import com.valneza.dudegenie.wizard.ViewPagerAdapter;
import com.facebook.FacebookException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.localytics.android.Localytics;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public class LoginActivity extends Activity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, ViewPager.OnPageChangeListener {
    Boolean isGoogle = false;

    /*Facebook Initialization in Declaration*/
    LoginButton FBButton;
    /**
     * Shows Facebook SDK errors and, after a successful Facebook profile request, the user's name.
     */
    TextView loginErrorMsg;
    /*
    * SIGN IN Button
    */
    private SignInButton signinButton;

    /* Request code used to invoke sign in user interactions. */
    private static final int RC_SIGN_IN = 0;
    /**
     * Built in initGoogleLogin, connected in onStart and by the sign-in button, disconnected in
     * onStop and after a profile is read.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * isAccountChooserPromptedForceFully is set when onConnectionFailed launches the chooser. Any
     * later failure that does not launch it clears the flag, and onActivityResult also clears it
     * when it reconnects, so the chooser is not reopened while a prompt is pending.
     */
    private boolean isAccountChooserPromptedForceFully, isGoogleLoginSuccessful;
    /**
     * mSignInClicked records that the user asked to sign in, and only then can a failed connect
     * open the chooser. mIntentInProgress blocks a second resolution while one is open and is
     * cleared in onActivityResult or when sending the intent fails.
     */
    private boolean mSignInClicked,mIntentInProgress;
    private ConnectionResult mConnectionResult;

    private Context context;
    /*ProgressDialog*/
    private ProgressDialog progressDialog;
    /*User-Interface*/
    private ViewPagerAdapter mAdapter;
    private LinearLayout pager_indicator;
    private int dotsCount;
    private AutoScrollViewPager intro_images;
    private ImageView[] dots;
    /**
     * Images and captions are paired by index in ViewPagerAdapter, so the two arrays must keep the
     * same length and order.
     */
    private int[] mImageResources = {R.mipmap.app_tour_1, R.mipmap.app_tour_2, R.mipmap.app_tour_3, R.mipmap.app_tour_4};
    private String[] tourImageDescription = {"Genie, just a tap away!", "Simply, Chat to Order!", "Pay-as-you-go", "Avail a wide variety \n of services"};
    RegisterUser registerUser;
    private SessionManager userSession;

    /**
     * onCreate
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        Localytics.tagScreen("Login Page");
        context = this;
        // Hides the status bar for the full-screen tour.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Resizes the layout when the soft keyboard opens instead of panning it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        loginErrorMsg = (TextView) findViewById(R.id.login_error);
        userSession = new SessionManager(context);

        try {
            PackageInfo info = getPackageManager().getPackageInfo("com.valneza.dudegenie", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // Order matters here. The three setup calls look up views in the layout set above.
        // callFacebookLogout also makes sure an active Facebook Session exists, because
        // onActivityResult forwards results to it.
        setReference();
        initFBLogin();
        initGoogleLogin();
        callFacebookLogout(context);
        //Initialise the Progress Dialog
        progressDialog = new ProgressDialog(this);
        // Non-cancelable, so the dialog stays up until a callback dismisses it or this activity
        // finishes.
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait, Registering ....");
        // RegisterUser gets the same dialog so it can dismiss it when the server replies.
        registerUser = new RegisterUser(this, progressDialog);
    }
    /*------------------------------------------------------------------------------------*/


    /*Activities to be performed after onCreate
     * Initialize the Facebook Log-in
    */
    private void initFBLogin() {
        /*
         * XML FBButton for Facebook
        */
        FBButton = (LoginButton) findViewById(R.id.FBButton);
        FBButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only tags the start of a Facebook login for analytics.
                Localytics.tagEvent("Facebook Login Start");
            }
        });

        /*Error Listener for Facebook SDK automatic Error delivery.
            * On error during Facebook SDK  operations, display error message
            *      on the errorMessageTextView widget.*/
        FBButton.setOnErrorListener(new LoginButton.OnErrorListener() {
            @Override
            public void onError(FacebookException error) {
                loginErrorMsg.setText(error.getMessage());
            }
        });

    /*FBButton permissionsNeeded */
        FBButton.setReadPermissions(Arrays.asList("public_profile", "email"));

        // Called on every session state change. Only an opened session goes on to fetch the
        // profile, and other states are ignored here.
        FBButton.setSessionStatusCallback(new Session.StatusCallback() {
            @Override
            public void call(final Session session, SessionState state, Exception exception) {
                if (session.isOpened()) {
                    progressDialog.show();
                    // The token is captured before the async request so the callback can store it
                    // as the profile's pass.
                    final String AccessToken = session.getAccessToken();

                    //Get Facebook User Graph
                    final Request UserInfoRequest = Request.newMeRequest(session,
                            new Request.GraphUserCallback() {
                                @Override
                                public void onCompleted(GraphUser user, Response response) {
                                    // If the request yields no user, no profile is built and
                                    // registration is not started.
                                    if (user != null) {

                                        loginErrorMsg.setText(user.asMap().get("name").toString());
                                        UserProfile userProfile = new UserProfile();
                                        userProfile.setProvider("FACEBOOK");
                                        userProfile.setUid(user.getId());
                                        userProfile.setName(user.asMap().get("name").toString());
                                        userProfile.setGender(user.asMap().get("gender").toString());
                                        // The picture URL is derived from the user id, so no extra
                                        // request is needed.
                                        String profilePic = "https://graph.facebook.com/" + user.getId() + "/picture";
                                        userProfile.setProfilePic(profilePic);
                                        //Login without email id
                                        String email = (user.getProperty("email")!=null)? user.asMap().get("email").toString() : user.getId()+"@facebook.com";
                                        userProfile.setEmail(email);
                                        // The Facebook access token becomes the pass, which
                                        // RegisterUser sends as oauth_token.
                                        userProfile.setPass(AccessToken);
                                        Localytics.tagEvent("Facebook Login Complete");
                                        printProfileData(userProfile);
                                        // Hands off the profile; RegisterUser stores the session,
                                        // opens the next screen and finishes this activity.
                                        registerUser.moveToRegistrationPartTwo(userProfile);

                                    }
                                }
                            }

                    );
                    // Runs off the main thread; the profile arrives later in onCompleted.
                    UserInfoRequest.executeAsync();
                }
            }
        });
    }
    /*--------------------------------------------------------------------------------------*/

    /*
    *Initialize Google Login
    */
    private void initGoogleLogin() {
        signinButton = (SignInButton) findViewById(R.id.GPlusButton);
        signinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("GoogleLogin", "Onclick.. ");
                Localytics.tagEvent("Google+ Login Start");
                // Must be set before connect so that the failure this connect may produce is
                // allowed to open the account chooser.
                mSignInClicked = true;
                if (mGoogleApiClient != null) {
                    mGoogleApiClient.connect();
                }
            }
        });

        // Requests the Plus API with the login scope; this client and its callbacks drive the
        // whole Google flow.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).addApi(Plus.API, Plus.PlusOptions.builder().build())
                .addScope(Plus.SCOPE_PLUS_LOGIN).build();

    }
    /*------------------------------------------------------------------------------------------*/

    //Method to print userProfile Information
    public void printProfileData(UserProfile userProfile) {
        Log.d("Login", "Validate ID         = " + userProfile.getUid());
        Log.d("Login", "Full Name            = " + userProfile.getName());
        Log.d("Login", "Email               = " + userProfile.getEmail());
        Log.d("Login", "Gender               = " + userProfile.getGender());
        Log.d("Login", "Profile Image URL  = " + userProfile.getProfilePic());
        Log.d("Registering User by: ", userProfile.getProvider());
    }

    /*--------------------------------G-AUTH------------------------------------*/

    @Override
    protected void onStart() {
        super.onStart();
        // Connects on every start. A failure here only opens the chooser if mSignInClicked is
        // already true, so a plain screen start does not prompt the user.
        mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Disconnects whenever the screen stops; the next onStart connects again.
        if (mGoogleApiClient.isConnected()) {Log.d("Google Login","in OnStop google is Connected ..disconnecting Now!!!!");
            mGoogleApiClient.disconnect();
        }
    }

    /* A helper method to resolve the current ConnectionResult error. */
    private void resolveSignInError() {
        Log.d("GoogleLogin", "resolveSignInError()");
        progressDialog.dismiss();
        if (mConnectionResult.hasResolution()) {
            try {
                mIntentInProgress = true;
                progressDialog.show();

                // The result comes back to onActivityResult under RC_SIGN_IN, where
                // mIntentInProgress is cleared.
                mConnectionResult.startResolutionForResult(this, RC_SIGN_IN);
                Log.d("GoogleLogin", "mConnectionResult.hasResolution() == true");
            } catch (IntentSender.SendIntentException e) {
                // The intent was canceled before it was sent.  Return to the default
                // state and attempt to connect to get an updated ConnectionResult.
                mIntentInProgress = false;
                mGoogleApiClient.connect();
                Log.d("GoogleLogin", "mConnectionResult.hasResolution() == true and failed in Try");
            }
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.d("GoogleLogin", "onConnectionFailed");
        progressDialog.dismiss();
        if (!result.hasResolution()) {
            // With no resolution available, the error dialog is the only response and the flags
            // are left unchanged.
            GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), this,0).show();
            return;
        }
        // The no-resolution case has already returned, so in practice only mIntentInProgress
        // decides this branch.
        if (!mIntentInProgress && result.hasResolution()) {
            try{
                // Example trace: the user taps the button, the connect fails, and all three other
                // flags are false, so the chooser opens and isAccountChooserPromptedForceFully
                // becomes true. A failure that arrives while that prompt is still marked and no
                // intent is in progress takes the else branch and only clears the flag.
                if (mSignInClicked && !isGoogleLoginSuccessful && !isAccountChooserPromptedForceFully) {
                    Log.d("GoogleLogin","Into Try.... True::SignInClicked:::"+mSignInClicked+"::IsLoginSuccessFul:::"+isGoogleLoginSuccessful+"::isAccountChooserPromptedForcefully:::"+isAccountChooserPromptedForceFully);
                    mIntentInProgress = true;
                    isAccountChooserPromptedForceFully = true;
                    // The chooser runs as a result request with RC_SIGN_IN, handled in
                    // onActivityResult.
                    startIntentSenderForResult(result.getResolution().getIntentSender(), RC_SIGN_IN, null, 0, 0, 0);
                }else{
                    Log.d("GoogleLogin","Into Try.... False::SignInClicked:::"+mSignInClicked+"::IsLoginSuccessFul:::"+isGoogleLoginSuccessful+"::isAccountChooserPromptedForcefully:::"+isAccountChooserPromptedForceFully);
                    if (isAccountChooserPromptedForceFully) {
                        isAccountChooserPromptedForceFully = false;
                    }
                }
            }catch (IntentSender.SendIntentException e) {
                Log.d("GoogleLogin", "Into Catch....");
                mIntentInProgress = false;
                // If the intent could not be sent, clears the pending state and reconnects to get
                // a fresh ConnectionResult.
                mGoogleApiClient.connect();
            }
        }else{
            Log.d("GoogleLogin","Into hasResolution.... False::SignInClicked:::"+mSignInClicked+"::IsLoginSuccessFul:::"+isGoogleLoginSuccessful+"::isAccountChooserPromptedForcefully:::"+isAccountChooserPromptedForceFully);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.d("GoogleLogin","signin Status:::"+mSignInClicked);
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode,
                                    Intent intent) {
        Log.d("OnActivityResult", "RequestCode---" + requestCode + "---ResponseCode---" + responseCode);
        // Example trace: the user backs out of the chooser, so mSignInClicked becomes false. The
        // code still falls into the RC_SIGN_IN branch and reconnects, and the failure that follows
        // cannot reopen the chooser.
        if (requestCode == RC_SIGN_IN && responseCode == RESULT_CANCELED) {
            mSignInClicked = false;
            Log.d("OnActivityResult", "returning from here...---");
        }
        /** Google Plus OAuth START**/
        if (requestCode == RC_SIGN_IN) {
            mIntentInProgress = false;
            Log.d("GoogleLogin","Into OnActivityResult-- Signing...in.."+ requestCode +"--ResultCode---"+responseCode);
            // Reconnects only when no connect is already running.
            if (!mGoogleApiClient.isConnecting()) {
                mGoogleApiClient.connect();
                isAccountChooserPromptedForceFully = false;
            }
        } else if (responseCode == RESULT_OK && requestCode == 1) {
            mSignInClicked = true;
            Log.d("GoogleLogin","Into OnActivityResult Case 2--"+ requestCode +"--ResultCode---"+responseCode);
            if (!mGoogleApiClient.isConnecting()) {
                mGoogleApiClient.connect();
            }
        } else {
            Log.d("GoogleLogin", "Into OnActivityResult Case 3--" + requestCode + "--ResultCode---" + responseCode);
            super.onActivityResult(requestCode, responseCode, intent);
            // All other results belong to Facebook login. An active Session exists because
            // callFacebookLogout in onCreate sets one when none is present.
            Session.getActiveSession().onActivityResult(this, requestCode, responseCode, intent);
        }
        // Any successful result, whatever its request code, shows the dialog while the login
        // finishes.
        if (responseCode == RESULT_OK) {
            progressDialog.show();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.d("GoogleLogin", "onConnected");
        // A successful connect always goes straight to reading the profile.
        getGoogleProfileInformation();
    }

    private void getGoogleProfileInformation() {
        Log.d("GoogleLogin", "getGoogleProfileInformation()");
        try {
            // With no current person nothing happens. Any exception thrown while reading the
            // profile is only printed, leaving the user on this screen.
            if (Plus.PeopleApi.getCurrentPerson(mGoogleApiClient) != null) {
                Person currentPerson = Plus.PeopleApi
                        .getCurrentPerson(mGoogleApiClient);
                String personName = currentPerson.getDisplayName();
                String personPhotoUrl = currentPerson.getImage().getUrl();
                // The account name is used as the email address.
                String email = Plus.AccountApi.getAccountName(mGoogleApiClient);
                String uId = currentPerson.getId();

                UserProfile userProfile = new UserProfile();
                userProfile.setProvider("GOOGLEPLUS");
                userProfile.setName(personName);
                //UID for GooglePlus
                userProfile.setUid(uId);
                //OAUTH_TOKEN for GooglePlus
                userProfile.setPass("");
                Log.d("LoginActivity","userUid="+userProfile.getUid());
                // Gender
                int gender = currentPerson.getGender();
                // Maps the Plus gender code to the stored text: 0 gives MALE, 1 gives FEMALE, and
                // any other value (e.g. 2) gives OTHER.
                if (gender == 0) {
                    userProfile.setGender("MALE");
                } else if (gender == 1) {
                    userProfile.setGender("FEMALE");
                } else {
                    userProfile.setGender("OTHER");
                }
                userProfile.setEmail(email);
                userProfile.setProfilePic(personPhotoUrl);
                Localytics.tagEvent("Google+ Login Complete");
                progressDialog.dismiss();
                printProfileData(userProfile);
                registerUser.moveToRegistrationPartTwo(userProfile);
                // Runs after the handoff. Clearing the default account and revoking access means a
                // later connect has to authorize again instead of reusing this account.
                googlePlusLogout();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.d("GoogleLogin", "onConnectionSuspended");
        // Tries to reconnect at once and drops the dialog so the screen is not left blocked.
        mGoogleApiClient.connect();
        progressDialog.dismiss();
    }

    /****
     * Method to perform the login operation for Google+
     **/
    private void googlePlusLogin() {
        if (!mGoogleApiClient.isConnecting()) {
            resolveSignInError();
        }
    }

    /**
     * Method to perform logout operation for Google+
     */
    private void googlePlusLogout() {
        Log.d("GoogleLogin", "logout called");
        // Only a connected client is signed out; otherwise the call only logs.
        if (mGoogleApiClient.isConnected()) {
            Log.d("GoogleLogin", "logout called and apiClient is connected");
            Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
            Plus.AccountApi.revokeAccessAndDisconnect(mGoogleApiClient);
            mGoogleApiClient.disconnect();
        } else {
            Log.d("GoogleLogin", "logout called .. googleApiClientNotConnected!!!");
        }
    }


    /*---------------------------------------------------------------------*/

    /**
     * ------FACEBOOK LOGOUT METHOD------
     **/
    public void callFacebookLogout(Context context) {
        // Closes the current Facebook session and clears its token. If no session exists, it
        // creates one and makes it active first, so Session.getActiveSession() is non-null
        // afterwards.
        Session session = Session.getActiveSession();
        if (session != null) {
            if (!session.isClosed()) {
                session.closeAndClearTokenInformation();
            }
        } else {
            session = new Session(context);
            Session.setActiveSession(session);
            session.closeAndClearTokenInformation();
        }
    }


    public void setReference() {

        /**------INITIALIZE VIEWPAGER--------**/

        intro_images = (AutoScrollViewPager) findViewById(R.id.tour_pager);
        // Sets the auto-scroll interval and slows both the auto and swipe slide animations by a
        // factor of 3.
        intro_images.setInterval(2500);
        intro_images.setAutoScrollDurationFactor(3);
        intro_images.setSwipeScrollDurationFactor(3);
        intro_images.setBorderAnimation(false);
        pager_indicator = (LinearLayout) findViewById(R.id.viewPagerCountDots);
        // The font must exist in assets, because creating a Typeface from a missing asset file
        // throws.
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Bariol.ttf");
        mAdapter = new ViewPagerAdapter(this, mImageResources, tourImageDescription, tf);

        intro_images.setAdapter(mAdapter);
        // Starts the tour on the first image before auto-scrolling begins.
        intro_images.setCurrentItem(0);
        intro_images.startAutoScroll(3500);
    }

    /*Create the Page Indicator*/
    private void setUiPageViewController() {

        // Needs mAdapter from setReference and at least one page, since dots[0] is marked
        // selected. With the four tour images this builds four dots, the first one highlighted.
        dotsCount = mAdapter.getCount();
        dots = new ImageView[dotsCount];

        for (int i = 0; i < dotsCount; i++) {
            dots[i] = new ImageView(this);
            dots[i].setImageDrawable(getResources().getDrawable(R.drawable.nonselecteditem_dot));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Six pixels of horizontal margin on each side keep the dots apart.
            params.setMargins(6, 0, 6, 0);
            pager_indicator.addView(dots[i], params);
        }

        dots[0].setImageDrawable(getResources().getDrawable(R.drawable.selecteditem_dot));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

        // Resets every dot and then highlights the selected one. This relies on dots having one
        // entry per adapter page, so position always indexes within the array.
        for (int i = 0; i < dotsCount; i++) {
            dots[i].setImageDrawable(getResources().getDrawable(R.drawable.nonselecteditem_dot));
        }

        dots[position].setImageDrawable(getResources().getDrawable(R.drawable.selecteditem_dot));
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
