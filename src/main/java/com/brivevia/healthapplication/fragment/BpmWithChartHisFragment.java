/*
 * Shows a resident's blood-pressure history as a line chart with a row of text fields below it.
 * Readings are loaded once into mDataSource from one of three places: the SharedPreferences cache,
 * a web search when that cache is empty, or, when MyApplication.isZH is false, a local database
 * query. In every case, item rows are grouped by document serial number into BpmBean records
 * sorted newest first. spinnerInit then fills the year, month and day spinners from that list, and
 * their selection listeners cascade from year to month to day before calling chartDataInit. The
 * ifDay flag, set by the two buttons, chooses between plotting each reading of one day and
 * plotting per-day averages across a month; tapping a point fills the bottom text fields.
 */
package com.brivevia.healthapplication.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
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
import com.brivevia.healthapplication.bean.BpmAvgBean;
import com.brivevia.healthapplication.bean.BpmBean;
import com.brivevia.healthapplication.bean.ResidentHealthExamDataBean;
import com.brivevia.healthapplication.bo.XYBHDBean;
import com.brivevia.healthapplication.utils.Contans;
import com.brivevia.healthapplication.utils.DataOptionUtils;
import com.brivevia.healthapplication.utils.HttpsUtils;
import com.brivevia.healthapplication.utils.IBean;
import com.brivevia.healthapplication.utils.PublicStatics;
import com.brivevia.healthapplication.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BpmWithChartHisFragment extends Fragment {

    private static final String TAG = "BpmWithChartHisFragment";
    /**
     * Day and month toggle buttons. Their click listeners flip ifDay and redraw the chart for the
     * current spinner selection without waiting for a spinner event.
     */
    protected Button btn_day, btn_month;

    //折线图
    private LineChart mChart;

    //底部数值文本
    private TextView year, month, day, time, high, low, heartbeat, result;

    //spinner
    private Spinner spinner_year, spinner_month, spinner_day;
    //arrayadapter
    ArrayAdapter<String> adapter_year,adapter_month,adapter_day;
    /**
     * Backing lists of the three spinner adapters. list_month and list_day are cleared and
     * refilled in place when the year or month changes, and the listeners read the current choice
     * with get(position).
     */
    private List<String> list_year = new ArrayList<>();
    private List<String> list_month = new ArrayList<>();
    private List<String> list_day = new ArrayList<>();

    //true为按日显示,false为按月显示
    private boolean ifDay = true;
    /**
     * Last chosen spinner values, kept as unpadded strings such as "3" because filtering compares
     * them with String.valueOf of the bean fields. The buttons reuse them to redraw after a mode
     * switch.
     */
    String selectedYear = "";
    String selectedMonth = "";
    String selectedDay = "";

    //当月的所有数据
    List<BpmBean> bean_day = new ArrayList<>();
    //一天中所有的数据
    List<BpmBean> bean_oneday = new ArrayList<>();
    //当月平均数据
    List<BpmAvgBean> bpmAvgBeen = new ArrayList<>();

    /**
     * Resident whose history is shown. Each branch of viewInit reads it from a different
     * preference getter, and it is sent as the search key.
     */
    String residentId;

    /**
     * Only inflates the layout; view lookup and data loading run in onViewCreated, once the view
     * tree exists.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bpm_with_chart_his, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // viewInit needs the inflated view, and its data paths call getView(), which is already
        // set at this point.
        viewInit(view);
    }

    /**
     * This and the other lifecycle overrides below only call super and write a log line.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        BleLog.e("zbf","--->onAttach");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        BleLog.e("zbf","--->onAttach");
    }

    @Override
    public void onResume() {
        super.onResume();
        BleLog.e("zbf","--->onResume");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BleLog.e("zbf","--->onCreate");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        BleLog.e("zbf","--->onDetach");
    }

    private void viewInit(View view) {
        // mUtils must exist before anything reads the cache or residentId.
        mUtils = new SharedPreferencesUtils(getContext());
        buttonInit(view);//设置两个按钮,按钮点击在内部
        chartInit(view);//设置图表属性,点击在内部
        // The bottom text views are looked up here, before any data path can call setBottomValues
        // or showBottomValues on them.
        bottomInit(view);//底部文本初始化
           //spinner在数据获取成功之后初始化
        if(MyApplication.isZH){
            // On this branch data come from the cached BpmBean list or, if the cache is empty,
            // from the web search.
            residentId=mUtils.getresidentId();
            //先读缓存,没有缓存时请求所有数据,并进行spinnerInit
            mDataSource = mUtils.getBpmBeanList(SharedPreferencesUtils.Bpm);
            // An empty cache triggers the network search, which fills mDataSource, caches it and
            // then builds the spinners. A non-empty cache goes straight to spinnerInit.
            if(mDataSource.size()==0){
                searchAllBpmData();//查询后在内部调用spinnerInit
            }else{
                spinnerInit(getView());
            }
        }else{
            residentId=mUtils.getmResidentId();
            // Queries the systolic, diastolic and pulse rows of this resident. The callback
            // rebuilds mDataSource from scratch, and nothing is drawn when isSuccess is false.
            DataOptionUtils.getInstance().selectRESIDENT_HEALTH_DATA_exem(residentId, "BLOODPRES_SYS", "BLOODPRES_DIAS", "PULSE_RATE", new DataOptionUtils.OnResultFromDBImpl() {
                @Override
                public void onResultForRESIDENT_HEALTH_DATA_exem(boolean isSuccess, String result, final List<ResidentHealthExamDataBean> mBeans) {
                    super.onResultForRESIDENT_HEALTH_DATA_exem(isSuccess, result, mBeans);
                    mDataSource.clear();
                    if (isSuccess) {
                        // Groups rows by documentSerialNumber, since one measurement is stored as
                        // one row per item code under a shared serial. For example, three rows
                        // with serial S become one map entry S holding three beans.
                        Map<String, List<ResidentHealthExamDataBean>> map = new HashMap<>();
                        for (ResidentHealthExamDataBean bean : mBeans) {
                            String documentSerialNumber = bean.documentSerialNumber;
                            if (!map.containsKey(documentSerialNumber)) {
                                map.put(documentSerialNumber, new ArrayList<ResidentHealthExamDataBean>());
                            }
                            List<ResidentHealthExamDataBean> beans = map.get(documentSerialNumber);
                            beans.add(bean);
                        }
                        //---清洗------------------------------
                        Set<Map.Entry<String, List<ResidentHealthExamDataBean>>> entrySet = map.entrySet();
                        for (Map.Entry entry : entrySet) {
                            List<ResidentHealthExamDataBean> v = (List<ResidentHealthExamDataBean>) entry.getValue();
                            // Only groups with exactly three rows become a BpmBean. A group of two
                            // or four is dropped, and a group of three that repeats a code leaves
                            // the missing field unset.
                            if (v.size() == 3) {//都有才执行下面的代码
                                BpmBean b = new BpmBean();
                                for (ResidentHealthExamDataBean mBean : v) {
                                    String itemCode = mBean.itemCode;
                                    if ("BLOODPRES_SYS".equals(itemCode)) {
                                        // A value that does not parse as an integer becomes 0
                                        // instead of dropping the whole measurement.
                                        try {
                                            b.high = Integer.valueOf(mBean.value);
                                        } catch (Exception e) {
                                            b.high = 0;
                                        }
                                    } else if ("BLOODPRES_DIAS".equals(itemCode)) {
                                        try {
                                            b.low = Integer.valueOf(mBean.value);
                                        } catch (Exception e) {
                                            b.low = 0;
                                        }
                                    } else if ("PULSE_RATE".equals(itemCode)) {
                                        try {
                                            b.hert = Integer.valueOf(mBean.value);
                                        } catch (Exception e) {
                                            b.hert = 0;
                                        }
                                    }
                                    // Date fields are cut from fixed positions of a createTime
                                    // shaped like yyyy-MM-dd HH:mm:ss: year from 0-3, month from
                                    // 5-6, day from 8-9, and everything from index 11 as the hour
                                    // text. Integer.valueOf turns "03" into 3, so later string
                                    // matches use unpadded numbers. These fields are set for every
                                    // row of the group, so the last row's createTime wins.
                                    b.year = Integer.valueOf(mBean.createTime.substring(0, 4));
                                    b.month = Integer.valueOf(mBean.createTime.substring(5, 7));
                                    b.day = Integer.valueOf(mBean.createTime.substring(8, 10));
                                    b.hour = mBean.createTime.substring(11);
                                    // Removing dashes, spaces and colons leaves a 14-digit
                                    // yyyyMMddHHmmss number, which fits in a long and orders by
                                    // time.
                                    b.sortedDate = mBean.createTime.replaceAll("-", "").replaceAll(" ", "").replaceAll(":", "");
                                }
                                mDataSource.add(b);

                            }
                        }

                        //按照时间倒序
                        Collections.sort(mDataSource, new Comparator() {
                            @Override
                            public int compare(Object o1, Object o2) {
                                long l1 = Long.parseLong(((BpmBean) o1).sortedDate);
                                long l2 = Long.parseLong(((BpmBean) o2).sortedDate);
                                return Long.compare(l2, l1);
                            }
                        });

                        // Called directly inside this callback, whereas the web path posts
                        // spinnerInit to the UI thread.
                        spinnerInit(getView());//mDataSource

                    }
                }

            });
        }
    }

    private void buttonInit(View view) {
        btn_day = (Button) view.findViewById(R.id.bpm_withchart_his_tv_day);
        btn_month = (Button) view.findViewById(R.id.bpm_withchart_his_tv_month);
        spinner_year = (Spinner) view.findViewById(R.id.bpm_withchart_his_spinner_year);
        spinner_month = (Spinner) view.findViewById(R.id.bpm_withchart_his_spinner_month);
        spinner_day = (Spinner) view.findViewById(R.id.bpm_withchart_his_spinner_day);
        btn_day.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guard makes a click on the mode that is already active do nothing.
                if (!ifDay) {
                    //变成选中样式
                    Drawable drawable_day = getResources().getDrawable(R.drawable.bpm_his_btn_left);
                    Drawable drawable_month = getResources().getDrawable(R.drawable.bpm_his_btn_blueright);
                    btn_day.setBackground(drawable_day);
                    btn_month.setBackground(drawable_month);
                    btn_day.setTextColor(Color.parseColor("#23c7ef"));
                    btn_month.setTextColor(Color.parseColor("#000000"));
                    // The day spinner is shown only in day mode; month mode hides it and plots the
                    // whole month.
                    spinner_day.setVisibility(View.VISIBLE);
                    ifDay = true;

                    //按钮点击的时候,将bottom置空
                    setBottomValues("", "", "", "", "", "", "", "", "#aadb01");
                    // A position below zero means a spinner has no item, for example before data
                    // arrive, so there is nothing to plot. All three spinners are checked in both
                    // modes, including the hidden day spinner.
                    if (spinner_year.getSelectedItemPosition()<0||
                            spinner_month.getSelectedItemPosition()<0||
                            spinner_day.getSelectedItemPosition()<0){
                        //查询为空的时候直接清除表格

                        mChart.clear();

                    }else {

                        // Redraws from the remembered selection, since switching mode changes no
                        // spinner and so fires no selection event.
                        chartDataInit(selectedYear, selectedMonth, selectedDay);

                    }

                }
            }
        });
        btn_month.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ifDay) {
                    //变成选中样式
                    Drawable drawable_day = getResources().getDrawable(R.drawable.bpm_his_btn_blueleft);
                    Drawable drawable_month = getResources().getDrawable(R.drawable.bpm_his_btn_right);
                    btn_day.setBackground(drawable_day);
                    btn_month.setBackground(drawable_month);
                    btn_month.setTextColor(Color.parseColor("#23c7ef"));
                    btn_day.setTextColor(Color.parseColor("#000000"));
                    spinner_day.setVisibility(View.GONE);
                    ifDay = false;

                    //按钮点击的时候,将bottom置空
                    setBottomValues("", "", "", "", "", "", "", "", "#aadb01");
                    if (spinner_year.getSelectedItemPosition()<0||
                            spinner_month.getSelectedItemPosition()<0||
                            spinner_day.getSelectedItemPosition()<0){
                        //查询为空的时候直接清除表格
                        mChart.clear();


                    }else {

                        // With ifDay now false, chartDataInit builds the month averages and does
                        // not use the null day.
                        chartDataInit(selectedYear, selectedMonth, null);

                    }
                }
            }
        });
    }

    //初始化时执行
    private void spinnerInit(View view) {
        //年份列表
        list_year = returnYearList();
        // Month and day lists start empty. The year listener fills them in a cascade once the year
        // spinner reports its initial selection.
        list_month = new ArrayList<>();
        list_day = new ArrayList<>();

        //年份管理初始化
        adapter_year = new ArrayAdapter<>(getActivity(), R.layout.item_hislist, list_year);
        adapter_month = new ArrayAdapter<>(getActivity(), R.layout.item_hislist, list_month);
        adapter_day = new ArrayAdapter<>(getActivity(), R.layout.item_hislist, list_day);

        // Each setAdapter replaces whatever the spinner showed before, so a later call of
        // spinnerInit starts the cascade afresh.
        spinner_year.setAdapter(adapter_year);//spinner呈现
        spinner_month.setAdapter(adapter_month);//spinner呈现
        spinner_day.setAdapter(adapter_day);//spinner呈现

        //年份改变,月份进行联动,但是不用执行图表的绘制
        spinner_year.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                BleLog.e("zbf", "---->year selected");
                BleLog.e(TAG, "---->year selected");
                // Stores the chosen year for the month and day filters, then rebuilds the month
                // spinner. Its new adapter leads to a month selection and that spinner's own
                // listener.
                selectedYear = list_year.get(position);

                spinnerMonthInit(selectedYear);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spinner_month.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                BleLog.e("zbf", "---->month selected");
                // The month string is unpadded, e.g. "3", matching String.valueOf of
                // BpmBean.month.
                selectedMonth = list_month.get(position);
                // 选择日的话就初始化日数据
                //选择月的话就只初始化图表数据
                if (ifDay) {
                    // In day mode the chart is drawn later by the day spinner's listener, after
                    // its adapter has been replaced.
                    spinnerDayInit(selectedYear, selectedMonth);
                } else {
                    // The day list and day follow the month, so the day button shows a day of it.
                    spinnerDayInit(selectedYear, selectedMonth);
                    // list_day is not empty here, because the chosen month was taken from readings
                    // of this year and spinnerDayInit finds at least those readings. Keeping
                    // selectedDay valid lets a switch back to day mode redraw immediately.
                    selectedDay = list_day.get(0);
                    //day为null时按月绘制图表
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
                BleLog.e("zbf", "---->day selected");
                // Draws all readings of the chosen day. chartDataInit shows a line only when there
                // are at least two readings and otherwise fills the bottom row.
                selectedDay = list_day.get(position);
                //选中执行图表和bottom的绘制
                chartDataInit(selectedYear, selectedMonth, selectedDay);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    //更新月份
    private void spinnerMonthInit(String year) {
        list_month.clear();
        // Months are collected in mDataSource order, so with the newest-first list the latest
        // month of the year comes first and is selected by default.
        for (BpmBean bean : mDataSource) {
            String year_s = String.valueOf(bean.getYear());
            String month_s = String.valueOf(bean.getMonth());
            if (year.equals(year_s)) {
                if (!list_month.contains(month_s)) {
                    list_month.add(month_s);
                }
            }
        }
        // A fresh adapter is set over the same list_month object that the month listener reads by
        // position.
        adapter_month = new ArrayAdapter<>(getActivity(), R.layout.item_hislist, list_month);
        spinner_month.setAdapter(adapter_month);//spinner呈现
    }

    //更新日期
    private void spinnerDayInit(String year, String month) {
        list_day.clear();
        bean_day.clear();

        // Distinct days of the chosen year and month, in mDataSource order, so the latest day is
        // listed first.
        for (BpmBean bean : mDataSource) {
            String year_s = String.valueOf(bean.getYear());
            String month_s = String.valueOf(bean.getMonth());
            String day_s = String.valueOf(bean.getDay());
            if (year.equals(year_s) && month.equals(month_s)) {
                if (!list_day.contains(day_s)) {
                    list_day.add(day_s);
                }
            }
        }


        adapter_day = new ArrayAdapter<>(getActivity(), R.layout.item_hislist, list_day);
        spinner_day.setAdapter(adapter_day);//spinner呈现
    }

    //图表数据的初始化，每次selected都需要更新
    private void chartDataInit(String year_s, String month_s, String day_s) {
        // ifDay selects the drawing mode. day_s is used only in day mode, and the month branch
        // takes its days from the averages.
        if (ifDay) {
            //显示选中那一天的每条数据
            bean_oneday = returnBeanByYearMonthDay(year_s, month_s, day_s);

            int[] highValues_day = new int[bean_oneday.size()];
            int[] lowValues_day = new int[bean_oneday.size()];
            for (int i = 0; i < bean_oneday.size(); i++) {
                highValues_day[i] = bean_oneday.get(i).getHigh();
                lowValues_day[i] = bean_oneday.get(i).getLow();
            }
            //如果只有一个值,可能不会画出线,所以,当只有一条的时候,不画图表
            //这个时候,显示底部的值
            if(highValues_day.length >1)
            chartViewInit(highValues_day, lowValues_day);
            else {
                mChart.clear();
                if (!bean_oneday.isEmpty()) {
                    showBottomValues(bean_oneday.get(0));
                }
            }
        } else {
            //显示当月每天的均值,固定31天,没有数据的天默认为0
            int[] highValues_mapDay = new int[31];
            int[] lowValues_mapDay = new int[31];
            // bpmAvgBeen must be emptied before getBPMAvg appends to it; otherwise averages of the
            // previously shown month would stay and be found by the tap listener.
            bpmAvgBeen.clear();
            getBPMAvg(year_s, month_s);
            BleLog.e(TAG, "---->size: " + bpmAvgBeen.size());
            for (int i = 0; i < bpmAvgBeen.size(); i++) {
                int day = bpmAvgBeen.get(i).getDay();
                // The day must be 1-31 for day - 1 to stay inside the 31-slot arrays.
                highValues_mapDay[day - 1] = bpmAvgBeen.get(i).getHigh();
                lowValues_mapDay[day - 1] = bpmAvgBeen.get(i).getLow();
            }
            chartViewInit(highValues_mapDay, lowValues_mapDay);
        }
    }

    /**
     * Builds one BpmAvgBean per distinct day of the month by averaging the high, low and pulse
     * values of that day's readings, and appends it to bpmAvgBeen.
     */
    private void getBPMAvg(String selectedYear, String selectedMonth) {
        List<BpmBean> bpmBeen = returnBeanByYearMonthDay(selectedYear, selectedMonth, null);
        //将当月所有的数据中的天取出来转化为list
        List<String> day_bpm = new ArrayList<>();
        // Collects the distinct day numbers of the month, in the order readings appear.
        for (BpmBean bean : bpmBeen) {
            String day = String.valueOf(bean.getDay());
            if (!day_bpm.contains(day)) {
                day_bpm.add(day);
            }
        }
        for (int i = 0; i < day_bpm.size(); i++) {
            List<BpmBean> bpmBeen1 = new ArrayList<>();

            bpmBeen1 = returnBeanByYearMonthDay(selectedYear, selectedMonth, day_bpm.get(i));
            //遍历,计算一天中的,高,低,心率值的均值
            int high_avg = 0;
            int low_avg = 0;
            int heart_avg = 0;
            // size is at least 1, because every day in day_bpm was taken from a reading of this
            // same month.
            int size = bpmBeen1.size();
            for (int j = 0; j < bpmBeen1.size(); j++) {
                BpmBean bean = bpmBeen1.get(j);
                high_avg += bean.getHigh();
                low_avg += bean.getLow();
                heart_avg += bean.getHert();
            }
            // Integer division truncates: highs of 120 and 125 sum to 245 and average to 122.
            high_avg = high_avg / size;
            low_avg = low_avg / size;
            heart_avg = heart_avg / size;

            //当天数据均值计算完毕,将值放入到bpmAvgBean对象中,并将当前的记录封装,添加到bpmAvgBeen集合中
            BpmAvgBean bean = new BpmAvgBean();
            // Year and month are parsed back from the selected strings. No hour is set, which is
            // why month mode hides the time field.
            bean.setYear(Integer.parseInt(selectedYear));
            bean.setMonth(Integer.parseInt(selectedMonth));
            bean.setDay(Integer.parseInt(day_bpm.get(i)));
            bean.setHigh(high_avg);
            bean.setLow(low_avg);
            bean.setHeart(heart_avg);
            bpmAvgBeen.add(bean);
        }

    }

    //图表视图数据的生成
    //传入的是高值High和低值Low
    private void chartViewInit(final int[] highValues, final int[] lowValues) {
        //高压数据
        List<Entry> values = new ArrayList<>();
        // highValues holds the systolic values and lowValues the diastolic; each array becomes one
        // line, with the array index as the x position. Both arrays come from the same list, so
        // they have the same length.
        for (int i = 0; i < highValues.length; i++) {
            Entry yVals3 = new Entry(i, (float) highValues[i], "zbf");
            values.add(yVals3);
        }
        // 创建一个数据集，并给它一种类型
        LineDataSet set1 = new LineDataSet(values, getResources().getString(R.string.bo_fragment_high));
        set1.setLineWidth(1.8f);
        set1.setColor(Color.parseColor("#eb6fa6"));

        set1.setCircleColor(Color.parseColor("#eb6ca5"));
        set1.setDrawValues(false);
        set1.setDrawCircleHole(false);
        //<<--------------------------------------------------------------------低压
        List<Entry> values_low = new ArrayList<>();
        for (int i = 0; i < lowValues.length; i++) {
            Entry yVals3 = new Entry(i, (float) lowValues[i], "zbf");
            values_low.add(yVals3);
        }
        // 创建一个数据集，并给它一种类型
        LineDataSet setYVals1 = new LineDataSet(values_low, getResources().getString(R.string.bo_fragment_low));
        // 在这里设置线
        setYVals1.setColor(Color.parseColor("#22c2e9"));
        setYVals1.setCircleColor(Color.parseColor("#00b3fc"));
        setYVals1.setLineWidth(1.8f);
        setYVals1.setDrawValues(false);
        setYVals1.setDrawCircleHole(false);

        //创建set的集合
        List<ILineDataSet> dataSets = new ArrayList<>();
        // The low line is added before the high line. The tap listener reads only the x value, so
        // a tap on either line selects the same reading or day.
        dataSets.add(setYVals1);
        dataSets.add(set1);
        //创建数据集合
        LineData data = new LineData(dataSets);
        //设置数据到视图中
        mChart.setData(data);
        mChart.invalidate();//重绘view
        mChart.animateY(1500);
    }

    //图表的点击事件,点击之后bottom出现对应的数据
    private void chartInit(View view) {
        // mChart must be assigned before the buttons or any data path call clear or setData on it.
        mChart = (LineChart) view.findViewById(R.id.bpm_withchart_his_linechart);
        mChart.setBackgroundColor(Color.WHITE);
        // This text is what the chart shows after mChart.clear() or before any data are set.
        mChart.setNoDataText(getResources().getString(R.string.bo_fragment_nodata));

        // Maps a tapped point back to data through its x value, which chartViewInit set to the
        // array index.
        mChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                //判断当前状态是日视图还是月视图
                if (ifDay) {     //对应每天的数据
                    //日视图下,X即为bean_oneday中的位置
                    BpmBean bean_t = bean_oneday.get((int) e.getX());
                    showBottomValues(bean_t);
                } else {     //对应每月的数据
                    //月视图下,x+1即为天号,查找对应天的均值bean
                    for (int i = 0; i < bpmAvgBeen.size(); i++) {
                        // In month view, x + 1 is the day number, so tapping x = 9 looks for day
                        // 10. A day with no readings has no average bean, so tapping its zero
                        // point leaves the bottom row unchanged.
                        if (bpmAvgBeen.get(i).getDay() == ((int) e.getX() + 1)) {
                            BpmAvgBean avgBean = bpmAvgBeen.get(i);
                            // Copies the average into a BpmBean so that showBottomValues can be
                            // reused; the hour stays unset.
                            BpmBean bean_s = new BpmBean();
                            bean_s.setYear(avgBean.getYear());
                            bean_s.setMonth(avgBean.getMonth());
                            bean_s.setDay(avgBean.getDay());
                            bean_s.setHigh(avgBean.getHigh());
                            bean_s.setLow(avgBean.getLow());
                            bean_s.setHert(avgBean.getHeart());
                            showBottomValues(bean_s);
                        }
                    }


                }


            }

            @Override
            public void onNothingSelected() {

            }
        });


        //不显示右下角描述
        mChart.setDescription("");
        // 图表X轴Y轴设置
        XInit();
        YInit();

    }

    private void XInit() {
        XAxis xAxis = mChart.getXAxis();
        xAxis.setDrawGridLines(false);
        // At most 15 labels are drawn without forcing the count, and granularity 1 keeps labels on
        // whole indices.
        xAxis.setLabelCount(15, false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGranularity(1f);

        xAxis.setTextSize(10f);
        xAxis.setAxisLineWidth(1f);
        //x轴标签为日期1-31,超出的值都显示为31
        final String[] xValue = new String[32];
        for (int i = 0; i < xValue.length - 1; i++) {
            xValue[i] = "" + (i + 1);
        }
        xAxis.setValueFormatter(new AxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Any value of 30 or more shows "31", and the (int) cast gives a fractional value
                // the label of its whole index, e.g. 4.6 shows "5".
                if (value >= 30) {
                    return xValue[30];
                }
                return xValue[(int) value];
            }

            @Override
            public int getDecimalDigits() {
                return 0;
            }

        });

    }

    private void YInit() {

        //y轴,针对血压,设置高的限制线是140,低的限制线是90
        YAxis axisLeft = mChart.getAxisLeft();

        // A fixed 0-200 scale keeps charts of different days and months on the same axis. Only the
        // left axis is drawn.
        axisLeft.setAxisMaxValue(200f);
        axisLeft.setAxisMinValue(0f);
        axisLeft.setGranularity(1f);
        axisLeft.setLabelCount(10, false);
        // 右侧Y轴不显示
        mChart.getAxisRight().setEnabled(false);

        // Dashed reference line at 140 with its resource label at the top right.
        LimitLine upperLimit = new LimitLine(140f, getResources().getString(R.string.bo_fragment_highvalue));
        //血压的上限
        upperLimit.setTextSize(12f);
        upperLimit.setLineWidth(2f);
        upperLimit.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
        upperLimit.enableDashedLine(10f, 10f, 0f);


        // Dashed reference line at 90 with its label at the bottom right, so the two labels sit on
        // opposite sides of their lines.
        LimitLine lowerLimit = new LimitLine(90f, getResources().getString(R.string.bo_fragment_lowvalue));
        //血压的下限
        lowerLimit.setTextSize(12f);
        lowerLimit.setLineWidth(2f);
        lowerLimit.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
        lowerLimit.enableDashedLine(10f, 10f, 0f);

        axisLeft.addLimitLine(upperLimit);

        axisLeft.addLimitLine(lowerLimit);

    }

    private void bottomInit(View view) {
        year = (TextView) view.findViewById(R.id.his_item_bpm_year);
        month = (TextView) view.findViewById(R.id.his_item_bpm_month);
        day = (TextView) view.findViewById(R.id.his_item_bpm_day);
        time = (TextView) view.findViewById(R.id.his_item_bpm_time);
        high = (TextView) view.findViewById(R.id.his_item_bpm_high);
        low = (TextView) view.findViewById(R.id.his_item_bpm_low);
        heartbeat = (TextView) view.findViewById(R.id.his_item_bpm_heart);
        result = (TextView) view.findViewById(R.id.his_item_bpm_result);
        // Starts with empty fields and the green result colour, because setBottomValues always
        // parses the colour string, even when the texts are empty.
        setBottomValues("", "", "", "", "", "", "", "", "#aadb01");
    }


    //将bean转化为日期或其他关键信息值给文本框赋值
    private void showBottomValues(BpmBean bean) {
        String s_year = "" + bean.getYear();
        String s_month = "" + bean.getMonth();
        String s_day = "" + bean.getDay();
        String s_hour = bean.getHour();
        String s_high = "" + bean.getHigh();
        String s_low = "" + bean.getLow();
        String s_hert = "" + bean.getHert();
        //结果
        String s_result = null;
        Resources mRes = getResources();
        String s_result_color = null;//#aadb01  #f04a08  #fdd601
        // PublicStatics.getBpmLevel maps the systolic and diastolic pair to a level from 0 to 6.
        // Levels 0, 3 and 4 use #fdd601, 1 and 2 use #aadb01, and 5 and 6 use #f04a08.
        switch (PublicStatics.getBpmLevel(bean.getHigh(), bean.getLow())) {
            case 0:
                s_result = mRes.getString(R.string.bpm_adapter_lower);
                s_result_color = "#fdd601";
                break;
            case 1:
                s_result = mRes.getString(R.string.bpm_adapter_zuishi);
                s_result_color = "#aadb01";
                break;
            case 2:
                s_result = mRes.getString(R.string.bpm_adapter_normal);
                s_result_color = "#aadb01";
                break;
            case 3:
                s_result = mRes.getString(R.string.bpm_adapter_higher);
                s_result_color = "#fdd601";
                break;
            case 4:
                s_result = mRes.getString(R.string.bpm_adapter_littlehigh);
                s_result_color = "#fdd601";
                break;
            case 5:
                s_result = mRes.getString(R.string.bpm_adapter_midhigh);
                s_result_color = "#f04a08";
                break;
            case 6:
                s_result = mRes.getString(R.string.bpm_adapter_veryhigh);
                s_result_color = "#f04a08";
                break;
            default:
                break;
        }

        setBottomValues(s_year, s_month, s_day, s_hour, s_high, s_low, s_hert, s_result, s_result_color);
    }

    /**
     * 点击赋值给文本框
     *
     * @param text_year
     * @param text_month
     * @param text_day
     * @param text_time
     * @param text_high
     * @param text_low
     * @param text_heartbeat
     * @param text_result
     * @param color          结果的颜色
     */
    private void setBottomValues(String text_year, String text_month, String text_day, String text_time, String text_high, String text_low, String text_heartbeat, String text_result, String color) {

        year.setText(text_year);
        month.setText(text_month);
        day.setText(text_day);
        time.setText(text_time);
        high.setText(text_high);
        low.setText(text_low);
        heartbeat.setText(text_heartbeat);
        result.setText(text_result);
        result.setTextColor(Color.parseColor(color));
        //ifDay决定time的显示与隐藏
        if (ifDay) {
            time.setVisibility(View.VISIBLE);
        } else {
            time.setVisibility(View.GONE);
        }
    }


    //-----------------------网络获取-------------------------------
    SharedPreferencesUtils mUtils;
    //历史记录数据
    List<BpmBean> mDataSource = new ArrayList<>();

    /**
     * 查询血压的高压、低压、脉率数据,
     * 按流水单号documentSerialNumber分组后组装为BpmBean,排序后缓存并初始化spinner
     */
    private void searchAllBpmData() {
        // Cleared first so that a repeated call does not append a second copy of every reading.
        mDataSource.clear();
        //历史记录
        String urlIp = Contans.getUrl();
        // The search endpoint is appended to the server base URL from Contans.getUrl.
        String url = urlIp + "/api/common/search/resident-health-exam-data";
        final XYBHDBean mXYBHDBean = new XYBHDBean();
        // Requests the three item codes for this resident, with empty start and end times. The
        // remaining fields below are sent as fixed constant values.
        mXYBHDBean.itemCodes = Arrays.asList("BLOODPRES_SYS", "BLOODPRES_DIAS", "PULSE_RATE");
        mXYBHDBean.residentId = residentId;
        mXYBHDBean.enable = "1";
        mXYBHDBean.startTime = "";
        mXYBHDBean.endTime = "";

        mXYBHDBean.projectName = "示例";
        mXYBHDBean.areaId = "46223";
        mXYBHDBean.clientId = "108";
        mXYBHDBean.tradeName = "企业";
        mXYBHDBean.clientName = "APP";
        mXYBHDBean.serviceCenterId = "101";
        mXYBHDBean.serviceCenterName = "示例";
        mXYBHDBean.projectId = "100";
        mXYBHDBean.tradeId = "100";
        mXYBHDBean.areaName = "上海";

        HttpsUtils.returnBeanFromWeb_post(url, mXYBHDBean, new HttpsUtils.OnResultFromWebImpl() {
            @Override
            public void onResult(String className, IBean mBean) {
                super.onResult(className, mBean);
                // A null reply, a false isSuccess or a null result list ends the callback without
                // building spinners, so the chart keeps its no-data text.
                if (mBean == null) return;
                XYBHDBean mXYBHDBean = (XYBHDBean) mBean;
                boolean IF_SUCCESS = mXYBHDBean.isSuccess;
                if (!IF_SUCCESS) {
                    BleLog.e(TAG, "服务器请求失败");
                    return;
                }
                List<XYBHDBean.ResultBeanBean> resultBean = mXYBHDBean.resultBean;
                if (mXYBHDBean.resultBean == null) {
                    BleLog.e(TAG, "没有数据被查询到");
                    return;
                }

                //按流水单号分组
                Map<String, List<XYBHDBean.ResultBeanBean>> map = new HashMap<>();
                for (XYBHDBean.ResultBeanBean bean : resultBean) {
                    String documentSerialNumber = bean.documentSerialNumber;
                    if (!map.containsKey(documentSerialNumber)) {
                        map.put(documentSerialNumber, new ArrayList<XYBHDBean.ResultBeanBean>());
                    }
                    List<XYBHDBean.ResultBeanBean> beans = map.get(documentSerialNumber);
                    beans.add(bean);
                }

                //---清洗------------------------------
                Set<Map.Entry<String, List<XYBHDBean.ResultBeanBean>>> entrySet = map.entrySet();
                for (Map.Entry entry : entrySet) {
                    List<XYBHDBean.ResultBeanBean> v = (List<XYBHDBean.ResultBeanBean>) entry.getValue();
                    // Only serial groups holding exactly three rows become a BpmBean; unparsable
                    // values become 0, and the last row's createTime sets the date.
                    if (v.size() == 3) {//都有才执行下面的代码
                        BpmBean b = new BpmBean();
                        for (XYBHDBean.ResultBeanBean bean : v) {
                            String itemCode = bean.itemCode;
                            if ("BLOODPRES_SYS".equals(itemCode)) {
                                try {
                                    b.high = Integer.valueOf(bean.value);
                                } catch (Exception e) {
                                    b.high = 0;
                                }
                            } else if ("BLOODPRES_DIAS".equals(itemCode)) {
                                try {
                                    b.low = Integer.valueOf(bean.value);
                                } catch (Exception e) {
                                    b.low = 0;
                                }
                            } else if ("PULSE_RATE".equals(itemCode)) {
                                try {
                                    b.hert = Integer.valueOf(bean.value);
                                } catch (Exception e) {
                                    b.hert = 0;
                                }
                            }
                            b.year = Integer.valueOf(bean.createTime.substring(0, 4));
                            b.month = Integer.valueOf(bean.createTime.substring(5, 7));
                            b.day = Integer.valueOf(bean.createTime.substring(8, 10));
                            b.hour = bean.createTime.substring(11);
                            b.sortedDate = bean.createTime.replaceAll("-", "").replaceAll(" ", "").replaceAll(":", "");
                        }
                        mDataSource.add(b);

                    }
                }
                BleLog.e(TAG, "mDataSource: " + mDataSource);


                //按照时间倒序
                Collections.sort(mDataSource, new Comparator() {

                    @Override
                    public int compare(Object o1, Object o2) {
                        long l1 = Long.parseLong(((BpmBean) o1).sortedDate);
                        long l2 = Long.parseLong(((BpmBean) o2).sortedDate);
                        return Long.compare(l2, l1);
                    }

                });

                // Caches the sorted list, so that the next viewInit on this branch reads it and
                // skips the request.
                mUtils.setBpmBeanList(SharedPreferencesUtils.Bpm, mDataSource);
                // spinnerInit touches spinners and adapters, so it is posted to the UI thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        spinnerInit(getView());//mDataSource
                    }
                });
            }
        });
    }

    /**
     * 返回数据中的年份列表,去重
     *
     * @return
     */
    public List<String> returnYearList() {
        // Distinct years in list order. With the newest-first list, the latest year comes first
        // and is selected by default.
        List<String> strings = new ArrayList<>();
        for (BpmBean b : mDataSource) {
            String year = String.valueOf(b.year);
            if (!strings.contains(year)) {
                strings.add(year);
            }
        }
        return strings;
    }

    /**
     * 根据年月日进行循环判断
     *
     * @param year
     * @param month
     * @param day   若day为空则只过滤年月的数据(返回当前月的所有数据)
     * @return
     */
    public List<BpmBean> returnBeanByYearMonthDay(String year, String month, String day) {
        List<BpmBean> list_date = new ArrayList<>();
        for (BpmBean bpmBean : mDataSource) {
            // A null or empty day filters by year and month only. Year, month and day must be
            // unpadded strings like those the spinners supply, e.g. "3", to match String.valueOf
            // of the bean fields.
            if (TextUtils.isEmpty(day)) {
                if (year.equals(String.valueOf(bpmBean.year)) && month.equals(String.valueOf(bpmBean.month))) {
                    list_date.add(bpmBean);
                }
            } else {
                if (year.equals(String.valueOf(bpmBean.year)) && month.equals(String.valueOf(bpmBean.month)) && day.equals(String.valueOf(bpmBean.day))) {
                    list_date.add(bpmBean);
                }
            }
        }
        // Returns a new list in mDataSource order, so callers may keep it without it changing when
        // mDataSource is refilled.
        return list_date;
    }

}
