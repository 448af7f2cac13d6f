/*
 * Base activity that, on creation, saves the subclass's simple name as the shared log tag and
 * creates a brivevia folder at the root of external storage if nothing exists at that path. A
 * delayed check finds which of the eight permissions in sPermissions are not yet held and requests
 * them. The result handler logs success through onGranted, or shows a long toast naming each
 * permission still not held. A private dialog offers a single OK button that closes the activity.
 */
package com.brivevia.healthapplication.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.brivevia.devices.bt4.BleLog;
import com.brivevia.healthapplication.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Base activity that prepares a brivevia folder on external storage and handles the runtime
 * permission result for the permissions in sPermissions.
 */
public class BaseActivity_ZL extends AppCompatActivity {

    /**
     * Static, so it is shared by every subclass; each onCreate overwrites it, so it names the most
     * recently created activity.
     */
    protected static String TAG;
    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult; results that carry
     * any other code are ignored here.
     */
    private static final int PERMISSION_REQUESTCODE = 51;
    String[] sPermissions = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.MODIFY_AUDIO_SETTINGS,
            Manifest.permission.WAKE_LOCK
    };

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the activity.
     */
    Handler mHandler = new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = this.getClass().getSimpleName();
        // The path is the external storage root plus /brivevia/; mkdir creates only that last
        // folder, not any missing parent.
        File file = new File(Environment.getExternalStorageDirectory() + "/brivevia/");
        // An existing path is kept as it is.
        if (file.exists() || file.isDirectory()) {//如果是文件或者目录都保留
            BleLog.e(TAG, "//目录存在");
        } else {
            BleLog.e(TAG, "//不存在");
            file.mkdir();
        }
    }

    private void requestRunPermisssion() {
        // The check runs 500 ms after this call, on mHandler's thread, not during the call itself.
        mHandler.postDelayed(() -> {
            List mPermissionList = new ArrayList<String>();
            // Collects each permission in sPermissions that is not yet granted; for example, if
            // only RECORD_AUDIO is missing, the list holds that one entry and only it is
            // requested.
            for (String permissi : sPermissions) {
                if (ContextCompat.checkSelfPermission(this, permissi) != PackageManager.PERMISSION_GRANTED) {
                    mPermissionList.add(permissi);
                }
            }
            if (!mPermissionList.isEmpty()) {//有未授予的权限，发起请求
                // The array is sized exactly to the list, so toArray fills it in place.
                String[] strings = new String[mPermissionList.size()];
                ActivityCompat.requestPermissions(this, (String[]) mPermissionList.toArray(strings), PERMISSION_REQUESTCODE);
            } else {
                //请求的权限全部授权成功
                onGranted();
            }
        }, 500);
    }

    private void onGranted() {
        BleLog.e(TAG, "授权成功");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUESTCODE) {
            // An empty result array, which Android delivers when the request is interrupted, leads
            // to no action.
            if (grantResults.length > 0) {
                List deniedList = new ArrayList<String>();
                // permissions and grantResults are parallel arrays, so index i pairs each name
                // with its outcome.
                for (int i = 0; i < grantResults.length; i++) {
                    int grantResult1 = grantResults[i];
                    String permission = permissions[i];
                    if (grantResult1 != PackageManager.PERMISSION_GRANTED) {
                        deniedList.add(permission);
                    }
                }
                // onGranted runs only when every returned result is granted.
                if (deniedList.isEmpty()) {
                    onGranted();
                } else {
                    String s3 = getResources().getString(R.string.refused);
                    String s2 = getResources().getString(R.string.app);
                    // The label text is built from fresh checks of the current permission state,
                    // not from deniedList, appending one label for each permission still not held.
                    String s = "";
                    ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
                    int i2 = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);//位置
                    if (i2 != PackageManager.PERMISSION_GRANTED) {
                        s += getResources().getString(R.string.ACCESS_FINE_LOCATION);
                    }
                    int i3 = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (i3 != PackageManager.PERMISSION_GRANTED) {
                        s += getResources().getString(R.string.WRITE_EXTERNAL_STORAGE);
                    }
                    int i4 = ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS);
                    if (i4 != PackageManager.PERMISSION_GRANTED) {
                        s += getResources().getString(R.string.GET_ACCOUNTS);
                    }
                    int i5 = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
                    if (i5 != PackageManager.PERMISSION_GRANTED) {
                        s += getResources().getString(R.string.READ_CONTACTS);
                    }
                    int i6 = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
                    if (i6 != PackageManager.PERMISSION_GRANTED) {
                        s += getResources().getString(R.string.RECORD_AUDIO);
                    }
                    int i7 = ContextCompat.checkSelfPermission(this, Manifest.permission.MODIFY_AUDIO_SETTINGS);
                    if (i7 != PackageManager.PERMISSION_GRANTED) {
                        s += getResources().getString(R.string.MODIFY_AUDIO_SETTINGS);
                    }
                    int i8 = ContextCompat.checkSelfPermission(this, Manifest.permission.WAKE_LOCK);
                    if (i8 != PackageManager.PERMISSION_GRANTED) {
                        s += getResources().getString(R.string.WAKE_LOCK);
                    }
                    // The message is the refused text, then the joined labels, then the app text;
                    // for example, with only WAKE_LOCK missing it is refused + WAKE_LOCK label +
                    // app.
                    String message = s3 + s + s2;
                    // No toast appears when none of the rechecked permissions is missing.
                    if (!s.equals("")) {
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    private void showWaringDialog() {
        new AlertDialog.Builder(this)
                .setTitle(getResources().getText(R.string.caution))
                .setMessage(getResources().getText(R.string.properly))
                .setPositiveButton(getResources().getText(R.string.ok),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // This finishes the whole activity, not only the dialog.
                                finish();
                            }
                        }).show();
    }
}
