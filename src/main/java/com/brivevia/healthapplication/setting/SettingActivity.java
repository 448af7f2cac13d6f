/*
 * Settings screen with a two-row list and a version label. onCreate runs viewInit, which finds the
 * views and attaches the row click handler, and then dataInit, which fills the list. It then
 * writes the installed version name into the label. Row positions are shared between dataInit and
 * the click switch: row 0 opens an external web page in a browser, and row 1 opens
 * InstructionActivity. The up arrow in the action bar closes the screen.
 */
package com.brivevia.healthapplication.setting;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivevia.healthapplication.R;
import com.brivevia.healthapplication.adapter.SettingAdapter;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.materialdialog.MaterialDialog;

/**
 * 设置
 */
public class SettingActivity extends AppCompatActivity {
    private static final String TAG = "SettingActivity";
    private ImageView img;
    private TextView version;
    private ListView lv;
    private SettingAdapter adapter;
    /**
     * Set as a side effect of getVersion to the package's versionCode, and stays 0 if the lookup
     * throws.
     */
    int version1;

    MaterialDialog mMaterialDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        ActionBar actionBar=getSupportActionBar();
        if (actionBar!=null){
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // viewInit must run first because it assigns lv, which dataInit uses, and version, which
        // the next lines use.
        viewInit();
        dataInit();
        // If getVersion returns null, string concatenation turns it into the text "vnull".
        version.setText("v"+getVersion());
    }
    private void viewInit(){
        version= (TextView) findViewById(R.id.setting_tv_version);
        img= (ImageView) findViewById(R.id.setting_iv);
        lv= (ListView) findViewById(R.id.setting_lv);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cases follow the order of the list built in dataInit, so adding or
                // reordering rows there also needs this switch changed.
                switch (position){
                    case 0:
                        Intent intent=new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("http://www.vendor.example/cn/index.php?ac=article&at=list&tid=121"));
                        startActivity(intent);
                        break;
                    case 1:
                        startActivity(new Intent(SettingActivity.this,InstructionActivity.class));
                        break;
                }
            }
        });
    }
    private void queryUpdate() {
        Uri uri = Uri.parse("http://d.alphaqr.com/9u54");
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
    private void dataInit() {
        List<String> list=new ArrayList<String>();
        // Explicit indices fix the row order that the click switch in viewInit relies on: about-us
        // at 0, disclaimer at 1.
        list.add(0, getResources().getString(R.string.astting_activity_aboutus));
        list.add(1,getResources().getString(R.string.astting_activity_mianze));
        adapter=new SettingAdapter(this,list);
        lv.setAdapter(adapter);
    }
    /**
     * 获取版本号
     *
     * @return 当前应用的版本号
     */
    public String getVersion() {
        // Stays null when the package lookup throws, because the catch only prints the stack
        // trace.
        String versionName=null;
        try {
            PackageInfo info = this.getPackageManager().getPackageInfo(
                    this.getPackageName(), 0);
            versionName= info.versionName;
            version1= info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                // The activity is finished here, and the item is still passed to the superclass.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
