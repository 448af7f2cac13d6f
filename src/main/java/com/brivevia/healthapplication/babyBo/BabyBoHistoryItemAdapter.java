/*
 * Binds each resident exam record in a list to a row showing temperature, creation time and a
 * formatted duration. Each row also has a button that opens BabyBoCheckDataActivity for that
 * record. getView fills the row straight from the list, and getHourMinS turns the stored count of
 * seconds into an hh:mm:ss string.
 */
package com.brivevia.healthapplication.babyBo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.brivevia.devices.bt4.BleLog;
import com.brivevia.healthapplication.R;
import com.brivevia.healthapplication.bean.ResidentData_New;

import java.util.ArrayList;
import java.util.List;

public class BabyBoHistoryItemAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<ResidentData_New> list = new ArrayList<>();
    Context mContext;
    /**
     * The passed list is kept by reference, not copied, so it must be non-null. Later changes to
     * it show once the adapter is told the data changed.
     */
    public BabyBoHistoryItemAdapter(Context context, List<ResidentData_New> list) {
        this.list = list;
        mContext = context;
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
        convertView = inflater.inflate(R.layout.item_baby_bo_date_layout, null);
        TextView txt_temp = convertView.findViewById(R.id.txt_temp);
        TextView txt_time = convertView.findViewById(R.id.txt_monitor_time);
        TextView txt_duration = convertView.findViewById(R.id.txt_monitor_duration);
        Button btn_checkData = convertView.findViewById(R.id.btn_check_data);
        txt_temp.setText(TextUtils.isEmpty(list.get(position).tempValue)?"-":list.get(position).tempValue);
        txt_time.setText(list.get(position).createTime);
        // TextUtils.isEmpty is true for both null and "", so a missing temperature shows "--".
        txt_temp.setText(TextUtils.isEmpty(list.get(position).tempValue)?"--":list.get(position).tempValue);
        try {
            BleLog.e("....", "getView: "+list.get(position).examDuration );
            // Integer.valueOf throws on a null or non-numeric examDuration, and the catch then
            // hides the duration view. Every row is inflated anew, so only this row loses it.
            txt_duration.setText(getHourMinS(Integer.valueOf(list.get(position).examDuration)));
        }catch (Exception e){
            txt_duration.setVisibility(View.GONE);
        }
        btn_checkData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,BabyBoCheckDataActivity.class);
                Bundle bundle = new Bundle();
                // The record travels as a Serializable extra under the key "ResidentData_New".
                // position is read when the button is clicked, so the record sent is the list
                // entry at that index at click time.
                bundle.putSerializable("ResidentData_New",list.get(position));
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Splits a count of seconds into hours, minutes and seconds and pads each to two digits; e.g.
     * 3725 gives 1, 2 and 5, so "01:02:05". Hours of 100 or more print in full. A negative count
     * yields "00:00:00", since every part is then zero or below.
     */
    public String getHourMinS(int s){
        int hour;
        int minute;
        int second;
        String hourS,minuteS,secondS;
        hour = s/(60*60);
        minute = s%(60*60)/60;
        second = s%(60*60)%60;
        hourS =hour>0&&hour<10?"0"+hour:(hour>=10?hour+"":"00");
        minuteS =minute>0&&minute<10?"0"+minute:(minute>=10?minute+"":"00");
        secondS =second>0&&second<10?"0"+second:(second>=10?second+"":"00");
        return hourS+":"+minuteS+":"+secondS;
    }

}
