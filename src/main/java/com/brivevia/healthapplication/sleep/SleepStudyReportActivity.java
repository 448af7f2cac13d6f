/*
 * Shows one sleep-study record and its oxygen-desaturation events. onCreate picks the SleepBean in
 * one of two ways: from SSRListActivity's static list when opened from "SSRList", otherwise by
 * querying the database with the "Id" extra. viewInit fills the fixed fields and attaches the
 * spinner listener. Each spinner selection calls dataInit, which loads the matching OD events into
 * the list and rewrites the answer, event count and ODI fields. forSleepResult turns the 4% ODI
 * into a verdict text.
 */
package com.brivevia.healthapplication.sleep;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.brivevia.devices.bt4.BleLog;
import com.brivevia.healthapplication.R;
import com.brivevia.healthapplication.activity.AboutActivity;
import com.brivevia.healthapplication.adapter.SSRAdapter;
import com.brivevia.healthapplication.bean.ODBean;
import com.brivevia.healthapplication.bean.SleepBean;
import com.brivevia.healthapplication.db.DBHelper;
import com.brivevia.healthapplication.db.DBOpera;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 睡眠测试报告
 */
public class SleepStudyReportActivity extends AppCompatActivity {
    private TextView  ssr_tv_starttime, ssr_tv_endtime, ssr_tv_lasttime, ssr_tv_spo2_baseline, ssr_tv_hr_avg, ssr_tv_spo2_avg, ssr_tv_spo2_min, ssr_tv_answer, ssr_tv_hannendtime, ssr_tv_odi,sleep_tv_result;
    private ListView lv;
    private Spinner spinner;
    /**
     * Parsed from the "Id" extra. It is either a position in SSRListActivity.list or a key passed
     * to querySleep, depending on "whereToHere".
     */
    private int valueid;
    private SSRAdapter adapter;
    private List<SleepBean> list_sleep;//单个bean
    private SleepBean sleep;
    private List<ODBean> list_od = new ArrayList<>();
    private DBOpera db = new DBOpera();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sleep_study_report);
        ActionBar actionBar=getSupportActionBar();
        if (actionBar!=null){
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        Intent intent = getIntent();
        // A missing or non-numeric "Id" extra makes Integer.valueOf throw NumberFormatException.
        valueid = Integer.valueOf(intent.getStringExtra("Id"));
        String from = intent.getStringExtra("whereToHere");
        // "whereToHere" must be present, because equals is called on it directly.
        if (from.equals("SSRList")) {
            // Here valueid is used as a list index, so it must be below the static list's size.
            sleep = SSRListActivity.list.get(valueid);
        }else{
            list_sleep = db.querySleep(SleepStudyReportActivity.this, 2, valueid, 0, 0, 0);
            // querySleep must return at least one row, otherwise get(0) throws.
            sleep=list_sleep.get(0);
        }
        BleLog.e("zbf","---->得到的id="+valueid);
        viewInit();
    }

    private void viewInit() {
        ssr_tv_starttime = (TextView) findViewById(R.id.ssr_tv_starttime);
        ssr_tv_starttime.setText(sleep.getStarttime());
        ssr_tv_endtime = (TextView) findViewById(R.id.ssr_tv_endtime);
        ssr_tv_endtime.setText(sleep.getEndtime());
        ssr_tv_lasttime = (TextView) findViewById(R.id.ssr_tv_lasttime);
        ssr_tv_lasttime.setText(sleep.getLasttime());

        ssr_tv_spo2_baseline = (TextView) findViewById(R.id.ssr_tv_spo2_baseline);
        String spo2_baseline = ""+sleep.getSpo2_baseline();
        ssr_tv_spo2_baseline.setText(spo2_baseline);
        ssr_tv_hr_avg = (TextView) findViewById(R.id.ssr_tv_hr_avg);
        String hr_avg = ""+sleep.getHr_avg();
        ssr_tv_hr_avg.setText(hr_avg);
        ssr_tv_spo2_avg = (TextView) findViewById(R.id.ssr_tv_spo2_avg);
        String spo2_avg = ""+sleep.getSpo2_avg();
        ssr_tv_spo2_avg.setText(spo2_avg);
        ssr_tv_spo2_min = (TextView) findViewById(R.id.ssr_tv_spo2_min);
        String spo2_min = ""+sleep.getSpo2_min();
        ssr_tv_spo2_min.setText(spo2_min);
        ssr_tv_hannendtime = (TextView) findViewById(R.id.ssr_tv_hannendtime);
        // Placeholder text only: dataInit replaces it with the event count once a spinner item is
        // selected.
        String happened_time = ""+sleep.getHappened_time();
        ssr_tv_hannendtime.setText(happened_time);

        ssr_tv_odi = (TextView) findViewById(R.id.ssr_tv_odi);
        ssr_tv_answer = (TextView) findViewById(R.id.ssr_tv_answer);


        lv = (ListView) findViewById(R.id.ssr_lv);
        spinner = (Spinner) findViewById(R.id.ssr_spinner);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinner position 0, 1 or 2 selects the 4%, 3% or 2% desaturation data, as the
                // switch in dataInit shows. A Spinner also reports its initial selection after
                // layout, which fills the screen for position 0 without an explicit call.
                dataInit(sleep.getId(), position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The spinner callback uses this view, and it is found here before that callback can first
        // run.
        sleep_tv_result = (TextView) findViewById(R.id.sleep_tv_result);
    }

    private void dataInit(int did, int position) {
        DBHelper helper = new DBHelper(this);
        // Counts the od_4p rows for this record only to log the number. The cursor and helper are
        // closed straight away.
        Cursor cursor = helper.getReadableDatabase().rawQuery("select * from od_4p where valueid =" + did, null);
        BleLog.e("zbf","---->zbf"+cursor.getCount());
        cursor.close();
        helper.close();
        BleLog.e("zbf","---->bean id:"+did);
        list_od.clear();
        // The list is replaced by queryOD's result and a new adapter is built on each selection,
        // so the rows always match the chosen position.
        list_od = db.queryOD(this, did, position);
        adapter = new SSRAdapter(this, list_od);
        lv.setAdapter(adapter);
        switch (position){
            case 0:
                String od4answer = getResources().getString(R.string.ssr_activity_od4main);
                ssr_tv_answer.setText(od4answer);
                // The event count is the number of OD rows returned for this position, e.g. 7 rows
                // shows 7 followed by the suffix string.
                String od4happened_time = list_od.size()+getResources().getString(R.string.sleep_activity_odhappenedtime);
                ssr_tv_hannendtime.setText(od4happened_time);
                String od4odi = sleep.getOdi_4()+getResources().getString(R.string.ssr_activity_timehour);
                ssr_tv_odi.setText(od4odi);
                // Only position 0 sets the verdict, so after selecting 1 or 2 the text from the 4%
                // ODI stays in place.
                forSleepResult(sleep.getOdi_4());
                break;

            case 1:
                String od3answer = getResources().getString(R.string.ssr_activity_od3main);
                ssr_tv_answer.setText(od3answer);
                String od3happened_time = list_od.size()+getResources().getString(R.string.sleep_activity_odhappenedtime);
                ssr_tv_hannendtime.setText(od3happened_time);
                String od3odi = sleep.getOdi_3()+getResources().getString(R.string.ssr_activity_timehour);
                ssr_tv_odi.setText(od3odi);
                break;
            case 2:
                String od2answer = getResources().getString(R.string.ssr_activity_od2main);
                ssr_tv_answer.setText(od2answer);
                String od2happened_time = list_od.size()+getResources().getString(R.string.sleep_activity_odhappenedtime);
                ssr_tv_hannendtime.setText(od2happened_time);
                String od2odi = sleep.getOdi_2()+getResources().getString(R.string.ssr_activity_timehour);
                ssr_tv_odi.setText(od2odi);
                break;

        }

    }

    /**
     * Ranges are checked in order: above 5 and below 15 gives result1, 15 up to below 30 gives
     * result2, 30 or more gives result3, and anything else (5 or less, or NaN) gives result4. For
     * example, 5.0 fails the strict first test and gets result4, while 15.0 gets result2.
     */
    private void forSleepResult(float odi_4) {

        if (odi_4 < 15.0 && odi_4 > 5.0) {
            sleep_tv_result.setText(getResources().getString(R.string.ssr_activity_result1));
        } else if (odi_4 < 30.0 && odi_4 >= 15.0) {
            sleep_tv_result.setText(getResources().getString(R.string.ssr_activity_result2));
        } else if (odi_4 >= 30.0) {
            sleep_tv_result.setText(getResources().getString(R.string.ssr_activity_result3));
        } else {
            sleep_tv_result.setText(getResources().getString(R.string.ssr_activity_result4));
        }
    }

    // Looks up setOptionalIconsVisible on the menu's own MenuBuilder class by reflection, makes it
    // accessible and calls it
    private void setIconEnable(Menu menu, boolean enable) {
        // Any failure of the reflective call is only printed, and the menu is still inflated
        // without icons.
        try {
            Class clazz = menu.getClass();
            Method m = clazz.getDeclaredMethod("setOptionalIconsVisible",
                    Boolean.TYPE);
            m.setAccessible(true);
            m.invoke(menu, enable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        setIconEnable(menu, true);
        getMenuInflater().inflate(R.menu.sleepstudyreport_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.item_ssr_about:
                Intent intent=new Intent(SleepStudyReportActivity.this, AboutActivity.class);
                // AboutActivity receives 4 under "His_pagenumber".
                intent.putExtra("His_pagenumber",4);
                startActivity(intent);
                break;
            case android.R.id.home:
                // The up arrow is handled like the back key, and the item is still passed to the
                // superclass afterwards.
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
