/*
 * Lists blood pressure records: each BpmBean becomes an item_bpm row with a zero-padded date, high
 * and low pressure, heart value, hour and a grade label. The grade is decided by the high value
 * first, and by the low value only when the high one is within 90 to 130 inclusive. Abnormal
 * grades use one colour and normal another.
 */
package com.brivevia.healthapplication.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivevia.healthapplication.R;
import com.brivevia.healthapplication.bean.BpmBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 血压记录列表的adapter
 */
public class BpmAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Replaced in the constructor by the caller's list; the adapter keeps that reference rather
	 * than a copy.
	 */
	List<BpmBean> list = new ArrayList<BpmBean>();
	private Context context;

	public BpmAdapter(Context context, List<BpmBean> list) {
		this.context = context;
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

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated per call, so convertView is never reused.
		convertView = inflater.inflate(R.layout.item_bpm, null);
		TextView date_year = (TextView) convertView.findViewById(R.id.item_bpm_year);
		TextView date_month = (TextView) convertView.findViewById(R.id.item_bpm_month);
		TextView date_day = (TextView) convertView.findViewById(R.id.item_bpm_day);
		TextView high = (TextView) convertView.findViewById(R.id.item_bpm_high);
		TextView low = (TextView) convertView.findViewById(R.id.item_bpm_low);
		TextView heart = (TextView) convertView.findViewById(R.id.item_bpm_heart);
		TextView grade = (TextView) convertView.findViewById(R.id.item_bpm_level);
		TextView hour = (TextView) convertView.findViewById(R.id.item_bpm_time);

		String m = "";
		String d = "";

		m = list.get(position).getMonth() + "";
		// A one-digit month gets a leading zero, e.g. 7 becomes "07"; the year is shown as is.
		if (1 == m.trim().length()) {
			m = "0" + m;
		}
		d = list.get(position).getDay() + "";
		// 日数只有一位时补0
		if (1 == d.trim().length()) {
			d = "0" + d;
		}

		date_year.setText(list.get(position).getYear()+"");
		date_month.setText(m + "");
		date_day.setText(d + "");
		high.setText(list.get(position).getHigh() + "");
		low.setText(list.get(position).getLow() + "");
		heart.setText(list.get(position).getHert() + "");
		hour.setText(list.get(position).getHour() + "");

		//血压等级的判定
		/*
		 * 低压理想部分
		 *
		 * 60>低压 低血压
		 * 60-80 理想
		 * 80<低压 高血压
		 *
		 *
		 * 高压理想部分
		 *
		 * 90>高压 低血压
		 * 90-130 理想
		 * 130<高压 高血压
		 *
		 * */

		//无论是高压还是低压 只有都在理想范围内，才是正常，
		if (list.get(position).getHigh() < 90) {
			grade.setText(context.getString(R.string.bpm_adapter_lower));
			grade.setTextColor(Color.parseColor("#fdd601"));
		}else if ((list.get(position).getHigh()>=90 && list.get(position).getHigh() <= 130 )) {
			//高压在理想范围内
			if(list.get(position).getLow() < 60){
				grade.setText(context.getString(R.string.bpm_adapter_lower));
				grade.setTextColor(Color.parseColor("#fdd601"));
			}else if(list.get(position).getLow() > 80){
				grade.setText(context.getString(R.string.bpm_adapter_higher));
				grade.setTextColor(Color.parseColor("#fdd601"));
			}else {
				grade.setText(context.getString(R.string.bpm_adapter_normal));
				grade.setTextColor(Color.parseColor("#aadb01"));
			}
		}else if(list.get(position).getHigh() > 130){
			grade.setText(context.getString(R.string.bpm_adapter_higher));
			grade.setTextColor(Color.parseColor("#fdd601"));
		}else {
			grade.setText(context.getString(R.string.bpm_adapter_normal));
			grade.setTextColor(Color.parseColor("#aadb01"));
		}

		return convertView;
	}
}
