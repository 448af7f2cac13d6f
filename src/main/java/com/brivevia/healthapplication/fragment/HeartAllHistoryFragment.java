/*
 * Lists recorded ECG sessions grouped by calendar day: a spinner picks a day and the list below
 * shows that day's sessions. initViews loads every EcgDatas row through DataBaseAccess, groups the
 * rows with convertToRecordsToHeart and builds the spinner titles from the group dates. Selecting
 * a spinner entry installs a list adapter for that day and keeps the group in recordsByday1. The
 * list click handler reads recordsByday1 to open HeartAllShowActivity with the chosen session. The
 * setSelection(0) call at the end of initViews is what fills the list when the screen first
 * appears.
 */
package com.brivevia.healthapplication.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.brivevia.devices.bt4.BleLog;
import com.brivevia.healthapplication.R;
import com.brivevia.healthapplication.adapter.DatePickAdapter;
import com.brivevia.healthapplication.adapter.HeartHistoryBydayListAdapter;
import com.brivevia.healthapplication.bean.EcgDatas;
import com.brivevia.healthapplication.db.DataBaseAccess;
import com.brivevia.healthapplication.ecg.HeartAllShowActivity;
import com.brivevia.healthapplication.utils.TimeManagerUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HeartAllHistoryFragment extends Fragment {
    private DatePickAdapter adapter;
    /**
     * Static, so every instance of this fragment shares it; initViews replaces it with a fresh
     * list each time it runs.
     */
    private static List<String> listTitle;
    private TextView noHeartRate;
    private Spinner spinner;
    private ListView listView1;
    public Context context;
    private RecordsToHeart recordsToHeart;
    private RecordsToHeart.RecordsByday recordsByday;
    private List<RecordsToHeart.RecordsByday> records;
    /**
     * Group for the spinner entry currently selected; set in onItemSelected and read by the list
     * click handler.
     */
    private RecordsToHeart.RecordsByday recordsByday1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ha_his_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(View view) {
        context = getActivity();

        spinner = (Spinner) view.findViewById(R.id.spinner);
        listView1 = (ListView) view.findViewById(R.id.listView1);
        noHeartRate = (TextView) view.findViewById(R.id.noHeartRate);

        //数据库数据 结构转换
        listTitle = new ArrayList<String>();
        recordsToHeart = convertToRecordsToHeart(DataBaseAccess.queryEcgData(context));
        BleLog.e("zbf","---------->" + recordsToHeart.toString());

        records = recordsToHeart.getRecords();

        // Only groups with a non-null, non-empty date contribute a spinner title.
        if (records!=null && records.size()>0){
            for (int i =0;i< records.size(); i++){
                recordsByday = records.get(i);
                if (recordsByday != null){
                    if (recordsByday.getDate() != null && recordsByday.getDate().length()>0){
                        listTitle.add(recordsByday.getDate());
                    }
                }
            }
        }


        // With no titles, the spinner and list are hidden and the no-data text is shown; the
        // spinner then has no adapter, so no day is ever selected.
        if (listTitle != null && listTitle.size()>0){
            spinner.setVisibility(View.VISIBLE);
            listView1.setVisibility(View.VISIBLE);
            noHeartRate.setVisibility(View.GONE);
            adapter = new DatePickAdapter(context,listTitle);
            spinner.setAdapter(adapter);
        }else {
            spinner.setVisibility(View.GONE);
            listView1.setVisibility(View.GONE);
            noHeartRate.setVisibility(View.VISIBLE);
        }


        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View arg1,
                                       int arg2, long arg3) {

                // The spinner position indexes the grouped records directly, so it matches
                // listTitle only while every group has a non-empty date.
                recordsByday1 = recordsToHeart.getRecords().get(arg2);
                listView1.setAdapter(new HeartHistoryBydayListAdapter(context,recordsByday1));
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // This handler depends on recordsByday1, which the spinner selection made below with
        // setSelection(0) sets first.
        listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes the selected day's session list; that session is passed
                // to the detail screen under the key ecgdata.
                if (recordsByday1.getRecordsBydayL().get(position)!=null) {
                    Intent intent = new Intent(context, HeartAllShowActivity.class);
                    intent.putExtra("ecgdata", recordsByday1.getRecordsBydayL().get(position));
                    context.startActivity(intent);
                }
            }
        });

