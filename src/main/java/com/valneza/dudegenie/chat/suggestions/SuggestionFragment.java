/*
 * Shows nine fixed sample suggestion strings in a list. onCreateView inflates the layout, binds a
 * new adapter to the list held in listItem, then fills that list and calls notifyDataSetChanged so
 * the rows appear. The getters hand out that same list and adapter, so a caller can change the
 * rows by editing the list and notifying the adapter. Both are null until onCreateView has run.
 */
package com.valneza.dudegenie.chat.suggestions;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.valneza.dudegenie.R;

import java.util.ArrayList;
import java.util.List;

public class SuggestionFragment extends Fragment {
	private SuggestionListAdapter listAdapter;
	List<SuggestionListAdapter.SuggestionListItem> listItem;

	/**
	 * Android re-creates fragments through a public no-argument constructor, so this one has to
	 * stay.
	 */
	public SuggestionFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.suggestion_fragment,
				container, false);
		ListView listView = (ListView) rootView
				.findViewById(R.id.suggestion_list);

		// dummy list items
		listItem = new ArrayList<SuggestionListAdapter.SuggestionListItem>();
		// The adapter keeps this list object itself rather than a copy, so the items added below
		// end up in the rows it shows.
		listAdapter = new SuggestionListAdapter(getActivity(), listItem);
		listView.setAdapter(listAdapter);
		// SuggestionListItem is a non-static inner class of the adapter, so each instance has to
		// be created through an adapter instance with listAdapter.new.
		SuggestionListAdapter.SuggestionListItem suggestionListItem = listAdapter.new SuggestionListItem();
		suggestionListItem.setValue("test Suggestion 1");
		listItem.add(suggestionListItem);
		suggestionListItem = listAdapter.new SuggestionListItem();
		suggestionListItem.setValue("test Suggestion 2");
		listItem.add(suggestionListItem);
		suggestionListItem = listAdapter.new SuggestionListItem();
		suggestionListItem.setValue("test Suggestion 3");
		listItem.add(suggestionListItem);
		suggestionListItem = listAdapter.new SuggestionListItem();
		suggestionListItem.setValue("test Suggestion 4");
		listItem.add(suggestionListItem);
		suggestionListItem = listAdapter.new SuggestionListItem();
		suggestionListItem.setValue("test Suggestion 5");
		listItem.add(suggestionListItem);
		suggestionListItem = listAdapter.new SuggestionListItem();
		suggestionListItem.setValue("test Suggestion 6");
		listItem.add(suggestionListItem);
		suggestionListItem = listAdapter.new SuggestionListItem();
		suggestionListItem.setValue("test Suggestion 7");
		listItem.add(suggestionListItem);
		suggestionListItem = listAdapter.new SuggestionListItem();
		suggestionListItem.setValue("test Suggestion 8");
		listItem.add(suggestionListItem);
		suggestionListItem = listAdapter.new SuggestionListItem();
		suggestionListItem.setValue("test Suggestion 9");
		listItem.add(suggestionListItem);

		// The items were added after setAdapter, so the list view has to be told that its data
		// changed.
		listAdapter.notifyDataSetChanged();
		return rootView;
	}

	/**
	 * Returns null if onCreateView has not run yet.
	 */
	public List<SuggestionListAdapter.SuggestionListItem> getListItem() {
		return listItem;
	}

	public SuggestionListAdapter getListAdapter() {
		return listAdapter;
	}

}
