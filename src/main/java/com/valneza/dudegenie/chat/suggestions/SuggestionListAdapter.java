/*
 * Shows a list of suggestion strings as rows, one text view per row. It reuses row views by
 * keeping a ViewHolder in each view's tag. Tapping a row's text copies its value into the input of
 * ChatMainUI.getInstance(). The list is held by reference, so the owner's edits show once
 * notifyDataSetChanged is called.
 */
package com.valneza.dudegenie.chat.suggestions;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valneza.dudegenie.R;
import com.valneza.dudegenie.chat.ui.ChatMainUI;

import java.util.List;

public class SuggestionListAdapter extends BaseAdapter {

	private Context context;
	private List<SuggestionListItem> suggestionListItems;

	public SuggestionListAdapter(Context context, List<SuggestionListItem> items) {
		this.context = context;
		this.suggestionListItems = items;

	}

	@Override
	public int getCount() {
		return suggestionListItems.size();
	}

	@Override
	public Object getItem(int position) {
		return suggestionListItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id follows the slot, not the item, when the list
		// changes.
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View view, ViewGroup parent) {

		final ViewHolder holder;
		// A recycled view already carries the holder that was set with setTag when it was first
		// inflated.
		if (view != null) {
			holder = (ViewHolder) view.getTag();
		} else {
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = mInflater.inflate(R.layout.suggestion_fragment_item, parent,false);
			holder = new ViewHolder();
			holder.txtMsg = (TextView) view.findViewById(R.id.suggestion_txt);
			view.setTag(holder);
		}

		holder.txtMsg.setText(suggestionListItems.get(position).getValue());
		// A new listener is set on every bind and replaces the one from the row's earlier
		// position, so each tap uses the position this row now shows.
		holder.txtMsg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ChatMainUI.getInstance(). setInputText(suggestionListItems.get(position).getValue());
				
			}
		});
		
		return view;
	}

	private static class ViewHolder {
		TextView txtMsg;
	}

	/**
	 * Being non-static, each item holds a reference to the adapter that created it.
	 */
	public class SuggestionListItem {
		String value;

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

	}
}
