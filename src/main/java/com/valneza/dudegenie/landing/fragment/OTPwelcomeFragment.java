package com.valneza.dudegenie.landing.fragment;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.valneza.dudegenie.R;
import com.valneza.dudegenie.landing.Intent_Filters;

/**
 * Welcome page shown in a pager. Becoming visible starts the text fade-ins and asks the host to
 * move to the home page.
 */
public class OTPwelcomeFragment extends Fragment {

    private static final String TAG = OTPwelcomeFragment.class.getSimpleName();
    private TextView view1, view2, view3, view4;
    private Animation fade_in1,fade_in2,fade_in3,fade_in4;


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void setStatusBarColor() {
        // Unlike the other fragment, this checks against LOLLIPOP directly, matching the
        // @TargetApi level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();

            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            window.setStatusBarColor(getActivity().getResources().getColor(android.R.color.holo_green_light));
        }
    }

    /**
     * Animation stuffs required
     */

    Animation.AnimationListener mListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            Log.d(TAG, "onAnimationStart");
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            Log.d(TAG, "onAnimationEnd");
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View welcomeLayout = inflater.inflate(R.layout.otp_welcome_fragment, container, false);

        // Get a reference to each TextView object.

        view1 = (TextView) welcomeLayout.findViewById(R.id.OTPwelcomeText1);
        view2 = (TextView) welcomeLayout.findViewById(R.id.OTPwelcomeText2);
        view3 = (TextView) welcomeLayout.findViewById(R.id.OTPwelcomeText3);
        view4 = (TextView) welcomeLayout.findViewById(R.id.OTPwelcomeText4);

        // Load the animations

        fade_in1 = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_header);
        fade_in2= AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_two);
        fade_in3= AnimationUtils.loadAnimation(getActivity(), R.anim.anim_three);
        fade_in4= AnimationUtils.loadAnimation(getActivity(), R.anim.anim_four);

        // Only the last animation gets the listener, so its start and end mark the whole sequence
        // in the log.
        fade_in4.setAnimationListener(mListener);
        return welcomeLayout;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A visibility hint that came before the view and the activity is acted on now.
        if (isMenuVisible() && getUserVisibleHint()) {
            setUserVisibleHint(true);
        }
    }

    /**
     * this function sets the animations when the fragment's menu is visible
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Reads the menu-visibility flag rather than isVisibleToUser. Pager adapters usually set
        // both together, but this depends on the adapter. Until the view exists (and with it the
        // activity) nothing is done here; onActivityCreated acts on the hint then.
        if (isMenuVisible() && getView() != null) {
            setStatusBarColor();

            Log.d(TAG, "Menu Visible");

            // setAnimation only attaches each animation; it runs on the next draw of each view.
            // The staggered timing comes from the four anim resources.
            view1.setAnimation(fade_in1);
            view2.setAnimation(fade_in2);
            view3.setAnimation(fade_in3);
            view4.setAnimation(fade_in4);
            /**
             * a broadcast asking to move on to the home page
             */
            Intent intent = new Intent(Intent_Filters.MOVE_TO_HOMEPAGE);
            intent.setPackage(getActivity().getPackageName());
            getActivity().sendBroadcast(intent);

        }else{
            Log.e(TAG, "Menu Not Visible");

        }
    }
}
