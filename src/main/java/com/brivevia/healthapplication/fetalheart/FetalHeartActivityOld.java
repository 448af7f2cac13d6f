/*
 * Runs the older fetal heart timing screen. The start button zeroes the clock and calls doRecord,
 * and the save button ends a take, then keeps or deletes the file at path. The menu offers back,
 * share and history. While isAlive holds, the Runnable loop in run posts messages to handler on
 * the main thread, and handler advances the tenths, seconds and minutes fields and shows them as
 * mm:ss. Permissions are checked 500 ms after creation, and refusing any of them closes the screen
 * through a dialog.
 */
package com.brivevia.healthapplication.fetalheart;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivevia.devices.bt4.BleLog;
import com.brivevia.devices.tx.FetalHeartDisplayManager;
import com.brivevia.healthapplication.R;
import com.brivevia.healthapplication.utils.Share;
import com.brivevia.project.fetalheart.tx.fetalheart.VoiceLineView;
import com.jaeger.library.StatusBarUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FetalHeartActivityOld extends AppCompatActivity implements Runnable {

    private static final String TAG = "FetalHeartActivity";
    private static final int PERMISSION_REQUESTCODE = 51;
    private VoiceLineView voiceLineView;//声音波形控件
    private ImageView start;
    private ImageView save;
    private TextView time;
    private File path;


    /**
     * Loop condition for run; doSave and onDestroy clear it so the timing loop exits at its next
     * check.
     */
    private boolean isAlive = false;

    Handler mHandler = new Handler();//为了请求权限 延迟500ms
    /**
     * Wall-clock millis at the start of a take; doSave compares it with the current time to reject
     * takes under 5000 ms.
     */
    private long startTime = 0;
    /**
     * Clock state advanced by setTime: time_Msec counts tenths of a second (0 to 9), time_sec
     * counts seconds (0 to 59) and time_min counts minutes with no upper bound.
     */
    private int time_min, time_sec, time_Msec;
    private String time_text;
    Thread thread;


    FetalHeartDisplayManager mFetalHeartDisplayManager;


    /**
     * Button images picked by changeImg: indices 0 and 1 are the start button's two looks, 2 and 3
     * are the save button's.
     */
    private int[] imgs = {
            R.drawable.fh_re_c,
            R.drawable.fh_re_d,
            R.drawable.fh_save_c,
            R.drawable.fh_save_d,
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fetalheart);
        // Only schedules the check; it runs 500 ms later on the main thread, after viewInit below
        // has finished.
        requestRunPermisssion();    //权限请求
        setUpActionBar();   //显示顶部栏目
        //状态栏 浸入 背景颜色
        StatusBarUtil.setColor(this, Color.parseColor("#d669ac"), 0);
        viewInit();
    }


    int fetalHeartDisplayText = 0;


    /**
     * 初始化控件
     */
    private void viewInit() {

        //获取到自定义的Voice View
        voiceLineView = (VoiceLineView) findViewById(R.id.fh_voicLine);

        start = (ImageView) findViewById(R.id.fh_start);
        // The clock is zeroed before doRecord so each take counts from 00:00.
        start.setOnClickListener(view -> {
            clearTime();
            doRecord();
        });


        save = (ImageView) findViewById(R.id.fh_save);
        // Save stays off until changeImg(0) puts the screen into its recording state.
        save.setEnabled(false);
        save.setOnClickListener(view -> {
            doSave();
        });



        time = (TextView) findViewById(R.id.fh_time);//计时器
    }

    private void doRecord() {


    }

    /**
     * 保存录音或者放弃并且删除
     */
    private void doSave() {
        // Clearing the flag first lets run leave its loop; the interrupt wakes it if it is inside
        // its 100 ms sleep.
        isAlive = false;
        thread.interrupt();
        thread = null;

        //根据标志位判断当前的状态进行相应的UI控制

        changeImg(1);

        // Example: a take stopped 3200 ms after startTime is under the 5000 ms limit, so its file
        // is deleted; one stopped at 5000 ms or later is kept.
        if (System.currentTimeMillis() - startTime < 5000) {
            Toast.makeText(this, "录制时间过短", Toast.LENGTH_SHORT).show();
            deleteFile(); //删除文件
        } else {
            Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
        }
        start.setEnabled(true);
    }

    /**
     * Returns true only when path names an existing regular file and the delete succeeds; a
     * directory or a missing file gives false.
     */
    private boolean deleteFile() {
        if (path.isFile() && path.exists()) {
            return path.delete();
        }
        return false;
    }

    private void changeImg(int i) {
        // 0 is the recording state (start off, save on); any other value is the idle state, which
        // is the reverse.
        if (i == 0) {
            start.setEnabled(false);
            save.setEnabled(true);
            start.setImageResource(imgs[0]);
            save.setImageResource(imgs[3]);
        } else {
            start.setEnabled(true);
            save.setEnabled(false);
            start.setImageResource(imgs[1]);
            save.setImageResource(imgs[2]);
        }
    }

    /**
     * 设置actionbar
     */
    private void setUpActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_back_fh));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.share_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.share:
                new Share().share(FetalHeartActivityOld.this, "health/screenshots");
                break;
            case R.id.history:
                // An active take is ended and judged by doSave before the history screen opens.
                if (isAlive) {
                    doSave();
                }
                Intent intent = new Intent(FetalHeartActivityOld.this, FetalHeartHisActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.history_layout_in, R.anim.history_layout_out);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void run() {
        // Each pass posts 0, sleeps 100 ms, then posts 1, so setTime runs about ten times a
        // second; an interrupt skips that pass's message 1 and the loop checks isAlive again.
        while (isAlive) {
            handler.sendEmptyMessage(0);
            try {
                Thread.sleep(100);
                handler.sendEmptyMessage(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    break;
                case 1:
                    setTime();
                    break;
            }
        }
    };

    //时间轴
    private void setTime() {
        // The label changes only when the tenths roll over, so it updates once per second.
        // Example: at 01:59 with time_Msec 9, this step brings the tenths to 10, which resets
        // them; seconds reach 60 and roll to 0, minutes become 2 and the text reads 02:00.
        time_Msec++;
        if (time_Msec == 10) {
            time_Msec = 0;
            time_sec++;
            if (time_sec == 60) {
                time_sec = 0;
                time_min++;
            }
            // Minutes and seconds under ten get a leading zero, so 3 min 7 s shows 03:07 and 12
            // min 45 s shows 12:45.
            if (time_min < 10) {
                if (time_sec < 10) {
                    time_text = "0" + time_min + ":0" + time_sec;
                } else {
                    time_text = "0" + time_min + ":" + time_sec;
                }
            } else {
                if (time_sec < 10) {
                    time_text = "" + time_min + ":0" + time_sec;
                } else {
                    time_text = time_min + ":" + time_sec;
                }
            }
            time.setText(time_text);
        }
    }

    //权限请求
    String[] sPermissions;

    {
        // Instance initializer: it fills the array before the constructor body runs, so the array
        // is ready when onCreate schedules the permission check.
        sPermissions = new String[]{
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.GET_ACCOUNTS,
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.MODIFY_AUDIO_SETTINGS,
                Manifest.permission.WAKE_LOCK,
        };
    }

    private void requestRunPermisssion() {
        // Posted on mHandler, which was created with the activity on the main thread, so the check
        // and the request run on the UI thread.
        mHandler.postDelayed(() -> {
            List<String> mPermissionList = new ArrayList<>();
            for (String permission : sPermissions) {
                if (ContextCompat.checkSelfPermission(FetalHeartActivityOld.this, permission) != PackageManager.PERMISSION_GRANTED) {
                    mPermissionList.add(permission);
                }
            }
            // Only permissions not yet granted are requested, all together under code 51; if none
            // are missing, onGranted runs at once.
            if (!mPermissionList.isEmpty()) {//存在未授予的权限，发起请求
                String[] permissions = mPermissionList.toArray(new String[mPermissionList.size()]);//将List转为数组
                ActivityCompat.requestPermissions(FetalHeartActivityOld.this, permissions, PERMISSION_REQUESTCODE);
            } else {//授予权限，如果任何处理就放这里
                onGranted();
            }
        }, 500);
    }

    private void onGranted() {
        BleLog.e(TAG, "授权成功");
    }

    /**
     * 请求权限后回调的方法
     *
     * @param requestCode  是我们自己定义的权限请求码
     * @param permissions  是我们请求的权限名称数组
     * @param grantResults 是我们在弹出页面后是否允许权限的标识数组，数组的长度对应的是权限
     *                     名称数组的长度，数组的数据0表示允许权限，-1表示我们点击了禁止权限
     */

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Other request codes are ignored, and so is an empty result, which Android returns when
        // the request is interrupted; permissions and grantResults line up by index.
        if (requestCode == PERMISSION_REQUESTCODE && grantResults.length > 0) {
            List<String> mPermissionList = new ArrayList<>();
            for (int i = 0; i < grantResults.length; i++) {//为权限的标志，PERMISSION_GRANTED为授予，这里只检查没有授予的
                int grantResults_i = grantResults[i];
                String permissions_i = permissions[i];
                if (grantResults_i != PackageManager.PERMISSION_GRANTED) {
                    mPermissionList.add(permissions_i);//把没有通过的权限放进集合
                }
            }

            if (mPermissionList.isEmpty()) {//未授予的权限为空，表示都授予了
                onGranted();
            } else {
                showWaringDialog(); //授权失败 手动点击弹出对话框 详细说明
            }
        }
    }

    /**
     * Pressing OK closes the activity, so the screen cannot be used after any permission is
     * refused.
     */
    private void showWaringDialog() { //授权失败 手动点击弹出对话框 详细说明
        new AlertDialog.Builder(FetalHeartActivityOld.this)
                .setTitle(getResources().getText(R.string.caution))
                .setMessage(getResources().getText(R.string.properly))
                .setPositiveButton(getResources().getText(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }
                )
                .show();
    }

    /**
     * 重置time
     */
    private void clearTime() {
        time_min = time_sec = time_Msec = 0;
        time_text = "00:00";
        time.setText(time_text);
    }


    @Override
    protected void onDestroy() {
        // Stops the timing loop so it no longer posts to handler once the screen is gone.
        isAlive = false;
        super.onDestroy();
        if (null != mFetalHeartDisplayManager) {
        }
    }
}
