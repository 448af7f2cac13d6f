/*
 * Lists saved fetal heart records and shares a record's mp3 file when its row is tapped. onCreate
 * loads the record list through SharedPreferencesUtils, and init hands that list to
 * FetalHeartHisAdapter, which draws the rows. shareFile is static, works with any Context and
 * offers the file to other apps through the system chooser.
 */
package com.brivevia.healthapplication.fetalheart;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import com.brivevia.devices.bt4.BleLog;
import com.brivevia.healthapplication.R;
import com.brivevia.healthapplication.utils.SharedPreferencesUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FetalHeartHisActivity extends AppCompatActivity {

    private ListView lv;
    List<FetalHeartObject> fhrDataList;
    private static final String TAG = "FetalHeartHisActivity";
    private List<String> filenames;
    private FetalHeartHisAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fetalheart_his);
        setUpActionBar();
        lv = (ListView) findViewById(R.id.fhh_lv);

        // Installs a VM policy built from a fresh builder, which replaces any VM policy set
        // earlier for the process.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
        SharedPreferencesUtils spu = new SharedPreferencesUtils(this);
        fhrDataList = spu.getFhrDataList();
        init();
    }

    /**
     * Builds the screen from the fhrDataList loaded in onCreate; mp3 names in the storage folder
     * are gathered into filenames, and a missing or empty folder counts as no files.
     */
    private void init() {
        //获取sd卡下的存储路径
        File file = new File(FetalHeartHisAdapter.path);

        //获取路径下以mp3结尾的文件
        File[] files = file.listFiles(new FileNameSelector("mp3"));

        //如果没有探查到mp3文件则使用空数组
        if (files == null || files.length <= 0) {
            // With no mp3 file in the folder, the stored records are still listed.
            files = new File[0];
        }

        //将文件的名字存储
        filenames = new ArrayList<>();

        BleLog.e(TAG, file.getPath());
        for (File f : files) {
            filenames.add(f.getName());
        }
        // No adapter is set when no record list is stored, so the list stays empty.
        if (fhrDataList != null) {
            adapter = new FetalHeartHisAdapter(this, fhrDataList);
            lv.setAdapter(adapter);
        }

        //选中item事件
        lv.setOnItemClickListener((adapterView, view, i, l) -> {
            // Position i indexes fhrDataList directly; any failure here, such as a record without
            // an mp3 path, is logged instead of ending the app.
            try {
                BleLog.e(TAG, "init: " + fhrDataList.get(i).mp3_path.getPath());

                shareFile(this, fhrDataList.get(i).mp3_path.getPath());
            } catch (Exception e) {
                e.printStackTrace();
                BleLog.e(TAG, "init: " + e.toString());
            }
        });
    }

    /**
     * 分享文件
     *
     * @param context
     * @param filepath
     */
    public static void shareFile(Context context, String filepath) {
        File file = new File(filepath);
        if (file.exists()) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            // From API 24 on, the file is exposed as a content URI from the app's FileProvider
            // with a read grant; older versions pass a plain file URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //如果SDK版本>=24，即：Build.VERSION.SDK_INT >= 24，使用FileProvider获取文件Uri
                Uri fileUri = FileProvider.getUriForFile(context, "com.brivevia.healthapplication.fileprovider", file);
                intent.putExtra(Intent.EXTRA_STREAM, fileUri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            }

            intent.setType("*/*");//此处可发送多种文件
            // setFlags replaces all flags, including the read grant added above, which is why the
            // grant is added again on the next line; NEW_TASK lets a non-Activity context start
            // the chooser.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(Intent.createChooser(intent, "分享文件"));
        } else {
            // When the file is missing, only a short notice is shown and nothing is shared.
            Toast.makeText(context, "分享文件不存在", Toast.LENGTH_SHORT).show();
        }

    }


    private void setUpActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#E06A84")));
            actionBar.setTitle(getString(R.string.fetal_heart_Record));
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
