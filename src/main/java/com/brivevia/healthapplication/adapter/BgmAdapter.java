/*
 * Fills a list with one item_bs row per BgmBean, showing the bean's month, day and seven bg_data
 * values as text. The adapter keeps the caller's list by reference, so getCount, getItem and
 * getView all index into that same list.
 */
package com.brivevia.healthapplication.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivevia.healthapplication.R;
import com.brivevia.healthapplication.bean.BgmBean;

import java.util.ArrayList;
import java.util.List;

public class BgmAdapter extends BaseAdapter {
    /**
     * Replaced in the constructor by the caller's list, which must not be null, since getCount
     * calls size on it.
     */
    private List<BgmBean> list = new ArrayList<>();

    private LayoutInflater inflater;

    public BgmAdapter(Context context,  List<BgmBean> list) {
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
        // The id is just the position, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so no row ever carries
        // another reading's values.
        convertView = inflater.inflate(R.layout.item_bs, null);
        TextView date_month = (TextView) convertView.findViewById(R.id.item_bs_mounth);
        TextView date_day = (TextView) convertView.findViewById(R.id.item_bs_day);
        TextView bs_br_null = (TextView) convertView.findViewById(R.id.item_bs_br_null);
        TextView bs_br_full = (TextView) convertView.findViewById(R.id.item_bs_br_full);
        TextView bs_lu_before = (TextView) convertView.findViewById(R.id.item_bs_lu_before);
        TextView bs_lu_after = (TextView) convertView.findViewById(R.id.item_bs_lu_after);
        TextView bs_di_before = (TextView) convertView.findViewById(R.id.item_bs_di_before);
        TextView bs_di_after = (TextView) convertView.findViewById(R.id.item__bs_di_after);
        TextView bs_sleep_before = (TextView) convertView.findViewById(R.id.item_bs_sleep_before);

        // Prefixing an empty string turns each value into text, so the CharSequence overload of
        // setText is used rather than one that would read a number as a resource id.
        date_month.setText("" + list.get(position).getMonth());
        date_day.setText("" + list.get(position).getDay());
        bs_br_null.setText("" + list.get(position).getBg_data_br_null());
        bs_br_full.setText("" + list.get(position).getBg_data_br_full());
        bs_lu_before.setText("" + list.get(position).getBg_data_lu_before());
        bs_lu_after.setText("" + list.get(position).getBg_data_lu_after());
        bs_di_before.setText("" + list.get(position).getBg_data_di_before());
        bs_di_after.setText("" + list.get(position).getBg_data_di_after());
        bs_sleep_before.setText("" + list.get(position).getBg_data_sleep_before());


        return convertView;
    }


}
