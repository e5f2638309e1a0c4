/*
 * Shows an array of search-history strings, one text row each. The array is fixed at construction,
 * so a changed history needs a new adapter.
 */
package com.evterel.fragment.attention.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.tyjcustom.R;

/**
 * 搜索历史列表
 */
public class MyArrayAdapter extends BaseAdapter {

    private final String[] mHistory;
    private final Activity mActivity;

    public MyArrayAdapter(String[] history, Activity activity) {
        mHistory = history;
        mActivity = activity;
    }

    @Override
    public int getCount() {
        // A null array yields no rows.
        return mHistory == null ? 0 : mHistory.length;
    }

    @Override
    public Object getItem(int position) {
        return mHistory[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Fresh rows are inflated once; recycled rows only get their text replaced, so the
        // previous entry never lingers.
        if (convertView == null) {
            convertView = View.inflate(mActivity, R.layout.item_search_history, null);
        }
        TextView tv_history = (TextView) convertView.findViewById(R.id.tv_history);
        tv_history.setText(mHistory[position]);
        return convertView;
    }
}
