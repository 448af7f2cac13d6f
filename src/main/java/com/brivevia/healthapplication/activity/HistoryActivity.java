/*
 * Shows four history fragments in a ViewPager kept in step with a TabHost, opening on the page
 * given by the "index" intent extra and setting the action-bar title to match each page. Tab
 * clicks move the pager and page changes move the tab, so the two listeners together keep tab,
 * page and title aligned. A connectivity receiver, registered in onCreate and unregistered in
 * onDestroy, shows the his_internet banner while no network is active and hides it otherwise. The
 * options menu opens AboutActivity with the page last selected, and reflection on the menu lets
 * its items show icons.
 */
package com.brivevia.healthapplication.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.brivevia.devices.bt4.BleLog;
import com.brivevia.healthapplication.R;
import com.brivevia.healthapplication.bean.BloodOxBean;
import com.brivevia.healthapplication.bean.BpmBean;
import com.brivevia.healthapplication.db.DBOpera;
import com.brivevia.healthapplication.fragment.BOWihthChartHisFragment;
import com.brivevia.healthapplication.fragment.BgmHisFragment;
import com.brivevia.healthapplication.fragment.BpmWithChartHisFragment;
import com.brivevia.healthapplication.fragment.HeartAllHistoryFragment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import me.drakeet.materialdialog.MaterialDialog;

public class HistoryActivity extends BaseActivity {

