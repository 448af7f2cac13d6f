/*
 * Shows the stored blood-glucose history in a list and lets the user delete an entry with a long
 * press. Once the view exists, initViews wires the list and its long-press listener, then dataInit
 * loads the records and switches between the list and an empty-state text. A long press opens a
 * centred popup with two options. Choosing the second one deletes that record through DBOpera and
 * calls dataInit again, so the list and empty-state view are rebuilt from the database after every
 * deletion.
 */
package com.brivevia.healthapplication.fragment;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brivevia.healthapplication.R;
import com.brivevia.healthapplication.adapter.BgmAdapter;
import com.brivevia.healthapplication.bean.BgmBean;
import com.brivevia.healthapplication.db.DBOpera;

import java.util.List;

public class BgmHisFragment extends Fragment{

    private Context context;
    private TextView noContentView;
    private ListView lv;
    BgmAdapter adapter;
    DBOpera db = new DBOpera();
    private List<BgmBean> bgmBeen;
    private ListView listView;
    private PopupWindow popupWindow;
    private LinearLayout layout;
    /**
     * Popup entries in display order; the popup's click handler treats index 1 as delete.
     */
    private String[] title={"取消","删除"};

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bs_his_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        dataInit();
    }

    /**
     * Re-reads the records and sets a new adapter rather than updating the old one, so it can run
     * again after a deletion; exactly one of the list and the empty-state text ends up visible.
     */
    private void dataInit() {
        //血糖数据的展示，获取到Bgm数据

        bgmBeen = db.queryBgm(getActivity(),0, 0, 0, 0, 0);
        adapter = new BgmAdapter(getActivity(), bgmBeen);
        lv.setAdapter(adapter);
        boolean empty = bgmBeen.isEmpty();
        noContentView.setVisibility(empty ? View.VISIBLE : View.GONE);
        lv.setVisibility(empty ? View.GONE : View.VISIBLE);

    }

    private void initViews(View view) {
        context = getActivity();
        noContentView= (TextView) view.findViewById(R.id.textView15);
        lv= (ListView) view.findViewById(R.id.bloodSugarList);
        noContentView.setVisibility(View.GONE);
        lv.setVisibility(View.VISIBLE);

        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                //获得当前选中的项的顶部在整个列表里的距离
                int top = view.getTop();
                // The position indexes bgmBeen, the list most recently given to the adapter, so it
                // picks the record shown in the pressed row.
                showPopupWindow(view, bgmBeen.get(position));

                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
    }

    /**长按删除血糖历史记录**/
    public void showPopupWindow( View view,  BgmBean bean ){
        //加载布局
        layout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.dialog, null);
        listView= (ListView) layout.findViewById(R.id.lv_dialog);
        // Each title string fills the tv_text view of one item_pop row.
        ArrayAdapter<String> adapter=new ArrayAdapter<String>(getActivity(),R.layout.item_pop,R.id.tv_text,title);
        listView.setAdapter(adapter);
        //创建Popwindow的实例
        popupWindow=new PopupWindow(getActivity());
        // A background drawable is set so the outside-touch and focus settings below let a tap
        // outside the popup dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        //设置宽度
        popupWindow.setWidth(getActivity().getWindowManager().getDefaultDisplay().getWidth()*2/3);
        //设置高度
        popupWindow.setHeight(getActivity().getWindowManager().getDefaultDisplay().getHeight()/8);
        //设置外部可触摸
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);

        // The size above comes from the display with integer division: on a 1080 by 1920 screen
        // the popup is 720 wide (1080*2/3) and 240 high (1920/8).
        popupWindow.setContentView(layout);

        //设置popupWindow的显示位置，此处是在屏幕中央
        int bottom = view.getBottom();
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //每次点击之后，popupwindow会消失
                popupWindow.dismiss();
                popupWindow=null;
                // Position 0 only dismisses the popup; position 1 deletes the bean captured when
                // the popup opened and then reloads the list.
                if (position == 1 ){
                    //从数据库删除bgm数据
                    db.deleteBgm(getActivity(),bean);
                    dataInit();
                }
            }
        });
    }

}
