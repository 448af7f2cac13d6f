/*
 * Shows a list of SleepBean records as rows with date, SpO2 baseline, average SpO2, duration and
 * happened time, each with a delete control. getView builds a fresh row on each call, wires its
 * delete control to the OnDeleteClickListener given at construction, and fills the text views from
 * the bean at that position. Deletion is left to the listener: the adapter only reports the row's
 * position, and it keeps the list by reference in a public field.
 */
package com.brivevia.healthapplication.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivevia.healthapplication.R;
import com.brivevia.healthapplication.bean.SleepBean;

import java.util.ArrayList;
import java.util.List;

public class SSRListAdapter extends BaseAdapter {

    /**
     * Public and shared with the caller, so positions passed to the delete listener index into
     * this same list.
     */
    public List<SleepBean> list = new ArrayList<SleepBean>();
    private LayoutInflater inflater;
    private OnDeleteClickListener onDeleteClickListener;

    public interface OnDeleteClickListener {
        void onClick(int position);
    }
    public SSRListAdapter(Context context,List<SleepBean> list, OnDeleteClickListener onDeleteClickListener){
        this.list=list;
        inflater= LayoutInflater.from(context);
        this.onDeleteClickListener = onDeleteClickListener;
    }
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        View view_ssrlist = inflater.inflate(R.layout.item_ssrlist,null);

        TextView tv_date = view_ssrlist.findViewById(R.id.item_ssrlist_tv_date);
        TextView tv_spo2_baseline = view_ssrlist.findViewById(R.id.item_ssrlist_tv_spo2_baseline);
        TextView tv_spo2_avg = view_ssrlist.findViewById(R.id.item_ssrlist_tv_spo2_avg);
        TextView tv_lasttime = view_ssrlist.findViewById(R.id.item_ssrlist_tv_lasttime);
        TextView tv_happendtime = view_ssrlist.findViewById(R.id.item_ssrlist_tv_happendtime);
        TextView item_deldete = view_ssrlist.findViewById(R.id.item_deldete);

        // The position is captured when the row is bound, and onDeleteClickListener must be
        // non-null because the click calls it without a check.
        item_deldete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDeleteClickListener.onClick(position);
            }
        });

        // Fields are joined with dots and no padding is added here, so single-digit month or day
        // values stay one digit.
        String date_str = list.get(position).getYear() + "." +
                list.get(position).getMonth() + "." +
                list.get(position).getDay();

        tv_date.setText(date_str);
        // Appending "" makes the value a String, so setText receives text whatever type the getter
        // returns.
        tv_spo2_baseline.setText(list.get(position).getSpo2_baseline()+"");
        tv_spo2_avg.setText(list.get(position).getSpo2_avg()+"");
        tv_lasttime.setText(list.get(position).getLasttime());
        tv_happendtime.setText(list.get(position).getHappened_time()+"");

        return view_ssrlist;

    }



}
