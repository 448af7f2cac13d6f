/*
 * Lists one day's ECG records, taken from a RecordsByday, and chooses the row layout by each
 * record's type. Type "0" rows show save time, a fixed label, a duration and the average heart
 * rate. Type "1" rows show save time, another label, an analysis result looked up in the
 * ECG_results array, and the average heart rate. ecgDatas holds the record of the row currently
 * being drawn.
 */
package com.brivevia.healthapplication.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivevia.devices.bt4.BleLog;
import com.brivevia.healthapplication.R;
import com.brivevia.healthapplication.bean.EcgDatas;
import com.brivevia.healthapplication.fragment.HeartAllHistoryFragment;
import com.brivevia.healthapplication.utils.TimeManagerUtil;

import java.util.List;

public class HeartHistoryBydayListAdapter extends BaseAdapter
{
	private Context context;
	private List<EcgDatas> datas;
	private EcgDatas ecgDatas;
	
	public HeartHistoryBydayListAdapter(Context context, HeartAllHistoryFragment.RecordsToHeart.RecordsByday records)
	{
		this.context = context;
		// The adapter keeps the day's list itself, not the RecordsByday, so getCount and getView
		// read that list directly.
		datas = records.getRecordsBydayL();
	}
	
	@Override
	public int getCount()
	{
		// A null or empty list reports zero rows.
		if (datas != null && datas.size() > 0) {
			return datas.size();
		}
		return 0;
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
		LayoutInflater inflater = LayoutInflater.from(context);
		ecgDatas = datas.get(position);
    	// Every row is inflated and filled afresh, so a recycled convertView never shows another
    	// record's text or layout.
    	if(ecgDatas != null) {
    		holder = new ViewHolder();
    		if ("0".equals(datas.get(position).getType())) {
    			convertView = inflater.inflate(R.layout.item_heart_type0, null);
    			holder.textView = (TextView) convertView.findViewById(R.id.tv1);
    			holder.textView1 = (TextView) convertView.findViewById(R.id.tv2);
    			holder.textView2 = (TextView) convertView.findViewById(R.id.tv3);
    			holder.textView3 = (TextView) convertView.findViewById(R.id.tv4);
    			holder.textView.setText(TimeManagerUtil.longToDate(Long.valueOf(ecgDatas.getTimeToSave())));
    			holder.textView1.setText(context.getResources().getString(R.string.item_heart_tv_shishiceliang));
    			// The duration is the save time minus the date field, both parsed from strings as
    			// longs; e.g. 1,060,000 minus 1,000,000 passes 60,000 to getLastedTime.
    			holder.textView2.setText(TimeManagerUtil.getLastedTime(Long.valueOf(ecgDatas.getTimeToSave()) - Long.valueOf(ecgDatas.getDate())));
				BleLog.e("tagasas", ecgDatas.getTimeToSave()+" ,"+ ecgDatas.getDate());
				holder.textView3.setText(ecgDatas.getnAverageHR());
			} else if ("1".equals(datas.get(position).getType())) {
				convertView = inflater.inflate(R.layout.item_record_heart, null);
    			holder.textView = (TextView) convertView.findViewById(R.id.tv1);
    			holder.textView1 = (TextView) convertView.findViewById(R.id.tv2);
    			holder.textView2 = (TextView) convertView.findViewById(R.id.tv3);
    			holder.textView3 = (TextView) convertView.findViewById(R.id.tv4);
    			holder.textView.setText(TimeManagerUtil.longToDate(Long.valueOf(ecgDatas.getTimeToSave())));
				holder.textView1.setText(context.getResources().getString(R.string.item_heart_tv_fast));
    			holder.textView3.setText(ecgDatas.getnAverageHR());

				String[] ecg_results= context.getResources().getStringArray(R.array.ECG_results);
				// nAnalysis must parse as an integer; it indexes ECG_results directly, and a
				// negative value shows "--" instead of an entry.
				int index=Integer.valueOf(ecgDatas.getnAnalysis());
				//值为16时取前一项
				if(index == 16) index--;
				BleLog.e("tagindex", index+"");

				if (index<0){
					holder.textView2.setText("--");
				}else {
					holder.textView2.setText(ecg_results[index]);
				}
				//只有正常时才能用正常的颜色，其他均为红色
				if("0".equals(ecgDatas.getnAnalysis()))
					holder.textView2.setTextColor(context.getResources().getColor(R.color.green));
				else
					holder.textView2.setTextColor(context.getResources().getColor(R.color.red));

			}
    		// The holder is stored in the tag for both layouts; a type other than "0" or "1"
    		// inflates nothing, so the row passed in is tagged and returned as is.
    		convertView.setTag(holder);
    	} else {
    		// A row without a record keeps the recycled view and its holder.
    		holder = (ViewHolder) convertView.getTag();
    	}
    	
		return convertView;
	}

	private class ViewHolder {
    	TextView textView, textView1, textView2, textView3;
    }
}
