package com.valneza.dudegenie.faqs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valneza.dudegenie.R;

import java.util.List;

/**
 * The FAQ list, chat style: rows of type 0 are questions, rows of type 1 their answers.
 */
public class FaqsListAdapter extends BaseAdapter {

    private static final int TYPE_QUESTION = 0;

    private LayoutInflater mInflater;
    private List<FaqsListItem> mItems;

    public FaqsListAdapter(Context context, List<FaqsListItem> items) {
        mInflater = LayoutInflater.from(context);
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return mItems.get(position).TYPE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FaqsListItem item = mItems.get(position);
        if (convertView == null) {
            int layout = item.TYPE == TYPE_QUESTION ? R.layout.faqs_question_item : R.layout.faqs_answer_item;
            convertView = mInflater.inflate(layout, parent, false);
        }
        TextView text = (TextView) convertView.findViewById(R.id.faqs_item_text);
        text.setText(item.value);
        return convertView;
    }

    public class FaqsListItem {

        private int TYPE = TYPE_QUESTION;
        private String value;

        public void setTYPE(int TYPE) {
            this.TYPE = TYPE;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
