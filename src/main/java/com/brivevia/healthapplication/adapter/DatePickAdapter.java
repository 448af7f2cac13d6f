/*
 * Shows a list of date strings, one item_date_picker row each, writing the string into its
 * TextView. Each date is logged both when the adapter is built and whenever its row is drawn.
 */
package com.brivevia.healthapplication.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivevia.devices.bt4.BleLog;
import com.brivevia.healthapplication.R;

import java.util.List;

public class DatePickAdapter extends BaseAdapter {
    private Context context;
    private List<String> dates;

    public DatePickAdapter(Context context, List<String> dates) {
        this.context = context;
        this.dates = dates;
        for (int i=0;i<dates.size();i++){
            BleLog.e("tag", "dates list "+dates.get(i));
        }
    }

    @Override
    public int getCount() {
        // A null or empty list reports zero rows, so getView is never asked for a position.
        if (dates != null && dates.size() > 0){
            return dates.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return dates.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated every time, ignoring convertView.
        convertView = LayoutInflater.from(context).inflate(R.layout.item_date_picker, null);
        if (convertView != null){
            TextView tv = (TextView) convertView.findViewById(R.id.item_date_picker_tv);
            tv.setText(dates.get(position));
            BleLog.e("tag", "dates list "+dates.get(position));
        }
        return convertView;
    }
}
