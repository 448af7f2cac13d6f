/*
 * Feeds a list view with one row per string in the given list, filling item_setting's text view
 * with that string. The list is held by reference, not copied.
 */
package com.brivevia.healthapplication.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivevia.healthapplication.R;

import java.util.List;

/**
 * The rows of the settings screen, one title each.
 */
public class SettingAdapter extends BaseAdapter {
    private List<String> list;
    private LayoutInflater inflater;

    public SettingAdapter(Context context, List<String> list) {
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused, and only a missing one is inflated. The text is set on every
        // call, so a reused row never keeps an old title.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_setting, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.item_setting_tv)).setText(list.get(position));
        return convertView;
    }
}
