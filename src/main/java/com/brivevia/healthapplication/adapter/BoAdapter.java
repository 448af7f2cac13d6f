/*
 * Shows blood oxygen records, one item_bo row per BloodOxBean: date parts, SpO2, PI, the heartall
 * value, hour and temperature. getView inflates a fresh row each time, formats each field as a
 * string and writes it into the row.
 */
package com.brivevia.healthapplication.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivevia.healthapplication.R;
import com.brivevia.healthapplication.bean.BloodOxBean;

import java.util.ArrayList;
import java.util.List;

public class BoAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	List<BloodOxBean> list = new ArrayList<BloodOxBean>();
	public BoAdapter(Context context, List<BloodOxBean> list){
		this.list = list;
		inflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		if(list.size() == 0){
			return 0;
		}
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
		// convertView is ignored and a new row inflated on every call.
		convertView = inflater.inflate(R.layout.item_bo, null);
		TextView date_year = (TextView)convertView.findViewById(R.id.item_bo_year);
		TextView date_month = (TextView)convertView.findViewById(R.id.item_bo_month);
		TextView date_day = (TextView)convertView.findViewById(R.id.item_bo_day);
		TextView bo_spo = (TextView)convertView.findViewById(R.id.item_bo_spo);
		TextView bo_pi = (TextView)convertView.findViewById(R.id.item_bo_pi);
		TextView bo_heart = (TextView)convertView.findViewById(R.id.item_bo_heart);
		TextView bo_time = (TextView)convertView.findViewById(R.id.item_bo_time);
		TextView tw = (TextView)convertView.findViewById(R.id.item_bo_tw);
		
		String year = "";
		String m = "";
		String d = "";
		String spo2 = "";
		String pi = "";
		String heartall = "";
		String time = "";
		
		int index = 0;
		year = list.get(position).getYear() + "";

		m = list.get(position).getMonth() + "";	
		// Single-digit months and days get a leading zero, e.g. 3 becomes "03".
		if(1 == m.trim().length() ){
			m = "0" + m;
		}
		
		d = list.get(position).getDay() + "";
		if(1 == d.trim().length() ){
			d = "0" + d;
		}
		spo2 = list.get(position).getSpo2() + "";
		pi = list.get(position).getPi() + "";
		
		String temperature = "";
		// A missing temperature shows as "--", which still gets the ℃ suffix below.
		if(list.get(position).getTw() != null){
			temperature = list.get(position).getTw() + "";
		}else {
			temperature = "--";
		}
		
		// Strings longer than three characters are cut to one digit after the point: in "1.234"
		// the point is at 1, so substring(0, 3) gives "1.2". Without a point, indexOf is -1 and
		// only the first character is kept, e.g. "1234" becomes "1".
		if(3 < pi.trim().length() ){
			index = pi.trim().indexOf(".");
			pi = pi.trim().substring(0, index + 2);
		}
		heartall = list.get(position).getHeartall() + "";
		time = list.get(position).getHour() + "";
		
		date_year.setText(year);
		date_month.setText(m);
		date_day.setText(d);
		bo_spo.setText(spo2);
		bo_pi.setText(pi);
		bo_heart.setText(heartall);
		tw.setText(temperature+"℃");
		bo_time.setText(time);
		return convertView;
	}

}
