/*
 * Turns a list of ODBean records into rows showing start time, average SpO2, average heart rate,
 * minimum SpO2 and duration. getView inflates a new row on each call, looks up its five text views
 * and formats each value from the bean at that position, while getItemId returns the position
 * itself.
 */
package com.brivevia.healthapplication.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivevia.healthapplication.R;
import com.brivevia.healthapplication.bean.ODBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SSRAdapter extends BaseAdapter {

    private List<ODBean> list = new ArrayList<ODBean>();
    private LayoutInflater inflater;
    public SSRAdapter(Context context,List<ODBean> list){
        this.list=list;
        inflater= LayoutInflater.from(context);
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

        View view_ssr = inflater.inflate(R.layout.item_ssr,null);
        TextView tv_starttime = view_ssr.findViewById(R.id.item_ssr_tv_starttime);
        TextView tv_spo2_avg = view_ssr.findViewById(R.id.item_ssr_tv_spo2_avg);
        TextView tv_hr_avg = view_ssr.findViewById(R.id.item_ssr_tv_hr_avg);
        TextView tv_spo2_min = view_ssr.findViewById(R.id.item_ssr_tv_spo2_min);
        TextView tv_lasttime = view_ssr.findViewById(R.id.item_ssr_tv_lasttime);

        String Time = list.get(position).getStarttime();

        // Parsing and re-formatting with the same pattern normalizes the time, so "8:5:3" is shown
        // as "08:05:03"; if parsing fails, the stack trace is printed and the original string is
        // shown unchanged.
        SimpleDateFormat sdf0 = new SimpleDateFormat("HH:mm:ss");
        Date dt0 = null;
        try {
            dt0 = sdf0.parse(Time);
            Time = sdf0.format(dt0);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        tv_starttime.setText(Time);

        // Units are appended as plain suffixes with no space, so an average of 96 becomes "96%"
        // and a heart rate of 72 becomes "72bpm".
        String spo2_avg_str = list.get(position).getSpo2_avg() + "%";
        tv_spo2_avg.setText(spo2_avg_str);

        String hr_avg_str = list.get(position).getHr_avg() + "bpm";
        tv_hr_avg.setText(hr_avg_str);

        String spo2_min_str = list.get(position).getSpo2_min() + "%";
        // Minimums below 60 show "- -" instead of a percentage: 55 gives "- -", while 60 or 92
        // give "60%" or "92%".
        if (list.get(position).getSpo2_min() < 60){
            tv_spo2_min.setText("- -");
        }else {
            tv_spo2_min.setText(spo2_min_str);
        }


        tv_lasttime.setText(list.get(position).getLasttime());
        return view_ssr;

    }
}