    TabHost tabHost;
    ViewPager his_viewpager;
    List<Fragment> fragments;
    ActionBar actionBar;
    /**
     * Starting page read from the launching intent; 0 when the extra is absent.
     */
    private int index;
    /**
     * Position last reported by the pager's page-selected callback, starting at 0; it is what the
     * About menu item passes on.
     */
    private int whichpage;
    /**
     * Banner shown only while the receiver finds no active network.
     */
    private LinearLayout his_internet;
    /**
     * Runs on each connectivity change, and it writes to his_internet, so the view must already be
     * looked up when the first broadcast arrives.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BleLog.e("zbf", "intent:" + intent);
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo activeInfo = cm.getActiveNetworkInfo();
            BleLog.e("zbf", "mobileInfo:" + mobileInfo + "\nwifiInfo:" + wifiInfo + "\nactiveInfo:" + activeInfo);
            // Only the active network decides the banner: a null active info means nothing is
            // connected, so his_internet is shown. The mobile and Wi-Fi infos are only logged and
            // never change the outcome.
            if (activeInfo == null) {
                his_internet.setVisibility(View.VISIBLE);
            } else {
                his_internet.setVisibility(View.GONE);
                selectDataVersion();
            }
        }
    };
    Handler mHandler = new Handler();
    private MaterialDialog mMaterialDialog;
    private TextView load_text;
    private MaterialDialog loadingDialog;
    private List<BloodOxBean> list_bo = new ArrayList<>();
    private List<BpmBean> list_bpm = new ArrayList<>();
    private DBOpera db = new DBOpera();
    private String userInfo_objectID;
    private int boVersion_temp;
    private int bpmVersion_temp;
    private int localBPMVersionCode;
    private int localBOVersionCode;
    private int onLineBPMVersionCode;
    private int onLineBOVersionCode;
    private boolean dialogShow = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history_layout);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        // viewInit must come first, because it looks up his_internet, which the receiver writes
        // to, and builds the tabs, fragments and adapter.
        viewInit();
        receiverInit();
    }


    private void checkNeedToUpGrade() {

        if((onLineBOVersionCode>localBOVersionCode) ||(onLineBPMVersionCode>localBPMVersionCode)){
            if(onLineBOVersionCode!=0||onLineBPMVersionCode!=0){
                String string = getResources().getString(R.string.tv_all_history_content_syn);
                String string1 = getResources().getString(R.string.dialog_tv_hint);
                String string2 = getResources().getString(R.string.tv_all_history_btn_sync);
                String string3 = getResources().getString(R.string.cancle);
                showMDialog(string1,string,string2,string3,1);
            }
        }else{
            checkNeedUpdate();
        }
    }

    private void checkNeedUpdate() {
        list_bo = db.queryBloodOx(this, 8, 0, 0, 0, 0);
        list_bpm =db.queryBpm(this,8,0,0,0,0);
        int x = list_bo.size();
        int y = list_bpm.size();
        if (x > 0 || y > 0) {
            String string = getResources().getString(R.string.tv_all_history_content_upload);
            String string1 = getResources().getString(R.string.dialog_tv_hint);
            String string2 = getResources().getString(R.string.tv_all_history_btn_upload);
            String string3 = getResources().getString(R.string.cancle);
            showMDialog(string1,string,string2,string3,2);
        }
    }

    private void loadingDialogInit() {
        dialogShow = true;
        loadingDialog = new MaterialDialog(this);
        View inflate = LayoutInflater.from(this).inflate(R.layout.item_dialog_loading, null);
        load_text = inflate.findViewById(R.id.item_dialog_loadtext);
        loadingDialog.setView(inflate)
                .setNegativeButton(getResources().getString(R.string.cancle), view -> {
                    loadingDialog.dismiss();
                    dialogShow = false;
                }).show();
    }

    private void showMDialog(String title, String content, String leftBtn, String rightBtn, int type) {
        mMaterialDialog = new MaterialDialog(this)
                .setTitle(title)
                .setMessage(content)
                .setPositiveButton(leftBtn, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (1==type) {
                            upGradeLocalData();
                        }else if(2==type){
                            upLoad();
                        }
                        mMaterialDialog.dismiss();
                    }
                })
                .setNegativeButton(rightBtn, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mMaterialDialog.dismiss();
                    }
                });
        mMaterialDialog.show();

    }
    private void upGradeLocalData() {
        if(!dialogShow){
            loadingDialogInit();
        }
        if(onLineBOVersionCode!=0){
            doGradeData(0);
        }
        if(onLineBPMVersionCode!=0){
            doGradeData(1);
        }

    }
    private void upLoad() {
        if(!dialogShow){
            loadingDialogInit();
        }
        if(list_bo.size()>0){
            doUpLoad(0);
        }
        if(list_bpm.size()>0){
            doUpLoad(1);
        }
    }
    private void doUpLoad(int type) {
    }

    private void upLoadBPM() {
    }
    private void upLoadBO() {
    }

    private void doGradeData(int type) {
        if(0==type){
            if(0==localBOVersionCode){
                boVersion_temp = 1;
            }else {
                boVersion_temp = localBOVersionCode+1;
            }
            gradeBO();
            return;
        }
        if(1==type){
            if(0==localBPMVersionCode){
                bpmVersion_temp = 1;
            }else {
                bpmVersion_temp = localBPMVersionCode+1;
            }
            gradeBPM();
            return;
        }
    }
    private void gradeBO() {
    }

    private void gradeBPM() {
    }
    private void selectDataVersion() {
    }

    private void disMissLoad() throws NullPointerException{
        if(localBOVersionCode==onLineBOVersionCode&&localBPMVersionCode==onLineBPMVersionCode){
            loadingDialog.dismiss();
            dialogShow = false;
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            his_viewpager.setAdapter(new HistoryAdapter(supportFragmentManager));
        }
        checkNeedUpdate();
    }

    private void afterLoadDisDiaLog() {
        if(list_bo.size()==0&&list_bpm.size()==0) {
            loadingDialog.dismiss();
            dialogShow = false;
        }
    }

    private void receiverInit() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(myReceiver, intentFilter);
    }


    private void viewInit() {
        his_internet = findViewById(R.id.his_internet);
        // Values outside 0 to 3 match no case below, so the title stays unset, while the
        // setCurrentItem call at the end is clamped by ViewPager to the nearest page.
        index = getIntent().getIntExtra("index", 0);
        switch (index) {
            case 0:
                actionBar.setTitle(getResources().getString(R.string.his_activity_title_spo2));
                break;
            case 1:
                actionBar.setTitle(getResources().getString(R.string.his_activity_title_bpm));
                break;
            case 2:
                actionBar.setTitle(getResources().getString(R.string.his_activity_title_heart));
                break;
            case 3:
                actionBar.setTitle(getResources().getString(R.string.his_activity_title_bgm));
                break;
        }

        tabHost = (TabHost) findViewById(R.id.tabHost);
        his_viewpager = findViewById(R.id.his_viewpager);
        // Tabs are added before the pager can select one, and initFragments must precede
        // setAdapter, because getCount reads the fragments list, which is null until then.
        initTabs();
        initFragments();
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        his_viewpager.setAdapter(new HistoryAdapter(supportFragmentManager));

        // Tab ids map to pager positions, tab1 to 0 through tab4 to 3. These strings must match
        // the ids given in initTabs, or a tab click moves nothing.
        tabHost.setOnTabChangedListener(tabId -> {
            switch (tabId) {
                case "tab1":
                    his_viewpager.setCurrentItem(0);
                    break;
                case "tab2":
                    his_viewpager.setCurrentItem(1);
                    break;
                case "tab3":
                    his_viewpager.setCurrentItem(2);
                    break;
                case "tab4":
                    his_viewpager.setCurrentItem(3);
                    break;
            }
        });

        // Mirrors the tab listener in the other direction and also sets the title. The two
        // listeners do not keep calling each other, because TabHost ignores setCurrentTab for the
        // tab already shown and ViewPager reports no page that is already current.
        his_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                whichpage = i;
                switch (i) {
                    case 0:
                        tabHost.setCurrentTab(0);
                        actionBar.setTitle(getResources().getString(R.string.his_activity_title_spo2));
                        break;
                    case 1:
                        tabHost.setCurrentTab(1);
                        actionBar.setTitle(getResources().getString(R.string.his_activity_title_bpm));
                        break;
                    case 2:
                        tabHost.setCurrentTab(2);
                        actionBar.setTitle(getResources().getString(R.string.his_activity_title_heart));
                        break;
                    case 3:
                        tabHost.setCurrentTab(3);
                        actionBar.setTitle(getResources().getString(R.string.his_activity_title_bgm));
                        break;
                }
            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // For example, index 2 moves to the third page, and onPageSelected then selects tab 2,
        // sets the heart title and records whichpage as 2. With index 0 the pager is already
        // there, so no callback fires and the title set above stays.
        his_viewpager.setCurrentItem(index);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Called before inflation so the flag is already set on the menu that then receives the
        // items.
        setIconEnable(menu, true);
        getMenuInflater().inflate(R.menu.history_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_his_about:
                Intent intent = new Intent(HistoryActivity.this, AboutActivity.class);
                // Sends the current page under "His_pagenumber"; it is still 0 if the user never
                // changed page and the activity opened on page 0.
                intent.putExtra("His_pagenumber", whichpage);
                startActivity(intent);
                break;

            case android.R.id.home:
                // The up arrow enabled in onCreate arrives here and behaves like the back button.
                onBackPressed();
                break;
        }
        // The superclass is still called for handled items, and its result is what gets returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Works through reflection on the menu's own MenuBuilder class. Any failure is caught and
     * printed so menu creation still goes ahead.
     */
    private void setIconEnable(Menu menu, boolean enable) {
        try {

            Class<?> clazz = menu.getClass();
            // getDeclaredMethod searches only the menu's runtime class, not its superclasses. A
            // menu of another class throws NoSuchMethodException, which the catch below absorbs.
            Method m = clazz.getDeclaredMethod("setOptionalIconsVisible", boolean.class);
            m.setAccessible(true);
            m.invoke(menu, enable);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setSupportActionBar(@Nullable Toolbar toolbar) {
        // The up arrow is enabled again because the action bar is replaced by the one for the new
        // toolbar, which would otherwise lack it.
        getDelegate().setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Serves the prebuilt list, so the page count is fragments.size(), four here.
     */
    class HistoryAdapter extends FragmentPagerAdapter {

        public HistoryAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // Hands out the instance built in initFragments. FragmentPagerAdapter asks for it only
            // when the FragmentManager holds no fragment for that position yet.
            return fragments.get(i);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    /**
     * The order must match tab1–tab4 and title cases 0–3, because position i is tab i.
     */
    private void initFragments() {
        // Built once per viewInit; HistoryAdapter returns these same instances instead of creating
        // new ones.
        fragments = new ArrayList<Fragment>();
        fragments.add(new BOWihthChartHisFragment());
        fragments.add(new BpmWithChartHisFragment());
        fragments.add(new HeartAllHistoryFragment());
        fragments.add(new BgmHisFragment());
    }

    private void initTabs() {
        // setup() has to run before addTab when the TabHost is found by id rather than through a
        // TabActivity.
        tabHost.setup();
        // Each tab uses the shared android.R.id.tabcontent as content, so a tab acts only as a
        // label and selector, and the pager shows the fragment.
        tabHost.addTab(tabHost.newTabSpec("tab1")
                .setIndicator(getResources().getString(R.string.his_activity_bottom_spo2))
                .setContent(android.R.id.tabcontent));
        tabHost.addTab(tabHost.newTabSpec("tab2")
                .setIndicator(getResources().getString(R.string.his_activity_bottom_bpm))
                .setContent(android.R.id.tabcontent));
        tabHost.addTab(tabHost.newTabSpec("tab3")
                .setIndicator(getResources().getString(R.string.his_activity_bottom_heart))
                .setContent(android.R.id.tabcontent));
        tabHost.addTab(tabHost.newTabSpec("tab4")
                .setIndicator(getResources().getString(R.string.his_activity_bottom_bgm))
                .setContent(android.R.id.tabcontent));
    }

    @Override
    protected void onDestroy() {
        // Pairs with the single registerReceiver call in receiverInit. It runs before
        // super.onDestroy, so no broadcast reaches the receiver once the views are being torn
        // down.
        if (myReceiver != null) {
            unregisterReceiver(myReceiver);
        }
        super.onDestroy();
    }
}
