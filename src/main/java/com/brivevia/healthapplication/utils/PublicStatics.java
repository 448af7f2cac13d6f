/*
 * Holds app-wide mutable state in public static fields (screen references, sleep and measurement
 * results, broadcast-style action strings) together with stateless helpers for time text, interval
 * and duration arithmetic, file logging, user-icon download and display, and pulse-rate grading.
 * The static `format` field is rewritten on every call to getCurrentDateHHMMSS, and
 * `time_saveIcon` is one counter shared by every saveUserIcon call whatever the phone number.
 * saveUserIcon writes the downloaded icon path into preferences, and setUserIcon later reads such
 * a path, decodes it through getLoacalBitmap, or clears the stored path when the file is gone.
 */
package com.brivevia.healthapplication.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.brivevia.devices.bt4.BleLog;
import com.brivevia.healthapplication.R;
import com.brivevia.healthapplication.widget.CircleImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.http.HttpCallBack;

public class PublicStatics {
	public  static  String ZBF_ECG_RESCAN = "com.zbf.ecg.rescan";
	public  static  String ZBF_BO_RESCAN ="com.zbf.bo.rescan";

	/**
	 * These hold Activity instances in static fields, so each stays reachable for the life of the
	 * process until the field is overwritten.
	 */
	public static Activity Login;
	public static Activity Home;

	public  static  String ZBF_BO_RECONNECT = "com.zbf.bo.reconnect";
	public  static  String ZBF_ECG_RECONNECT = "com.zbf.ecg.reconnect";

	public static String sleepFileURL = "";
	public static String starttime = "";
	public static String endtime =  "";
	public static String lasttime = "";
	public static float  lasttime_num = 1;
	public  static  String ZBF_SLEEP_START = "com.zbf.sleep.start";                //开启睡眠的计时器
    public static int  happened_time = 0;                                          //记录因心电信号未采集到而产生的时间

	public static boolean ifsleepmode = false;
	public static float spo2_baseline_value;

	public static int valueID = 0;

	public static String ecg_data = "";

	public  static  String ZBF_BO_CANCLE = "com.zbf.bo.cancle";
	public  static  String ZBF_ECG_CANCLE = "com.zbf.ecg.cancle";
	public  static  String ZBF_BO_CONNECTED = "com.zbf.bo.connected";
	public  static  String ZBF_BO_DISCONNECT = "com.zbf.bo.disconnect";
	public  static  String ZBF_BO_CONNECTFAILED = "com.zbf.bo.connectfailed";
	public  static  String ZBF_BO_ISCONNECT = "com.zbf.bo.isconnect";
	public  static  String ZBF_ECG_CONNECTFAILED = "com.zbf.ecg.connectfailed";
	public  static  String ZBF_BO_SCEANFAILDE = "com.zbf.bo.sceanfailed";
	public  static  String ZBF_ECG_SCEANFAILED = "cme.zbf.ecg.sceanfailed";

	public  static  String ZBF_BREATH = "com.zbf.breath";
	public  static  String ZBF_BO_HEART = "com.zbf.heart";

	public  static  String ZBF_SLEEP_DATE = "com.zbf.sleep.date";                //告知睡眠界面慢速发送数据
	public static  String addID;                                  //向服务器添加用户的标识
	public static float hr_avg;
	public static float  spo2_avg;
	public static int spo2_min;
    public static  String BGM_VALUE_MG = "0";


	@SuppressLint("SimpleDateFormat")
	public static String getCurrentDateHHMMSS(){

		// Each call replaces the shared static formatter, so after the first call the field always
		// holds an HH:mm:ss format.
		format=new SimpleDateFormat("HH:mm:ss");
		BleLog.e("SimpleDateFormat","time now :" + format);
		return format.format(Calendar.getInstance().getTime());
	}

	public static String getTime(){
		Calendar c = Calendar.getInstance();
		// The fields are not zero-padded, so 9:05:03 comes out as "9:5:3"; createFile writes this
		// same form into its log lines.
		String time = c.get(Calendar.HOUR_OF_DAY) + ":"
				+ c.get(Calendar.MINUTE) + ":"
				+ c.get(Calendar.SECOND)
				;
		BleLog.e("zbf", "time now :" + time);
		return time;
	}

	static SimpleDateFormat format;

