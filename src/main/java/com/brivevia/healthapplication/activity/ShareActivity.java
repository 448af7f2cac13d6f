/*
 * Shows a share sheet pinned to the bottom of the screen, listing in one horizontal row the apps
 * that Share.getShareApps returns. Tapping an app sends the image file named by the "imgpath"
 * extra with ACTION_SEND straight to that app's component. The cancel button, touches not taken by
 * a child view, and a successful send all go through manageCounterMinus, which closes the sheet
 * only while the static opensharedCounter is above zero.
 */
package com.brivevia.healthapplication.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.brivevia.healthapplication.R;
import com.brivevia.healthapplication.adapter.ShareAppsAdapter;
import com.brivevia.healthapplication.bean.AppInfo;
import com.brivevia.healthapplication.utils.Share;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**************************************************************
 *  Comments  :第三方分享
 *
 *************************************************************/

public class ShareActivity extends Activity {
    LinearLayout share_app_layout, btn_share_cancel;
    GridView share_grid;
    /**
     * Static and public; this class only decrements it, so the sheet can close itself only after
     * other code has raised it above zero.
     */
    public static int opensharedCounter = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_layout);
        share_app_layout = (LinearLayout) findViewById(R.id.share_app_layout);
        share_grid = (GridView) findViewById(R.id.share_grid);
        btn_share_cancel = (LinearLayout) findViewById(R.id.btn_share_cancle);
        // Full width and bottom gravity make the window sit as a strip along the bottom edge.
        WindowManager.LayoutParams wl = this.getWindow().getAttributes();
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.gravity = Gravity.BOTTOM;
        this.getWindow().setAttributes(wl);
        List<AppInfo> appList = getShareAppList(ShareActivity.this);
        setGridView(appList);
        initShareWinByLayout(appList);
        // Tapping the app area itself only shows a hint toast and does not close the sheet.
        share_app_layout.setOnClickListener(view -> {
            Toast.makeText(ShareActivity.this, getResources().getString(R.string.share_activity_touch), Toast.LENGTH_SHORT).show();
        });

        btn_share_cancel.setOnClickListener(
                (v) -> {
                    manageCounterMinus();
                });

    }

    /**
     * Touches that no child view consumes are treated as a dismiss request and reported as
     * handled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
//自已的事件处理
        manageCounterMinus();
        return true;
    }

    /**
     * Turns each ResolveInfo into an AppInfo holding the package, activity class, label and icon,
     * keeping the order Share.getShareApps returned.
     */
    protected List<AppInfo> getShareAppList(Context context) {
        List<AppInfo> appList = new ArrayList<AppInfo>(); //用来存储获取的应用信息数据
        PackageManager pManager = getPackageManager();

        List<ResolveInfo> list = Share.getShareApps(context);
        // Returns an empty list when Share.getShareApps gives null.
        if (list == null) {
            return appList;
        }
        for (ResolveInfo infos : list) {
            AppInfo shareApp = new AppInfo();
            shareApp.setAppPkgName(infos.activityInfo.packageName);
            shareApp.setAppLauncherClassName(infos.activityInfo.name);
            shareApp.setAppName(infos.loadLabel(pManager).toString());
            shareApp.setAppIcon(infos.loadIcon(pManager));
            appList.add(shareApp);
        }
        return appList;
    }

    /**********************************at this method you can set param to share_grid************************************
     * at this method you can set param to share_grid
     */
    public void setGridView(List<AppInfo> appList) {
        findViewById(R.id.share_app_scrollView).setHorizontalScrollBarEnabled(false); //set Horizontal scroll bar hidden
        LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(
                appList.size() * 200, LinearLayout.LayoutParams.WRAP_CONTENT); //set whole width
        share_grid.setLayoutParams(layoutparams);
        share_grid.setNumColumns(appList.size());  //set item count
        ShareAppsAdapter adapter = new ShareAppsAdapter(this, appList);
        share_grid.setAdapter(adapter);
    }


    /************************************
     * 使用自定义页面实现分享方法
     * share and initial share activity theme
     * ************************************
     */
    private void initShareWinByLayout(List<AppInfo> appList) {
        // Without the extra no item listener is attached, so tapping an app does nothing.
        String imagePath = getIntent().getStringExtra("imgpath");
        if (imagePath == null) {
            return;
        }
        File file = new File(imagePath);//此处为本地的一个图片
        share_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                try {
                    AppInfo appInfo = appList.get(position);

                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    // An explicit component sends the intent to the chosen app only, not to a
                    // chooser.
                    shareIntent.setComponent(
                            new ComponentName(appInfo.getAppPkgName(), appInfo.getAppLauncherClassName()));
                    shareIntent.setType("image/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                    ShareActivity.this.startActivity(shareIntent);
                    // Runs only after startActivity returns normally; any exception is printed and
                    // the sheet stays open.
                    manageCounterMinus();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Example: with a counter of 1 it drops to 0 and the sheet finishes; with 0 nothing happens
     * and the sheet stays open.
     */
    private void manageCounterMinus() {
        if (opensharedCounter > 0) {
            opensharedCounter--;
            finish();
        }
    }


}
