/*
 * Adapts a list of FetalHeartObject records into rows that show date, weeks and day, and tapping a
 * row opens that record's detail screen. Both click targets reread the stored list through
 * SharedPreferencesUtils and put the chosen record in GlobalObjects.mFetalHeartObject. They start
 * FetalHeartHisShowActivity only if that record's mp3 file exists.
 */
package com.brivevia.healthapplication.fetalheart;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Messenger;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivevia.devices.bt4.BleLog;
import com.brivevia.healthapplication.GlobalObjects;
import com.brivevia.healthapplication.R;
import com.brivevia.healthapplication.utils.SharedPreferencesUtils;

import java.io.File;
import java.util.List;

public class FetalHeartHisAdapter extends BaseAdapter {

    private Messenger mMessager;
    /**
     * Evaluated once, when the class loads: the external storage root followed by "/brivevia/".
     */
    public static final String path = Environment.getExternalStorageDirectory() + "/brivevia/";
    private List<FetalHeartObject> list;
    private Context context;
    String str1,str2,str3;

    public FetalHeartHisAdapter(Context context, List<FetalHeartObject> list) {
        this.context = context;
        this.list = list;
    }


    @Override
    public int getCount() {
        // The list must not be null; FetalHeartHisActivity only builds this adapter when a stored
        // list exists.
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Row ids are just positions.
        return i;
    }


    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(context);
        // A recycled row reuses the ViewHolder kept in its tag, so findViewById runs only when a
        // row is first inflated.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = inflater.inflate(R.layout.item_fhhis, null);
            viewHolder.tv_time = (TextView) view.findViewById(R.id.tv_time);
            viewHolder.tv_weeks = (TextView) view.findViewById(R.id.tv_weeks);
            viewHolder.tv_day = (TextView) view.findViewById(R.id.tv_day);
            viewHolder.btn_D = (TextView) view.findViewById(R.id.btn_D);
            viewHolder.ll_frame = (LinearLayout) view.findViewById(R.id.ll_frame);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.tv_time.setText(list.get(i).dateYYMMDDHHMMSS);
        // An empty weeks or day value is shown as two spaces, which clears whatever a recycled row
        // last displayed.
        if ("".equals(list.get(i).DataWeeks)) {
            viewHolder.tv_weeks.setText("  ");
        } else {
            viewHolder.tv_weeks.setText(list.get(i).DataWeeks);
        }
        if ("".equals(list.get(i).Dataday)) {
            viewHolder.tv_day.setText("  ");
        } else {
            viewHolder.tv_day.setText(list.get(i).Dataday);
        }


        // Listeners are set on every bind, so a recycled row always carries the position it now
        // shows.
        viewHolder.btn_D.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, FetalHeartHisShowActivity.class);
                // The record comes from a fresh read of the stored list at position i, not from
                // this adapter's list, so both lists must keep the same order. The global is set
                // before the mp3 check, so it holds this record even when the screen does not
                // open.
                GlobalObjects.mFetalHeartObject = new SharedPreferencesUtils(context).getFhrDataList().get(i);
                BleLog.e("data", "onClick: " + i);
                if (!new File(GlobalObjects.mFetalHeartObject.mp3_path.toString()).exists()) {
                    Toast.makeText(context, "未找到该记录的mp3文件，请重新测量一次", Toast.LENGTH_SHORT).show();
                    return;
                }
                context.startActivity(intent);
            }
        });
        // The whole row frame behaves exactly like the detail button.
        viewHolder.ll_frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, FetalHeartHisShowActivity.class);
                GlobalObjects.mFetalHeartObject = new SharedPreferencesUtils(context).getFhrDataList().get(i);
                BleLog.e("data", "onClick: " + i);
                if (!new File(GlobalObjects.mFetalHeartObject.mp3_path.toString()).exists()) {
                    Toast.makeText(context, "未找到该记录的mp3文件，请重新测量一次", Toast.LENGTH_SHORT).show();
                    return;
                }
                context.startActivity(intent);
            }
        });
        return view;
    }

    /**
     * Holds a row's child views so getView does not look them up again.
     */
    private class ViewHolder {
        TextView tv_time;
        TextView tv_weeks;
        TextView tv_day;
        TextView btn_D;
        LinearLayout ll_frame;
    }

}