	/**
	 * Returns three entries: the duration text at index 0, then slevel and sability, each set to
	 * "成立" or "不成立". Both inputs must parse as HH:mm:ss, or a ParseException is thrown to the
	 * caller.
	 */
	public static List<String> getIntervalTime(String starttime,String endtime) throws ParseException {

		SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
		Date d1 =format.parse(starttime);
		Date d2 =format.parse(endtime);

		String slevel,sability;

		long diff =d2.getTime() - d1.getTime();
		// An end time earlier than the start is treated as the next day: 23:59:50 to 00:00:05
		// gives -86385000 + 86400000 = 15000 ms, which is 0 h 0 m 15 s.
		if (diff < 0) {
			diff += 1000L * 60 * 60 * 24;
		}
		long days = diff / (1000 * 60 * 60 * 24);

		long hours = (diff-days*(1000 * 60 * 60 * 24))/(1000* 60 * 60);
		long minutes = (diff-days*(1000 * 60 * 60 * 24)-hours*(1000* 60 * 60))/(1000* 60);
		long seconds=(diff-days*(1000 * 60 * 60 * 24)-hours*(1000* 60 * 60)-minutes*(1000*60))/1000;

		// Only intervals of ten seconds or less mark slevel as not met; sability is also not met
		// below 3 seconds, so 2 s gives both "不成立", while 5 s gives "不成立" and then "成立".
		if (hours <= 0 && minutes <= 0 && seconds <= 10){
			slevel = "不成立";
			sability = "成立";
			if (seconds < 3){
				sability = "不成立";
			}
		}else {
			slevel = "成立";
			sability = "成立";
		}
		List<String> timeinfo = new ArrayList<String>();
		// A zero-length interval fails both of the first two tests and falls through to the full
		// form "0小时0分0秒". An interval with whole hours and zero minutes also uses the full form.
		if (hours == 0 && minutes == 0 && seconds != 0) {
			timeinfo.add(0,seconds + "秒");
		}else if (hours ==0 && minutes != 0){
			timeinfo.add(0,minutes + "分" +seconds+"秒");
		}else {
			timeinfo.add(0,hours +"小时" + minutes + "分" +seconds+"秒");
		}

		timeinfo.add(1,slevel);
		timeinfo.add(2,sability);
		return timeinfo;
	}

	/**
	 * Parses "HH小时mm分钟ss秒" and returns hours plus minutes/60, rounded half-up to one decimal;
	 * seconds are dropped. For example "01小时45分钟30秒" gives 1 + 0.75 = 1.75, which rounds to 1.8.
	 */
	public static float getNumOfTime(String time) throws ParseException {

		String patten = "HH小时mm分钟ss秒";
		SimpleDateFormat df = new SimpleDateFormat(patten);
		Date date = df.parse(time);

		long ms = date.getTime();          //ms

		int hour0 = date.getHours();       //小时

		int minute0 = date.getMinutes();   //分钟

		float hour = (float)hour0 + ((float)minute0/60);
		BigDecimal b1 = new BigDecimal(hour);
		return b1.setScale(1, RoundingMode.HALF_UP).floatValue();//四舍五入1位
	}


	/**
	 * File.mkdir creates only the last path component, so this returns false if the directory
	 * already exists or its parent is missing.
	 */
	public static boolean createDir(String dirPath) {

		File dir = new File(dirPath);

		return dir.mkdir();

	}

