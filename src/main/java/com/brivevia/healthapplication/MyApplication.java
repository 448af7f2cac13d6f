/*
 * Sets up process-wide state when the app starts. It stores itself for getInstance, creates and
 * registers the WeChat API object and the Tencent object from the static app ids, and records
 * whether the device locale is mainland Chinese. It also loads the values file, resets the Bo and
 * Bpm lists and makes a brivevia folder on external storage. Everything it sets is held in public
 * static fields, so other code should read them only after onCreate has run.
 */
package com.brivevia.healthapplication;

import android.content.Context;
import android.os.Environment;
import android.support.multidex.MultiDexApplication;

import com.brivevia.devices.bt4.BleLog;
import com.brivevia.healthapplication.utils.SharedPreferencesUtils;
import com.brivevia.healthapplication.utils.ValuesJsonUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class MyApplication extends MultiDexApplication {
    private static MyApplication sMyApplication;
    private static final String TAG ="MyApplication";
    @Override
    public void onCreate() {
        BleLog.e(TAG,"进入程序开始时的总入口");
        super.onCreate();
        BleLog.isPrint = true;
        // Assigned after super.onCreate; getInstance returns null until this line runs.
        sMyApplication = this;
        iwxapi = WXAPIFactory.createWXAPI(this, wechat_id, true);
        iwxapi.registerApp(wechat_id);
        mTencent = Tencent.createInstance(qq_id, this);

       // isZH starts as true, so anything reading it before this point sees Chinese.
       isZH = isZh(this);
        BleLog.e(TAG,"当前系统语言：" + isZH);

        //加载配置文件
        ValuesJsonUtil.loadValuesFile(this);

        SharedPreferencesUtils sp = new SharedPreferencesUtils(this);
        // Runs on every process start with new empty lists for the Bo and Bpm keys.
        sp.setDataList(SharedPreferencesUtils.Bo, new ArrayList<>());
        sp.setBpmBeanList(SharedPreferencesUtils.Bpm, new ArrayList<>());

        //在SD卡下创建一个healforce文件夹。
        File file1 = new File(Environment.getExternalStorageDirectory() + "/brivevia/");
        if (!file1.exists() && !file1.isDirectory()) {
            System.out.println("//不存在");
            file1.mkdir();
        } else {
            System.out.println("//目录存在");
        }




    }




    //获取运行环境语言
    public boolean isZh(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        String country = locale.getCountry();
        // Only mainland Chinese counts: zh with CN gives true, zh with TW or HK gives false, and
        // en with US fails the language test.
        boolean isChina = language.endsWith("zh") && !country.endsWith("HK") && !country.endsWith("TW");
        return isChina;
    }


    public static MyApplication getInstance() {
        return sMyApplication;
    }

    public static String qq_id = "YOUR_QQ_APP_ID";
    //qq登录的tencent对象
    public static Tencent mTencent;
    //微信登录的IWXAPI对象
    public static IWXAPI iwxapi;
    public static String wechat_id = "YOUR_WECHAT_APP_ID";

    public static String clientId = "108";
    public static String clientName = "APP";
    public static String tradeId = "100";
    public static String tradeName = "企业";
    public static String areaId = "46223";
    public static String areaName = "上海";
    public static String projectId = "100";
    public static String projectName = "示例";


    public static String serviceCenterId = "101";
    public static String serviceCenterName = "示例";
    public static boolean isZH = true;

}
