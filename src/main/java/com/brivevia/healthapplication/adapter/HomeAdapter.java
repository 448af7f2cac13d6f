/*
 * Shows home-page entries from a HomePageBean list, alternating two row layouts by position. For
 * each row, getView picks a layout from the position's parity and inflates a fresh view. It then
 * fills a new ViewHolder through leftInit or rightInit, and binds the image, two text lines and a
 * coloured name through lDataInit or rDataInit. Each init/bind pair touches only its own side's
 * holder fields, so they must be used as a matched pair. The list is kept by reference, so
 * getCount reflects the caller's later changes.
 */
package com.brivevia.healthapplication.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivevia.devices.bt4.BleLog;
import com.brivevia.healthapplication.R;
import com.brivevia.healthapplication.bean.HomePageBean;

import java.util.List;

public class HomeAdapter extends BaseAdapter {
    private static final String TAG = "HomeAdapter";
    private List<HomePageBean> list;
    private Context context;

    public HomeAdapter(Context context, List<HomePageBean> list){
        this.list = list;
        this.context = context;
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
        // Every row reports the same id, -1, so ids do not tell rows apart.
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = LayoutInflater.from(context);

        HomePageBean homePageBean = list.get(position);

        // Odd positions use the right-hand layout and even ones the left: position 0 is left, 1
        // right, 2 left.
        boolean isRight = position%2 != 0;
        BleLog.e(TAG, "position: " + position +" isRight: " + isRight );
        // A new holder is made on each call and never stored on the view; it only carries the
        // lookups from the init step to the bind step below.
        ViewHolder viewHolder = new ViewHolder();

        if (isRight) {

            // A fresh row is inflated on every call instead of reusing convertView, so the holder
            // always matches the layout just chosen.
            convertView = inflater.inflate(R.layout.item_homepagerright,null);

            rightInit(convertView, viewHolder);

        }else {

            convertView = inflater.inflate(R.layout.item_homepagerleft,null);

            leftInit(convertView, viewHolder);

        }

        if (isRight) {

            rDataInit(viewHolder, homePageBean, position);

        } else {

            lDataInit(viewHolder, homePageBean, position);

        }

        return convertView;
    }

    /**
     * Colours the name by position among even rows: 0 gives #5e95c8, 2 gives #d66969, and any
     * other even position, such as 4, falls to the default #d669ac.
     */
    private void lDataInit(ViewHolder viewHolder, HomePageBean homePageBean, int position) {
        String itemColor;
        switch (position){
            case 0:
                itemColor = "#5e95c8";
                break;
            case 2:
                itemColor = "#d66969";
                break;
            default:
                itemColor = "#d669ac";
                break;
        }
        BleLog.e("双数", "rDataInit: " + position);
        viewHolder.left_iv.setImageResource(homePageBean.getImageid());
        viewHolder.left_top.setText(homePageBean.getUpToast());
        viewHolder.left_name.setText(homePageBean.getName());
        viewHolder.left_name.setTextColor(Color.parseColor(itemColor));
        viewHolder.left_bot.setText(homePageBean.getBotToast());
    }

    private void rDataInit(ViewHolder viewHolder, HomePageBean homePageBean, int position) {
        // Position 1 gets #57d467; every other odd position, such as 3 or 5, gets #09baab.
        String itemColor = position == 1 ? "#57d467":"#09baab";
        int imageid = homePageBean.getImageid();
        String upToast = homePageBean.getUpToast();
        String name = homePageBean.getName();
        int color = Color.parseColor(itemColor);
        String botToast = homePageBean.getBotToast();
        BleLog.e(TAG, "HomePageBean: " +  homePageBean);
        viewHolder.right_iv.setImageResource(imageid);
        viewHolder.right_top.setText(upToast);
        viewHolder.right_name.setText(name);
        viewHolder.right_name.setTextColor(color);
        viewHolder.right_bot.setText(botToast);
    }

    /**
     * Fills only the left-side fields, leaving the right-side ones null, so only lDataInit may
     * follow this call.
     */
    private void leftInit(View convertView, ViewHolder viewHolder) {
        viewHolder.left_iv = convertView.findViewById(R.id.left_iv);
        viewHolder.left_top = convertView.findViewById(R.id.left_toptoast);
        viewHolder.left_name = convertView.findViewById(R.id.left_name);
        viewHolder.left_bot = convertView.findViewById(R.id.left_bottoast);
    }

    private void rightInit(View convertView, ViewHolder viewHolder) {
        viewHolder.right_iv = convertView.findViewById(R.id.right_iv);
        viewHolder.right_top = convertView.findViewById(R.id.right_toptoast);
        viewHolder.right_name = convertView.findViewById(R.id.right_name);
        viewHolder.right_bot = convertView.findViewById(R.id.right_bottoast);
    }

    /**
     * Holds views for both sides, but only one side is filled for any given row.
     */
    class ViewHolder {
        //right
        ImageView right_iv;
        TextView right_top;
        TextView right_name;
        TextView right_bot;

        //left
        ImageView left_iv;
        TextView left_top;
        TextView left_name;
        TextView left_bot;

    }
}
