/*
 * Lists blood glucose records (BgmData) with their save time, reading with unit, test timing
 * label, and a normal or high verdict coloured green or red. getView reuses rows through a
 * ViewHolder kept in the view's tag, then picks its thresholds from the unit type and test timing.
 * longToStringTime turns the stored millisecond string into a readable date.
 */
package com.brivevia.healthapplication.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivevia.devices.bt4.BleLog;
import com.brivevia.healthapplication.R;
import com.brivevia.healthapplication.bean.BgmData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class BgmDataAdapter extends BaseAdapter
{
	private Context context;
	private List<BgmData> datas;
	
	public BgmDataAdapter(Context context, List<BgmData> datas)
	{
		this.context = context;
		this.datas = datas;
	}
	
	@Override
	public int getCount()
	{
		return datas.size();
	}

	@Override
	public Object getItem(int position)
	{
		return datas.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		View v = convertView;
		// Only a fresh row inflates and looks up its views; a recycled row gets its holder back
		// from the tag. Every field below is then overwritten, except when the unit type is
		// neither "0" nor "1": in that case only the date is updated and the rest keeps the
		// recycled row's text.
		if (v == null) {
			holder = new ViewHolder();
			v = LayoutInflater.from(context).inflate(R.layout.item_bgmdata, null);
			holder.tvDate = (TextView) v.findViewById(R.id.tv_date);
			holder.tvRate = (TextView) v.findViewById(R.id.tv_rate);
			holder.tvHignOrLow = (TextView) v.findViewById(R.id.tv_high_low);
			holder.after_before_time = (TextView) v.findViewById(R.id.after_before_time);
			v.setTag(holder);
		} else
		{
			holder = (ViewHolder) v.getTag();
		}
		BgmData data = datas.get(position);
		// Logs the save time of every record on each row draw, so the cost grows with the list
		// size.
		for (int i=0;i<datas.size();i++){
			BleLog.e("tagmm", datas.get(i).getTimeSave());
		}
		holder.tvDate.setText(longToStringTime(data.getTimeSave()));
		// Unit "0" compares the reading as a whole number in mg/dL; a decimal string there makes
		// Integer.valueOf throw NumberFormatException. Example: rate "120" with timing "1" is
		// after-meal, and 120 < 140, so it shows as normal in green.
		if ("0".equals(data.getUnitType()))
		{
			//mg/dL单位
			//空腹或饭前
			if ("0".equals(data.getTimeToTest()))
			{
				holder.after_before_time.setText("空腹或饭前");
				//空腹血糖小于100，是正常的
				if (Integer.valueOf(data.getRate()) < 100)
				{
					holder.tvHignOrLow.setText("正常");
					holder.tvHignOrLow.setTextColor(context.getResources().getColor(R.color.green));
				} else
				{
					holder.tvHignOrLow.setText("偏高");
					holder.tvHignOrLow.setTextColor(context.getResources().getColor(R.color.red));
				}
			}
			//饭后二小时
			else
			{
				holder.after_before_time.setText("饭后二小时");
				if (Integer.valueOf(data.getRate()) < 140)
				{
					holder.tvHignOrLow.setText("正常");
					holder.tvHignOrLow.setTextColor(context.getResources().getColor(R.color.green));
				} else
				{
					holder.tvHignOrLow.setText("偏高");
					holder.tvHignOrLow.setTextColor(context.getResources().getColor(R.color.red));
				}
			}
			holder.tvRate.setText(data.getRate() + " mg/dL");	//这里单位变成mg/dL
		} else if ("1".equals(data.getUnitType()))
		{
			// Unit "1" parses the reading as a double in mmol/L: below 5.6 is normal before meals
			// and below 7.8 after; 5.6 itself already counts as high.
			if ("0".equals(data.getTimeToTest()))
			{
				holder.after_before_time.setText("空腹或饭前");
				if (Double.valueOf(data.getRate()) < 5.6)
				{
					holder.tvHignOrLow.setText("正常");
					holder.tvHignOrLow.setTextColor(context.getResources().getColor(R.color.green));
				} else
				{
					holder.tvHignOrLow.setText("偏高");
					holder.tvHignOrLow.setTextColor(context.getResources().getColor(R.color.red));
				}
			} else
			{
				holder.after_before_time.setText("饭后二小时");
				if (Double.valueOf(data.getRate()) < 7.8)
				{
					holder.tvHignOrLow.setText("正常");
					holder.tvHignOrLow.setTextColor(context.getResources().getColor(R.color.green));
				} else
				{
					holder.tvHignOrLow.setText("偏高");
					holder.tvHignOrLow.setTextColor(context.getResources().getColor(R.color.red));
				}
			}
			holder.tvRate.setText(data.getRate() + " mmol/L");
		}
		return v;
	}

	class ViewHolder
	{
		TextView tvDate;
		TextView tvRate;
		TextView tvHignOrLow;
		TextView after_before_time;
	}


	/**
	 * long类型时间格式化
	 */
	public static String longToStringTime(String time){
		String res = "--";
		// Null or empty input gives "--"; otherwise the string must hold epoch milliseconds, which
		// SimpleDateFormat formats in the device's default time zone.
		if (!TextUtils.isEmpty(time)){
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = new Date(Long.parseLong(time));
			res = sdf.format(date);
		}
		return res;
	}
	
}
