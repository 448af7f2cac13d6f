/*
 * Shows a history of blood-oxygen readings as a line chart, with year, month and day spinners and
 * a summary row below it. Readings come from a local exam-data query when MyApplication.isZH is
 * false. Otherwise they come from a SharedPreferences list that searchAllBoData fills from a web
 * search when the list is empty. The query and the web search group three item rows per
 * measurement into a BloodOxBean, sort newest first and call spinnerInit. Picking a year fills the
 * months, a month fills the days, and the last pick calls chartDataInit, which plots one day's
 * SpO2 readings or per-day averages for the month. ifDay, set by the two buttons, decides which
 * branch the chart, tap and bottom-row steps take, and tapping a point fills the bottom row
 * through showBottomValues.
 */
package com.brivevia.healthapplication.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.AxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.brivevia.devices.bt4.BleLog;
import com.brivevia.healthapplication.MyApplication;
import com.brivevia.healthapplication.R;
import com.brivevia.healthapplication.bean.BOAvgBean;
import com.brivevia.healthapplication.bean.BloodOxBean;
import com.brivevia.healthapplication.bean.ResidentHealthExamDataBean;
import com.brivevia.healthapplication.bo.XYBHDBean;
import com.brivevia.healthapplication.utils.Contans;
import com.brivevia.healthapplication.utils.DataOptionUtils;
import com.brivevia.healthapplication.utils.HttpsUtils;
import com.brivevia.healthapplication.utils.IBean;
import com.brivevia.healthapplication.utils.SharedPreferencesUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fragment state lives in fields shared by the listeners: mDataSource holds all readings, while
 * bean_oneday and boAvgBeen hold what the chart currently shows, so chart taps index into them.
 */
public class BOWihthChartHisFragment extends Fragment {
    private static final String TAG = "BOWihthChartHisFragment";
    /**
     * True means day view (one day's readings, entry x is the reading index); false means month
     * view (per-day averages, entry x is day - 1).
     */
    private boolean ifDay = true;
    private LineChart mChart;
    private TextView year, month, day, time, spo2, heartbeat, pi, his_item_temperature, result;
    protected Button btn_day, btn_month;
    private List<String> list_year, list_month, list_day;
    private Spinner spinner_year, spinner_month, spinner_day;
    ArrayAdapter<String> adapter_year, adapter_month, adapter_day;
    /**
     * Current spinner picks, held as the same strings the spinner lists hold, e.g. month "3" and
     * not "03", because the lists are built with String.valueOf on int fields.
     */
    String selectedYear = "", selectedMonth = "", selectedDay = "";

    /**
     * Readings of the selected day in mDataSource order, newest first; onValueSelected uses a
     * chart entry's x as the index into this list.
     */
    List<BloodOxBean> bean_oneday = new ArrayList<>();
    /**
     * Per-day averages for the selected month, filled by getBOAvg on each month-view draw.
     */
    List<BOAvgBean> boAvgBeen = new ArrayList<>();
    /**
     * All readings, sorted newest first; the isZH branch replaces this list with the cached one.
     */
    List<BloodOxBean> mDataSource = new ArrayList<>();

