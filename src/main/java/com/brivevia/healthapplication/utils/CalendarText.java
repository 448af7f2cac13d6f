/*
 * An underlined text view that shows a date as year-MM-dd and opens a DatePickerDialog when
 * clicked; the picked date is stored in mYear, mMonth and mDay and then shown again. The month is
 * stored zero-based, as Calendar and DatePicker use it, and shown plus one. An allowEmpty
 * attribute leaves the text blank at start, while the fields still hold today's date.
 */
package com.brivevia.healthapplication.utils;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;

import com.brivevia.healthapplication.R;

import java.text.DecimalFormat;
import java.util.Calendar;

public class CalendarText extends AppCompatTextView {

    private static final String TAG="CalendarText";

    // year、month、day var
    private int mYear;
    private int mMonth;
    private int mDay;

    private Context mContext = null;

    private OnCalendarChangedListener mOnCalendarChangedListener;

    //检测是否允许空白
    private boolean allowEmpty = false;
    public void setOnCalendarChangedListener(
            OnCalendarChangedListener OnCalendarChangedListener) {
        mOnCalendarChangedListener = OnCalendarChangedListener;
    }

    public interface OnCalendarChangedListener {
        void onCalendarChanged(int year, int month, int day);
    }

    public CalendarText(Context context) {
        this(context, null);
    }

    public CalendarText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    private void init(Context context,AttributeSet attrs) {
        mContext = context;

        //为文本加入下划线
        this.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        this.getPaint().setAntiAlias(true);//抗锯齿

        // The styleable must be recycled after reading; index 0 is read by position, so it depends
        // on attribute order in the CalendarText styleable.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CalendarText);
        //获取 allowEmpty 属性
        allowEmpty = ta.getBoolean(0,false);
        ta.recycle();

        // initialize var with the system current date
        obtainYearMonthAndDay();
        // The fields hold today even when the text is blank, so the dialog opens on today and the
        // getters return today before any pick.
        if (!allowEmpty){
            showDateText();
        }else{
            setText("          ");
        }
        // "click to change date"
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showCalenderDialog();
            }
        });
    }

    /**
     * Resets to today and shows it, replacing a blank allowEmpty text.
     */
    public void initDateString(){
        obtainYearMonthAndDay();
        showDateText();
    }
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        // click to change
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            // DatePicker gives monthOfYear zero-based, so it is stored as is.
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;

            showDateText();
        }
    };

    public Integer getYear(){
        return mYear;
    }

    public Integer getMonth(){
        return mMonth;
    }

    public Integer getDay(){
        return mDay;
    }

    private void showDateText() {
        // The "00" pattern pads to two digits: mMonth 0 and mDay 7 show as "01" and "07".
        DecimalFormat df = new DecimalFormat("00");
        setText(mYear + "-" + df.format(mMonth + 1) + "-"
                + df.format(mDay));
    }

    /**
     * Takes a one-based month, unlike the stored field, shows it as given and stores month-1;
     * month 12 shows "12" and stores 11.
     */
    public void setDateText(int year, int month, int day){
        DecimalFormat df = new DecimalFormat("00");
        setText(year+"-"+df.format(month) + "-" + df.format(day));
        mYear=year;
        mMonth=month-1;
        mDay=day;
    }

    // get the current time from system
    private void obtainYearMonthAndDay() {
        // Uses the default time zone and locale.
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
    }

    private void showCalenderDialog() {
        // Opens on the stored date; the pick comes back through mDateSetListener.
        DatePickerDialog dialog = new DatePickerDialog(mContext,
                mDateSetListener, mYear, mMonth, mDay);
        dialog.show();
    }
}
