/*
 * Shows the FAQs as a chat-style list in a fragment. onCreateView inflates the layout, tags the
 * screen in Localytics and attaches an adapter built over an empty list. loadFaqsData then fills
 * that same list from two string-array resources, a question row followed by its answer row, and
 * tells the adapter to refresh.
 */
package com.valneza.dudegenie.faqs;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.valneza.dudegenie.R;
import com.valneza.dudegenie.faqs.FaqsListAdapter.FaqsListItem;
import com.valneza.dudegenie.main.BaseFragment;
import com.localytics.android.Localytics;

import java.util.ArrayList;
import java.util.List;

public class FaqsPage extends BaseFragment {

	FaqsListAdapter listAdapter;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.faqs, container, false);
		Localytics.tagScreen("FAQs Page");

		ListView listView = (ListView) rootView.findViewById(R.id.faqs_chat_style);
		List<FaqsListItem> listItem = new ArrayList<FaqsListAdapter.FaqsListItem>();

		listAdapter = new FaqsListAdapter(getActivity(), listItem);
		listView.setAdapter(listAdapter);
		loadFaqsData(listAdapter, listItem, getActivity());
		return rootView;
	}

	private void loadFaqsData(FaqsListAdapter listAdapter,
			List<FaqsListItem> listItem, Context context) {

		String question[] = context.getResources().getStringArray(R.array.faqs_questions);
		String answer[] = context.getResources().getStringArray(R.array.faqs_answers);

		// Entries are paired by index, so the answers array needs at least as many entries as the
		// questions array or answer[i] throws ArrayIndexOutOfBoundsException; extra answers are
		// ignored. For example, three questions give six rows: Q0, A0, Q1, A1, Q2, A2.
		for(int i=0; i<question.length; i++){
			FaqsListItem questionItem = listAdapter.new FaqsListItem();
			// Type 0 marks a question row and type 1 marks an answer row.
			questionItem.setTYPE(0);
			questionItem.setValue(question[i]);
			listItem.add(questionItem);

			FaqsListItem answerItem = listAdapter.new FaqsListItem();
			answerItem.setTYPE(1);
			answerItem.setValue(answer[i]);
			listItem.add(answerItem);
		}
		// Rows were added after the adapter was attached to the ListView, so it has to be told
		// that the data changed.
		listAdapter.notifyDataSetChanged();
	}

}