    SharedPreferencesUtils mUtils;
    String residentId;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_bo_with_chart_his, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewInit(view);
    }


    /**
     * Binds the views, then starts loading readings from one of two sources. Each source ends by
     * calling spinnerInit, which starts the year, month and day cascade that draws the chart.
     */
    private void viewInit(View view) {
        buttonInit(view);
        bottomInit(view);
        mUtils = new SharedPreferencesUtils(getContext());
        if (!MyApplication.isZH) {
            residentId = mUtils.getmResidentId();
            // Requests the SPO2, PULSE_RATE and PI rows of this resident; the result arrives in
            // the callback below.
            DataOptionUtils.getInstance().selectRESIDENT_HEALTH_DATA_exem(residentId,"SPO2","PULSE_RATE","PI", new DataOptionUtils.OnResultFromDBImpl() {
                @Override
                public void onResultForRESIDENT_HEALTH_DATA_exem(boolean state, String failureReason, List<ResidentHealthExamDataBean> data) {
                    super.onResultForRESIDENT_HEALTH_DATA_exem(state, failureReason, data);
                    Log.e(TAG, "onResultForRESIDENT_HEALTH_DATA_exem: " + state);
                    // The list is cleared before it is rebuilt, so a repeated callback does not
                    // append duplicate readings; on failure it stays empty.
                    mDataSource.clear();
                    if (state) {
                        // group the readings of one measurement by its document serial number
                        Map<String, List<ResidentHealthExamDataBean>> mMap = new HashMap<>();
                        for (ResidentHealthExamDataBean bean : data) {
                            String key = bean.documentSerialNumber;
                            if (!mMap.containsKey(key)) {
                                mMap.put(key, new ArrayList<ResidentHealthExamDataBean>());
                            }
                            mMap.get(key).add(bean);
                        }
                        for (Map.Entry<String, List<ResidentHealthExamDataBean>> map : mMap.entrySet()) {
                            List<ResidentHealthExamDataBean> value = map.getValue();
                            // Only a group with exactly three rows becomes a reading; a group with
                            // fewer or more rows is dropped.
                            if (value.size() == 3) {
                                BloodOxBean beanLocal = new BloodOxBean();
                                for (ResidentHealthExamDataBean item : value) {
                                    if ("SPO2".equals(item.itemCode)) {
                                        // A value that does not parse as an integer becomes 0
                                        // instead of aborting the whole load; the PI branch below
                                        // does the same with 0.
                                        try {
                                            beanLocal.setSpo2(Integer.valueOf(item.value));
                                        } catch (Exception e) {
                                            beanLocal.setSpo2(0);
                                        }
                                    } else if ("PULSE_RATE".equals(item.itemCode)) {
                                        try {
                                            beanLocal.setHeartall(Integer.valueOf(item.value));
                                        } catch (Exception e) {
                                            beanLocal.setHeartall(0);
                                        }
                                    } else if ("PI".equals(item.itemCode)) {
                                        try {
                                            beanLocal.setPi(Double.valueOf(item.value));
                                        } catch (Exception e) {
                                            beanLocal.setPi(0f);
                                        }
                                    }
                                    // Each row of the group rewrites the date fields, so the last
                                    // row's createTime wins. createTime is read as "yyyy-MM-dd
                                    // HH:mm..." with year at 0–4, month at 5–7, day at 8–10 and
                                    // the rest as the hour text; Integer.valueOf turns "03" into
                                    // 3.
                                    beanLocal.setYear(Integer.valueOf(item.createTime.substring(0, 4)));
                                    beanLocal.setMonth(Integer.valueOf(item.createTime.substring(5, 7)));
                                    beanLocal.setDay(Integer.valueOf(item.createTime.substring(8, 10)));
                                    beanLocal.hour = item.createTime.substring(11);
                                    // Removing '-', ' ' and ':' turns "yyyy-MM-dd HH:mm:ss" into
                                    // the digit string "yyyyMMddHHmmss", which the comparator
                                    // parses as a long that grows with time.
                                    beanLocal.sortedDate = item.createTime.replaceAll("-", "").replaceAll(" ", "").replaceAll(":", "");
                                }
                                mDataSource.add(beanLocal);
                            }
                        }
                        // newest first
                        Collections.sort(mDataSource, new Comparator() {
                            @Override
                            public int compare(Object o1, Object o2) {
                                BloodOxBean info1 = (BloodOxBean) o1;
                                BloodOxBean info2 = (BloodOxBean) o2;
                                Long aLong1 = Long.parseLong(info1.sortedDate);
                                long pairNumber1 = aLong1;
                                Long aLong2 = Long.parseLong(info2.sortedDate);
                                long pairNumber2 = aLong2;
                                // Passing pairNumber2 first reverses the natural order: for values
                                // A < B, B sorts ahead of A.
                                return Long.compare(pairNumber2, pairNumber1);
                            }
                        });
                        // The spinners are built only on success; otherwise they get no adapter
                        // and the chart keeps its no-data text.
                        spinnerInit(getView());
                    }
                }
            });
        } else {
            residentId = mUtils.getresidentId();
            // Reuses the list that searchAllBoData saved under the Bo key, so the network is used
            // only when this list is empty.
            mDataSource = mUtils.getDataList(SharedPreferencesUtils.Bo);
            if (mDataSource.size() == 0) {
                searchAllBoData();
            } else {
                spinnerInit(getView());
            }
        }
        // The chart gets its axes and tap handling here; it receives data only through
        // chartDataInit.
        chartInit(view);
    }

    /**
     * Wires the two view buttons. Each button restyles both buttons, shows or hides the day
     * spinner, blanks the bottom row and redraws for the current picks, or clears the chart when a
     * needed spinner has no selection.
     */
    private void buttonInit(View v) {
        btn_day = (Button) v.findViewById(R.id.bo_withchart_his_tv_day);
        btn_month = (Button) v.findViewById(R.id.bo_withchart_his_tv_month);
        spinner_year = (Spinner) v.findViewById(R.id.bo_withchart_his_spinner_year);
        spinner_month = (Spinner) v.findViewById(R.id.bo_withchart_his_spinner_month);
        spinner_day = (Spinner) v.findViewById(R.id.bo_withchart_his_spinner_day);
        btn_day.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ifDay is set false and then back to true inside the branch, so after the click
                // it is true, and setBottomValues below treats the view as day view and shows the
                // time field.
                ifDay = false;
                if (!ifDay) {
                    Drawable drawable_left = getResources().getDrawable(R.drawable.bpm_his_btn_left);
                    Drawable drawable_right = getResources().getDrawable(R.drawable.bpm_his_btn_blueright);
                    btn_day.setBackground(drawable_left);
                    btn_month.setBackground(drawable_right);
                    btn_day.setTextColor(Color.parseColor("#23c7ef"));
                    btn_month.setTextColor(Color.parseColor("#000000"));
                    spinner_day.setVisibility(View.VISIBLE);
                    ifDay = true;
                    setBottomValues("", "", "", "", "", "", "", "", "", "#aadb01");
                    // getSelectedItemPosition returns -1 when a spinner has no selection, for
                    // example before any data has arrived.
                    if (spinner_year.getSelectedItemPosition() >= 0 && spinner_month.getSelectedItemPosition() >= 0) {
                        chartDataInit(selectedYear, selectedMonth, selectedDay);
                    } else {
                        mChart.clear();
                    }
                }
            }
        });
        btn_month.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors btn_day: ifDay ends false before setBottomValues runs, so the time field
                // is hidden.
                ifDay = true;
                if (ifDay) {
                    Drawable drawable_left = getResources().getDrawable(R.drawable.bpm_his_btn_blueleft);
                    Drawable drawable_right = getResources().getDrawable(R.drawable.bpm_his_btn_right);
                    btn_day.setBackground(drawable_left);
                    btn_month.setBackground(drawable_right);
                    btn_month.setTextColor(Color.parseColor("#23c7ef"));
                    btn_day.setTextColor(Color.parseColor("#000000"));
                    spinner_day.setVisibility(View.GONE);
                    ifDay = false;
                    setBottomValues("", "", "", "", "", "", "", "", "", "#aadb01");
                    if (spinner_year.getSelectedItemPosition() >= 0 && spinner_month.getSelectedItemPosition() >= 0 && spinner_day.getSelectedItemPosition() >= 0) {
                        // The empty day makes returnBeanByYearMonthDay match the whole month,
                        // while chartDataInit's month branch ignores the day argument.
                        chartDataInit(selectedYear, selectedMonth, "");
                    } else {
                        mChart.clear();
                    }
                }
            }
        });
    }

    /**
     * Builds fresh year, month and day adapters and the listeners that chain them. Setting an
     * adapter on a non-empty spinner selects position 0, so the first year is picked, which fills
     * the months, then the days, and finally draws the chart.
     */
    private void spinnerInit(View view) {
        list_year = returnYearList();
        list_month = new ArrayList<>();
        list_day = new ArrayList<>();
        adapter_year = new ArrayAdapter<String>(getActivity(), R.layout.item_hislist, list_year);
        adapter_month = new ArrayAdapter<String>(getActivity(), R.layout.item_hislist, list_month);
        adapter_day = new ArrayAdapter<String>(getActivity(), R.layout.item_hislist, list_day);
        spinner_year.setAdapter(adapter_year);
        spinner_month.setAdapter(adapter_month);
        spinner_day.setAdapter(adapter_day);

        spinner_year.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                BleLog.e(TAG, "---->year selected");
                selectedYear = list_year.get(position);
                // Replacing the month adapter makes the month spinner select its first month,
                // which fires the month listener below.
                spinnerMonthInit(selectedYear);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        spinner_month.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                BleLog.e(TAG, "---->month selected");
                selectedMonth = list_month.get(position);
                // In day view the new day adapter selects its first day, and the day listener
                // draws that day.
                if (ifDay) {
                    spinnerDayInit(selectedYear, selectedMonth);
                } else {
                    // The day list and day follow the month, so the day button shows a day of it.
                    spinnerDayInit(selectedYear, selectedMonth);
                    // list_day is not empty here, because the selected month was itself taken from
                    // a reading in mDataSource.
                    selectedDay = list_day.get(0);
                    // In month view this call draws the month directly. The day listener, fired by
                    // the new day adapter, also reaches chartDataInit, which again takes the month
                    // branch.
                    chartDataInit(selectedYear, selectedMonth, null);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        spinner_day.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                BleLog.e(TAG, "---->day selected");
                // Draws the chart in day view. In month view this still runs when the day adapter
                // is replaced, and chartDataInit then draws the month.
                selectedDay = list_day.get(position);
                chartDataInit(selectedYear, selectedMonth, selectedDay);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Looks up the bottom-row text views and blanks them; this must run before any setBottomValues
     * call, since that method writes to these fields.
     */
    private void bottomInit(View v) {
        year = (TextView) v.findViewById(R.id.his_item_bo_year);
        month = (TextView) v.findViewById(R.id.his_item_bo_month);
        day = (TextView) v.findViewById(R.id.his_item_bo_day);
        time = (TextView) v.findViewById(R.id.his_item_bo_time);
        spo2 = (TextView) v.findViewById(R.id.his_item_bo_spo2);
        heartbeat = (TextView) v.findViewById(R.id.his_item_bo_heart);
        pi = (TextView) v.findViewById(R.id.his_item_bo_pi);
        his_item_temperature = (TextView) v.findViewById(R.id.his_item_temperature);
        result = (TextView) v.findViewById(R.id.his_item_bo_result);
        setBottomValues("", "", "", "", "", "", "", "", "", "#aadb01");
    }

    /**
     * Formats one reading, or one day's average, for the bottom row and classifies its SpO2 into a
     * label and a colour.
     */
    private void showBottomValues(BloodOxBean bean) {
        String mYear = "" + bean.getYear();
        String mMonth = "" + bean.getMonth();
        String mDay = "" + bean.getDay();
        String mHour = bean.getHour();
        String mSpo2 = "" + bean.getSpo2();
        String mHeartall = "" + bean.getHeartall();
        String mPi = "" + bean.getPi();
        Log.e(TAG, "showBottomValues: " + bean.getTw());
        // A null temperature is shown as "--".
        String tw = bean.getTw() != null ? bean.getTw() : "--";
        // keep one decimal place of the PI value
        if (3 < mPi.trim().length()) {
            int i = mPi.trim().indexOf(".");
            mPi = mPi.trim().substring(0, i + 2);
        }

        String mResult = "";
        String color = "";

        int spo2 = bean.getSpo2();
        // Bands: 95 and above is normal (green), 90–94 is lower (yellow), and below 90 takes the
        // third string in red. For example, 93 gives yellow, and a value stored as 0 after a
        // failed parse gives red.
        if (spo2 >= 95) {
            mResult = getResources().getString(R.string.bpm_adapter_normal);
            color = "#aadb01";
        } else if (spo2 >= 90) {
            mResult = getResources().getString(R.string.bpm_adapter_lower);
            color = "#fdd601";
        } else {
            mResult = getResources().getString(R.string.bo_fragment_loserr);
            color = "#f04a08";
        }
        setBottomValues(mYear, mMonth, mDay, mHour, mSpo2, mHeartall, mPi, tw, mResult, color);
    }

    /**
     * Writes every bottom-row field; color must be a string that Color.parseColor accepts, such as
     * "#aadb01".
     */
    private void setBottomValues(String mYear, String mMonth, String mDay, String mHour, String mSpo2,
                                 String mHeartall, String mPi, String tw, String mResult, String color) {
        year.setText(mYear);
        month.setText(mMonth);
        day.setText(mDay);
        time.setText(mHour);
        spo2.setText(mSpo2);
        heartbeat.setText(mHeartall);
        pi.setText(mPi);
        Log.e(TAG, "setBottomValues: " + tw);
        his_item_temperature.setText(tw);
        // An empty tw leaves the field blank; any other value, including "--", gets the
        // degree-Celsius sign appended.
        if (!"".equals(tw)) {
            his_item_temperature.setText(tw + "\u2103");
        }
        result.setText(mResult);
        result.setTextColor(Color.parseColor(color));
        // The time of day belongs only to single readings, so it is hidden in month view, where
        // rows are daily averages.
        if (ifDay) {
            time.setVisibility(View.VISIBLE);
        } else {
            time.setVisibility(View.GONE);
        }
    }

    /**
     * Sets up the chart: no-data text, tap handling and both axes. Data is attached by
     * chartViewInit.
     */
    private void chartInit(View v) {
        mChart = (LineChart) v.findViewById(R.id.bo_withchart_his_linechart);
        mChart.setBackgroundColor(Color.WHITE);
        mChart.setNoDataText(getResources().getString(R.string.bo_fragment_nodata));
        mChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                if (ifDay) {
                    // In day view entry x equals the index into bean_oneday, so the tapped reading
                    // is found directly.
                    BloodOxBean bean = bean_oneday.get((int) e.getX());
                    showBottomValues(bean);
                } else {
                    // Linear search for the average whose day matches the tapped slot. A slot for
                    // a day with no readings matches no average, and the bottom row is left as it
                    // was.
                    for (int i = 0; i < boAvgBeen.size(); i++) {
                        // In month view, entry x is day - 1, because chartDataInit stores each day
                        // at spo2Values[day - 1]. Adding 1 maps it back to the day.
                        if (boAvgBeen.get(i).getDay() == (int) e.getX() + 1) {
                            // Copies the average into a BloodOxBean, so showBottomValues can
                            // format it like a single reading.
                            BloodOxBean bean_avg = new BloodOxBean();
                            BOAvgBean avgBean = boAvgBeen.get(i);
                            bean_avg.setYear(avgBean.getYear());
                            bean_avg.setMonth(avgBean.getMonth());
                            bean_avg.setDay(avgBean.getDay());
                            bean_avg.setPi(avgBean.getPi());
                            bean_avg.setSpo2(avgBean.getSpo2());
                            bean_avg.setHeartall(avgBean.getHeartall());
                            showBottomValues(bean_avg);
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected() {
            }
        });

        // An empty string hides the chart's description label.
        mChart.setDescription("");
        XInit();
        YInit();
    }

    /**
     * X-axis labels are 1-based, with granularity 1 and no grid lines; entry x 0 is labelled "1".
     */
    private void XInit() {
        XAxis xAxis = mChart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setLabelCount(15, false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGranularity(1f);
        xAxis.setTextSize(10f);
        xAxis.setAxisLineWidth(1f);

        // day-of-month labels "1".."31"
        final String[] xValue = new String[32];
        // Only indices 0 to 30 are filled; index 31 stays null, and the formatter below never
        // reads it.
        for (int j = 0; j < xValue.length - 1; j++) {
            xValue[j] = "" + (j + 1);
        }

        xAxis.setValueFormatter(new AxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                BleLog.e(TAG, "----" + value);

                // Values of 30 or more all map to "31", e.g. x 30 is day 31 in month view. In day
                // view x is a reading index, so from the 31st reading on, the label stays "31".
                if (value >= 30.0f) {
                    return xValue[30];
                }
                // The cast truncates, e.g. value 4.0 gives index 4, labelled "5".
                return xValue[(int) value];
            }

            @Override
            public int getDecimalDigits() {
                return 0;
            }
        });
    }

    /**
     * Fixes the left axis to 60–100 and hides the right axis. SpO2 values outside that range fall
     * outside the axis, including 0 for month days without readings.
     */
    private void YInit() {
        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setAxisMaxValue(100f);
        leftAxis.setAxisMinValue(60f);
        leftAxis.setGranularity(1f);
        leftAxis.setLabelCount(10, false);

        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setEnabled(false);

        // This dashed line at 95 marks the normal SpO2 threshold used by showBottomValues.
        LimitLine limitLine = new LimitLine(95, getResources().getString(R.string.bo_fragment_normalspo2));
        limitLine.setTextSize(12f);
        limitLine.setLineWidth(2f);
        limitLine.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
        limitLine.enableDashedLine(10f, 10f, 0f);
        leftAxis.addLimitLine(limitLine);
    }

    /**
     * Collects the distinct months of the given year, in mDataSource order (newest first). It
     * swaps in a new adapter, which selects the first month and fires the month listener;
     * list_month stays the same list object the listener reads.
     */
    private void spinnerMonthInit(String year) {
        list_month.clear();
        for (BloodOxBean bean : mDataSource) {
            String mSelectedYear = String.valueOf(bean.getYear());
            String mSelectedMonth = String.valueOf(bean.getMonth());
            if (year.equals(mSelectedYear)) {
                if (!list_month.contains(mSelectedMonth)) {
                    list_month.add(mSelectedMonth);
                }
            }
        }
        adapter_month = new ArrayAdapter<String>(getActivity(), R.layout.item_hislist, list_month);
        spinner_month.setAdapter(adapter_month);
    }

    /**
     * Collects the distinct days of the given year and month, newest first, and swaps in a new
     * adapter, which selects the first day and fires the day listener.
     */
    private void spinnerDayInit(String year, String month) {
        list_day.clear();
        for (BloodOxBean bean : mDataSource) {
            String mSelectedYear = String.valueOf(bean.getYear());
            String mSelectedMonth = String.valueOf(bean.getMonth());
            String mSelectedDay = String.valueOf(bean.getDay());
            if (year.equals(mSelectedYear) && month.equals(mSelectedMonth)) {
                if (!list_day.contains(mSelectedDay)) {
                    list_day.add(mSelectedDay);
                }
            }
        }
        adapter_day = new ArrayAdapter<String>(getActivity(), R.layout.item_hislist, list_day);
        spinner_day.setAdapter(adapter_day);
    }

    /**
     * Draws the chart for the current view. Day view plots the day's readings in list order. Month
     * view fills 31 slots, where slot day - 1 holds that day's average SpO2 and days without
     * readings stay 0. For example, averages for days 2 and 5 land in spo2Values[1] and
     * spo2Values[4].
     */
    private void chartDataInit(String year, String month, String day) {
        if (ifDay) {
            spinner_day.setVisibility(View.VISIBLE);
            bean_oneday = returnBeanByYearMonthDay(year, month, day);
            BleLog.e(TAG, "chartDataInit: " + bean_oneday.size());
            int[] spo2Values = new int[bean_oneday.size()];
            for (int i = 0; i < bean_oneday.size(); i++) {
                spo2Values[i] = bean_oneday.get(i).getSpo2();
            }
            // With a single reading the chart is cleared and that reading goes straight to the
            // bottom row, instead of being drawn as a one-point line.
            if (spo2Values.length > 1) {
                chartViewInit(spo2Values);
            } else {
                mChart.clear();
                showBottomValues(bean_oneday.get(0));
            }
        } else {
            spinner_day.setVisibility(View.GONE);
            int[] spo2Values = new int[31];
            // Cleared first because getBOAvg only appends to boAvgBeen.
            boAvgBeen.clear();
            getBOAvg(year, month);
            BleLog.e(TAG, "---->size: " + boAvgBeen.size());
            for (int i = 0; i < boAvgBeen.size(); i++) {
                int whatDay = boAvgBeen.get(i).getDay();
                spo2Values[whatDay - 1] = boAvgBeen.get(i).getSpo2();
            }
            chartViewInit(spo2Values);
        }

    }

    // daily averages of SpO2, pulse rate and PI for the given month
    private void getBOAvg(String year, String month) {
        // Finds the distinct days of the month in list order, then averages each day's readings.
        List<BloodOxBean> lists = returnBeanByYearMonthDay(year, month, null);
        List<String> days = new ArrayList<>();
        for (BloodOxBean bean : lists) {
            String day = String.valueOf(bean.getDay());
            if (!days.contains(day)) {
                days.add(day);
            }
        }
        // Each entry in days came from at least one reading, so size is at least 1 in the
        // divisions below.
        for (int i = 0; i < days.size(); i++) {

            // The sums are ints and are divided with integer division, so averages truncate: SpO2
            // readings of 97 and 98 give 195 / 2 = 97.
            int spo2Sum = 0;
            int heartbeat = 0;
            double pi = 0;
            List<BloodOxBean> mlist = new ArrayList<>();
            mlist = returnBeanByYearMonthDay(year, month, days.get(i));
            int size = mlist.size();
            for (int j = 0; j < size; j++) {
                BloodOxBean bean = mlist.get(j);
                spo2Sum = spo2Sum + bean.getSpo2();
                heartbeat = heartbeat + bean.getHeartall();
                pi = pi + bean.getPi();
            }
            BOAvgBean bean_avg = new BOAvgBean();
            // year and month are spinner strings such as "3", parsed back into ints.
            bean_avg.setYear(Integer.valueOf(year));
            bean_avg.setMonth(Integer.parseInt(month));
            bean_avg.setDay(Integer.parseInt(days.get(i)));
            bean_avg.setSpo2(spo2Sum / size);
            bean_avg.setHeartall(heartbeat / size);
            // PI is averaged as a double and rounded half-up to one decimal: 1.23 and 1.35 sum to
            // 2.58, whose half, 1.29, is stored as 1.3.
            bean_avg.setPi(new BigDecimal(pi / size).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue());
            boAvgBeen.add(bean_avg);
        }
    }


    /**
     * Turns the values into entries with x set to the array index and y to the SpO2 value. It then
     * replaces the chart data, redraws and animates the y axis over 1500 ms.
     */
    private void chartViewInit(int[] spo2Values) {
        List<Entry> listData = new ArrayList<>();
        for (int i = 0; i < spo2Values.length; i++) {
            Entry entry = new Entry(i, spo2Values[i], "zbf");
            listData.add(entry);
        }

        LineDataSet mDataSet = new LineDataSet(listData, "Spo2");
        mDataSet.setLineWidth(1.8f);
        mDataSet.setColor(Color.parseColor("#eb6fa6"));
        mDataSet.setCircleColor(Color.parseColor("#eb6ca5"));
        mDataSet.setDrawValues(false);
        mDataSet.setDrawCircleHole(false);

        List<ILineDataSet> mLineDataSets = new ArrayList<>();
        mLineDataSets.add(mDataSet);
        LineData mLineData = new LineData(mLineDataSets);
        mChart.setData(mLineData);
        mChart.invalidate();
        mChart.animateY(1500);
    }

    /**
     * Fetches this resident's SPO2, PULSE_RATE and PI rows from the exam-data search endpoint. It
     * rebuilds mDataSource the same way as the database path, caches it and builds the spinners.
     */
    private void searchAllBoData() {
        mDataSource.clear();
        String url = Contans.getUrl() + "/api/common/search/resident-health-exam-data";

        XYBHDBean bodyBean = new XYBHDBean();
        // The request asks for the three item codes for this resident; the remaining fields are
        // fixed values sent with each request.
        bodyBean.itemCodes = Arrays.asList(new String[]{"SPO2", "PULSE_RATE", "PI"});
        bodyBean.residentId = residentId;
        bodyBean.enable = "1";
        bodyBean.startTime = "";
        bodyBean.endTime = "";
        bodyBean.projectName = "Demo";
        bodyBean.areaId = "46223";
        bodyBean.clientId = "108";
        bodyBean.tradeName = "\u4f01\u4e1a";
        bodyBean.clientName = "APP";
        bodyBean.serviceCenterId = "101";
        bodyBean.serviceCenterName = "Demo";
        bodyBean.projectId = "100";
        bodyBean.tradeId = "100";
        bodyBean.areaName = "\u4e0a\u6d77";

        HttpsUtils.returnBeanFromWeb_post(url, bodyBean, new HttpsUtils.OnResultFromWebImpl() {
            @Override
            public void onResult(String className, IBean result) {
                super.onResult(className, result);
                // A null result, an unsuccessful response or a null result list stops here,
                // leaving mDataSource empty and the spinners without adapters.
                if (result == null) {
                    return;
                }
                XYBHDBean response = (XYBHDBean) result;
                if (!response.isSuccess) {
                    BleLog.e(TAG, "\u670d\u52a1\u5668\u8bf7\u6c42\u5931\u8d25");
                    return;
                }
                List<XYBHDBean.ResultBeanBean> resultBeen = response.resultBean;
                if (response.resultBean == null) {
                    BleLog.e(TAG, "\u6ca1\u6709\u6570\u636e\u88ab\u67e5\u8be2\u5230");
                    return;
                }

                // group the readings of one measurement by its document serial number
                Map<String, List<XYBHDBean.ResultBeanBean>> mMap = new HashMap<>();
                for (XYBHDBean.ResultBeanBean bean : resultBeen) {
                    String key = bean.documentSerialNumber;
                    if (!mMap.containsKey(key)) {
                        mMap.put(key, new ArrayList<XYBHDBean.ResultBeanBean>());
                    }
                    mMap.get(key).add(bean);
                }
                for (Map.Entry<String, List<XYBHDBean.ResultBeanBean>> map : mMap.entrySet()) {
                    List<XYBHDBean.ResultBeanBean> value = map.getValue();
                    // As in the database path, only groups of exactly three rows become readings,
                    // and unparsable values become 0.
                    if (value.size() == 3) {
                        BloodOxBean beanLocal = new BloodOxBean();
                        for (XYBHDBean.ResultBeanBean item : value) {
                            if ("SPO2".equals(item.itemCode)) {
                                try {
                                    beanLocal.setSpo2(Integer.valueOf(item.value));
                                } catch (Exception e) {
                                    beanLocal.setSpo2(0);
                                }
                            } else if ("PULSE_RATE".equals(item.itemCode)) {
                                try {
                                    beanLocal.setHeartall(Integer.valueOf(item.value));
                                } catch (Exception e) {
                                    beanLocal.setHeartall(0);
                                }
                            } else if ("PI".equals(item.itemCode)) {
                                try {
                                    beanLocal.setPi(Double.valueOf(item.value));
                                } catch (Exception e) {
                                    beanLocal.setPi(0f);
                                }
                            }
                            beanLocal.setYear(Integer.valueOf(item.createTime.substring(0, 4)));
                            beanLocal.setMonth(Integer.valueOf(item.createTime.substring(5, 7)));
                            beanLocal.setDay(Integer.valueOf(item.createTime.substring(8, 10)));
                            beanLocal.hour = item.createTime.substring(11);
                            beanLocal.sortedDate = item.createTime.replaceAll("-", "").replaceAll(" ", "").replaceAll(":", "");
                        }
                        mDataSource.add(beanLocal);
                    }
                }
                BleLog.e(TAG, "mDataSource: " + mDataSource.size());
                // newest first
                Collections.sort(mDataSource, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        BloodOxBean info1 = (BloodOxBean) o1;
                        BloodOxBean info2 = (BloodOxBean) o2;
                        Long aLong1 = Long.parseLong(info1.sortedDate);
                        long pairNumber1 = aLong1;
                        Long aLong2 = Long.parseLong(info2.sortedDate);
                        long pairNumber2 = aLong2;
                        return Long.compare(pairNumber2, pairNumber1);
                    }
                });
                // The sorted list is saved under the Bo key, so the next viewInit in the isZH
                // branch loads it without a request.
                mUtils.setDataList(SharedPreferencesUtils.Bo, mDataSource);
                BleLog.e(TAG, "mDataSource: " + mDataSource.size());
                // runOnUiThread runs the spinner setup on the main thread, where adapter and view
                // changes belong.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        spinnerInit(getView());
                    }
                });
            }
        });
    }

    /**
     * Distinct years in mDataSource order. Because the list is sorted newest first, the newest
     * year comes first and is the one selected when the adapter is set.
     */
    public List<String> returnYearList() {
        List<String> list = new ArrayList<>();
        for (BloodOxBean bean : mDataSource) {
            String year = String.valueOf(bean.year);
            if (!list.contains(year)) {
                list.add(year);
            }
        }
        return list;
    }

    // an empty day matches every day of the month
    public List<BloodOxBean> returnBeanByYearMonthDay(String year, String month, String day) {
        // Matching compares strings against String.valueOf of the int fields, so "03" matches no
        // month, while the spinner strings, built the same way, do match.
        List<BloodOxBean> list = new ArrayList<>();
        for (BloodOxBean bean : mDataSource) {
            if (TextUtils.isEmpty(day)) {
                if (year.equals(String.valueOf(bean.year))) {
                    if (month.equals(String.valueOf(bean.month))) {
                        list.add(bean);
                    }
                }
            } else {
                if (year.equals(String.valueOf(bean.year))) {
                    if (month.equals(String.valueOf(bean.month))) {
                        if (day.equals(String.valueOf(bean.day))) {
                            list.add(bean);
                        }
                    }
                }
            }
        }
        return list;
    }
}