//设置默认选中项，此处为默认选中第1个值
        spinner.setSelection(0);

    }


    /**
     * 历史数据结构转换
     * 转换：将列表转换成按照每天分组形式
     */
    private RecordsToHeart convertToRecordsToHeart(List<EcgDatas> list){

        // Groups the records by the short date of their save time, keeping days in order of first
        // appearance and each day's records in input order. For example, records saved on day A,
        // day B and day A give the groups [A: first, third] and [B: second]. A null or empty input
        // gives an object with an empty group list.
        RecordsToHeart recordsToHeart = new RecordsToHeart();
        RecordsToHeart.RecordsByday  recordsByday;

        List<RecordsToHeart.RecordsByday> records = recordsToHeart.getRecords();

        if (list!=null && list.size()>0){

            for (int i=0;i<list.size();i++) {

                // Records from the same day map to the same string, which is the grouping key.
                String time = TimeManagerUtil.stringToShortDate(list.get(i).getTimeToSave());

                if (records!=null && records.size()>0){
                    boolean isExist = false;
                    // Linear scan over the existing groups; dates are unique among groups, so at
                    // most one can match.
                    for (int j=0;j<records.size();j++) {
                        recordsByday = records.get(j);
                        List<EcgDatas> recordsBydayL = recordsByday.getRecordsBydayL();
                        if (recordsByday.date!=null && recordsByday.getDate().equals(time)){
                            recordsBydayL.add(list.get(i));
                            // The add above already changed the list the group holds; this call
                            // and records.set store the same references back.
                            recordsByday.setRecordsBydayL(recordsBydayL);
                            records.set(j,recordsByday);

                            isExist = true;
                        }
                    }
                    // No group has this date yet, so a new one is appended at the end, which keeps
                    // days in first-seen order.
                    if (!isExist){
                        recordsByday = recordsToHeart.newRecordsByday();
                        List<EcgDatas> recordsBydayL = recordsByday.getRecordsBydayL();
                        recordsByday.setDate(time);
                        recordsBydayL.add(list.get(i));
                        recordsByday.setRecordsBydayL(recordsBydayL);
                        records.add(recordsByday);
                    }

                }else {
                    // There are no groups yet, so the first record starts one directly.
                    recordsByday = recordsToHeart.newRecordsByday();
                    List<EcgDatas> recordsBydayL = recordsByday.getRecordsBydayL();
                    recordsByday.setDate(time);
                    recordsBydayL.add(list.get(i));
                    records.add(recordsByday);
                }

                // records is this object's own list, so this stores the same list back.
                recordsToHeart.setRecords(records);
            }
        }
        return recordsToHeart;
    }


    /** 心电按天分组数据结构 */
    public class RecordsToHeart implements Serializable {
        /**
         * Day groups, in the order the conversion created them.
         */
        private List<RecordsByday> records = new ArrayList<RecordsByday>();
        private RecordsByday recordsByday;
        /**
         * One day: its date string and the sessions recorded on it, starting with an empty date
         * and an empty list.
         */
        public class RecordsByday implements Serializable{

            private String date = new String();
            private List<EcgDatas> recordsBydayL = new ArrayList<EcgDatas>();

            public String getDate() {
                return date;
            }

            public void setDate(String date) {
                this.date = date;
            }

            public List<EcgDatas> getRecordsBydayL() {
                return recordsBydayL;
            }

            public void setRecordsBydayL(List<EcgDatas> recordsBydayL) {
                this.recordsBydayL = recordsBydayL;
            }
        }

        /**
         * Creates a group tied to this outer object and also keeps it in the recordsByday field.
         */
        public RecordsByday newRecordsByday(){
            recordsByday = new RecordsByday();
            return recordsByday;
        }

        public List<RecordsByday> getRecords() {
            return records;
        }

        public void setRecords(List<RecordsByday> records) {
            this.records = records;
        }
    }
}
