/*
 * Common parent activity that registers each instance with ActivityManager while it lives. Half a
 * second after creation it asks for whichever of its fixed permissions are not yet granted.
 * Results come back to onRequestPermissionsResult under request code 51. If every requested
 * permission is granted it only logs; if any is refused, a warning dialog closes the activity when
 * confirmed.
 */
package com.brivevia.healthapplication.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.brivevia.devices.bt4.BleLog;
import com.brivevia.healthapplication.ActivityManager;
import com.brivevia.healthapplication.R;

import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends AppCompatActivity {
    /**
     * Static, so every subclass shares one value: each onCreate overwrites it with its own simple
     * class name, and it holds the name of the most recently created activity.
     */
    protected static String TAG;
    private static final int PERMISSION_REQUESTCODE = 51;

    /**
     * Created with the activity on the main thread, so posted work runs there.
     */
    Handler mHandler = new Handler();
    String[] sPermissions=new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.MODIFY_AUDIO_SETTINGS,
            Manifest.permission.WAKE_LOCK
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = this.getClass().getSimpleName();
        // Paired with removeActivity in onDestroy so the manager holds only live activities.
        ActivityManager.getInstance().addActivity(this);
        requestRunPermisssion();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityManager.getInstance().removeActivity(this);
    }


    private void requestRunPermisssion() {
        mHandler.postDelayed(() -> {
            // Only permissions not yet granted are requested; if all are already held, no system
            // dialog appears and onGranted runs directly.
            List<String> permissionLists = new ArrayList<>();
            for (String mPermission : sPermissions) {
                int mResult = ContextCompat.checkSelfPermission(this, mPermission);
                if (mResult != PackageManager.PERMISSION_GRANTED) {
                    permissionLists.add(mPermission);
                }
            }

            if (!permissionLists.isEmpty()) {
                ActivityCompat.requestPermissions(this, permissionLists.toArray(new String[permissionLists.size()]),
                        PERMISSION_REQUESTCODE);
            } else {
                onGranted();
            }
        }, 500);
    }

    private void onGranted() {
        BleLog.e(TAG,"授权成功");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Other request codes are ignored, and so are empty results, which the system returns when
        // the request is interrupted.
        if (requestCode == PERMISSION_REQUESTCODE && grantResults.length>0) {
            List<String> permissionLists = new ArrayList<>();
            // permissions and grantResults are parallel arrays, so index a pairs each name with
            // its result.
            for(int a = 0; a<grantResults.length; a++ )
            {
                int result = grantResults[a];
                String permission = permissions[a];
                if (result != PackageManager.PERMISSION_GRANTED) {
                    permissionLists.add(permission);
                }
            }

            if(permissionLists.isEmpty())
            {
                onGranted();
            }else
            {
                // One denial among several grants is enough to show the dialog.
                showWaringDialog();
            }
        }
    }

    private void showWaringDialog() {
        new AlertDialog.Builder(this)
                .setTitle(getResources().getText(R.string.caution))
                .setMessage(getResources().getText(R.string.properly))
                .setPositiveButton(getResources().getText(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).show();
    }
}