	/**
	 * Appends one line "H:M:S tx rx\r\n" to the file at dirPath, creating the parent directories
	 * and the file first when needed; any IOException is only printed.
	 */
	public static void createFile(String dirPath, int txdata, int rxdata) {

		File file = new File(dirPath);
		try {
			if (!file.exists()) {
				file.getParentFile().mkdirs();
				file.createNewFile();
			}
			// Mode "rwd" writes content changes synchronously to the device, and seeking to the
			// current length makes each write an append.
			RandomAccessFile raf = new RandomAccessFile(file, "rwd");
			raf.seek(file.length());
			raf.write((getTime()).getBytes());
			raf.write(" ".getBytes());
			raf.write(String.valueOf(txdata).getBytes());
			raf.write(" ".getBytes());
			raf.write(String.valueOf(rxdata).getBytes());
			raf.write("\r\n".getBytes());
			raf.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void startUp(){
	}

	//设定标记
	private static int time_saveIcon = 0;      //成功时清零，失败时递增
	/**
	 * Downloads the icon to <sdcard>/brivevia/<tel>-icon.png and stores that path in preferences
	 * only on success.
	 */
	public static void  saveUserIcon(final Context context, String iconUrl, final String telNumber) {

		KJBitmap kjb = new KJBitmap();
		final String path = org.kymjs.kjframe.utils.FileUtils.getSDCardPath() + "/brivevia/" + telNumber + "-icon.png";
		kjb.saveImage(context, iconUrl, path, false, new HttpCallBack() {
			@Override
			public void onSuccess(byte[] data) {
				super.onSuccess(data);
				time_saveIcon = 0;
				new SharedPreferencesUtils(context).setLocalIconUrl(path);
				BleLog.e("zbf", "onSuccess:" + data);

			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				BleLog.e("zbf", "onFailure:" + errorNo + "," + strMsg);
				double size_icon = FileUtils.getFileOrFilesSize(org.kymjs.kjframe.utils.FileUtils.getSDCardPath() + "/brivevia/" + telNumber + "-icon.png", 2);
				BleLog.e("zbf", "size_icon" + size_icon);
				// After a failure, a zero-size file at the target path is deleted and the shared
				// counter goes up, but only while the counter is below 9. From the ninth failure
				// on, the counter stays and the empty file is kept until a success resets the
				// counter to 0.
				if (size_icon == 0){
					if (time_saveIcon < 9){
						File delete = new File(org.kymjs.kjframe.utils.FileUtils.getSDCardPath() + "/brivevia/" + telNumber + "-icon.png");
						delete.delete();
						time_saveIcon ++;
					}
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				BleLog.e("zbf", "onFinish");
				kjb.cleanCache();
			}
		});
	}
	/**
	 * A null path shows the bundled default image. An existing file is decoded and shown. A path
	 * whose file no longer exists is cleared from preferences, and the view keeps whatever it
	 * showed before.
	 */
	public static void setUserIcon(String UserIconUrl, CircleImageView usericon, Context context ){


		if (null == UserIconUrl){
			Bitmap bitmap = ((BitmapDrawable) (context.getResources().getDrawable(R.drawable.usericon_normal))).getBitmap();
			usericon.setImageBitmap(bitmap);
			BleLog.e("Zbf", "加载本地图片");
		}else {
			File file = new File(UserIconUrl);
			BleLog.e("Zbf", "加载网络图片" + file.exists());
			if (file.exists()){
				usericon.setImageBitmap(getLoacalBitmap(UserIconUrl));
			}else {
				new SharedPreferencesUtils(context).setLocalIconUrl(null);
			}
		}

	}

	/**
	 * Returns null when the file cannot be opened; the stream is closed in finally whether or not
	 * decoding succeeds.
	 */
	public static Bitmap getLoacalBitmap(String url) {
		try {
			FileInputStream fis = new FileInputStream(url);
			try {
				return BitmapFactory.decodeStream(fis);  ///把流转化为Bitmap图片
			} finally {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}


	/**
	 * 脉率分级参考表
	 * 分级标准：1级：安静状态  60-80  80-120
	 * 2级：极其轻微运动状态  60-85  85-130
	 * 3级：低强度运动状态  60-90   90-140
	 * 4级：中强度运动状态  60-100  100-160
	 * 5级：高强度运动状态  60-110  110-180
	 * 6级：极高强度运动状态 110-X
	 * @param bpmmax  最大脉率
	 * @param bpmmin  最小脉率
	 * @return 返回等级0 - 6
	 */
	public static int getBpmLevel(int bpmmax, int bpmmin ){
		// The bands are tested in order and the first match wins, with both values required below
		// each pair of thresholds. For min 70 and max 125, level 0 fails on 70 < 60 and level 1
		// fails on 125 < 120, so level 2 is returned.
		int level = 0;
		if ( (bpmmin <60) && (bpmmax <90)){
			level =0 ;
		}else if (bpmmin <80 && (bpmmax < 120)){
			level =1 ;
		}else if (bpmmin <85 && (bpmmax < 130)){
			level =2 ;
		}else if  (bpmmin < 90&& (bpmmax < 140 )){
			level =3 ;
		}else if ( bpmmin < 100&& (bpmmax < 160)){
			level = 4;
		}else if ((bpmmin <110) && (bpmmax <180)){
			level =5 ;
		}else {
			level = 6;
		}
		return level;
	}





}
