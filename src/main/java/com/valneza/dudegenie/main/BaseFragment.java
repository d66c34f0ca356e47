package com.valneza.dudegenie.main;

import android.support.v4.app.Fragment;

/**
 * The base of the app's content fragments.
 */
public class BaseFragment extends Fragment {
}
