/*
 * Shows one category list of placeholder strings in a landing tab. onCreateView inflates the
 * layout and hides its ListView. onActivityCreated then reads the "Position" argument set by
 * LandingPagerAdapter, fills a list with five entries for food, music, movie or others, and
 * attaches an EventsListAdapter. Every food tab uses the list kept in EventsListAdapter.foodList,
 * so they all share the same list object.
 */
package com.valneza.dudegenie.landing.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.valneza.dudegenie.R;
import com.valneza.dudegenie.landing.adapter.EventsListAdapter;

import java.util.ArrayList;
import java.util.List;

public class EventsFragment extends Fragment {

    private final static String TAG = EventsFragment.class.getSimpleName();
    private ListView mListView;
    private List<String> mList;
    private Context mContext;
    /**
     * Stays 0 when no arguments are set, which selects the food case.
     */
    private int position;
    private EventsListAdapter mAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.events_landing_fragment, container, false);
        // Uses the framework list id, so the layout must contain a ListView with
        // android.R.id.list, or setVisibility on the next line throws.
        mListView = (ListView) view.findViewById(android.R.id.list);
        mListView.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A fresh list is made on every call; the food case may swap it for the shared one.
        mList = new ArrayList<>();
        if (getArguments() != null) {
            Log.d(EventsFragment.class.getSimpleName(), "CurrentPosition--" + getArguments().getInt("Position", -1));
            // A missing key gives -1, which falls to the default "Others" case.
            position = getArguments().getInt("Position", -1);
        }

        switch (position) {
            case 0:
                // The food list is built once and shared through EventsListAdapter.foodList
                if (EventsListAdapter.foodList != null) {
                    // The same list object, not a copy, goes to the new adapter, so a change made
                    // through one food adapter shows in all of them.
                    mList = EventsListAdapter.foodList;
                    Log.d(TAG, "Into Fir");
                } else {
                    mList.add("Food_1");
                    mList.add("Food_2");
                    mList.add("Food_3");
                    mList.add("Food_4");
                    mList.add("Food_5");
                    EventsListAdapter.foodList = mList;
                }

                // The resource argument goes to ArrayAdapter; the row layout itself comes from
                // EventsListAdapter.getView.
                mAdapter = new EventsListAdapter((AppCompatActivity) getActivity(), android.R.id.title, mList);
                mListView.setAdapter(mAdapter);
                break;
            case 1:
                // Each entry is a food label renamed, e.g. "Food_2".replace("Food", "Music") gives
                // "Music_2". Unlike the food list, this list is rebuilt on every call.
                mList.add("Food_1".replace("Food", "Music"));
                mList.add("Food_2".replace("Food", "Music"));
                mList.add("Food_3".replace("Food", "Music"));
                mList.add("Food_4".replace("Food", "Music"));
                mList.add("Food_5".replace("Food", "Music"));

                mAdapter = new EventsListAdapter((AppCompatActivity) getActivity(), android.R.id.title, mList);
                mListView.setAdapter(mAdapter);
                break;

            case 2:
                mList.add("Food_1".replace("Food", "Movie"));
                mList.add("Food_2".replace("Food", "Movie"));
                mList.add("Food_3".replace("Food", "Movie"));
                mList.add("Food_4".replace("Food", "Movie"));
                mList.add("Food_5".replace("Food", "Movie"));

                mAdapter = new EventsListAdapter((AppCompatActivity) getActivity(), android.R.id.title, mList);
                mListView.setAdapter(mAdapter);
                break;

            // Reached for -1 and for any index past 2, such as 3.
            default:
                mList.add("Food_1".replace("Food", "Others"));
                mList.add("Food_2".replace("Food", "Others"));
                mList.add("Food_3".replace("Food", "Others"));
                mList.add("Food_4".replace("Food", "Others"));
                mList.add("Food_5".replace("Food", "Others"));

                mAdapter = new EventsListAdapter((AppCompatActivity) getActivity(), android.R.id.title, mList);
                mListView.setAdapter(mAdapter);
                break;
        }


    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }
}
