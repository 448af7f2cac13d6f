/*
 * Feeds a grid or list with one cell per AppInfo, setting the icon image and the name text from
 * that entry. The list is held by reference, and the adapter only reads it.
 */
package com.brivevia.healthapplication.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivevia.healthapplication.R;
import com.brivevia.healthapplication.bean.AppInfo;

import java.util.List;

/**
 * One cell per share target: the app's icon over its name.
 */
public class ShareAppsAdapter extends BaseAdapter {
    private Context context;
    private List<AppInfo> apps;

    public ShareAppsAdapter(Context context, List<AppInfo> apps) {
        this.context = context;
        this.apps = apps;
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused. Because both the icon and the name are set on every call, a
        // reused cell shows only the current app.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_share_app, parent, false);
        }
        // A null icon or name is passed through to the views unchanged.
        AppInfo app = apps.get(position);
        ((ImageView) convertView.findViewById(R.id.item_share_app_icon)).setImageDrawable(app.getAppIcon());
        ((TextView) convertView.findViewById(R.id.item_share_app_name)).setText(app.getAppName());
        return convertView;
    }
}
