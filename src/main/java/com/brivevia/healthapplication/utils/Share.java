/*
 * Finds apps that accept an image share, with a fixed package reject list filtered out, and
 * captures the current activity window into a timestamped PNG on external storage. share() saves
 * one such capture and opens ShareActivity with the image path. It uses ShareActivity's static
 * counter to skip the launch while that counter is above zero.
 */
package com.brivevia.healthapplication.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import com.brivevia.devices.bt4.BleLog;
import com.brivevia.healthapplication.activity.ShareActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class Share {
	private static String[] regectApkName = { 
		"com.android.bluetooth", 
		"com.UCMobile",
		"com.qihoo.appstore", 
		"com.sec.android.app.FileShareClient" 	};

	/**
	 * 获得分享的appLIst
	 * @param context
	 * @return
	 */
	public static List<ResolveInfo> getShareApps(Context context) {
		// 通过查询,获得可以分享的app的列表
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setType("image/*");
		List<ResolveInfo> mApps = context.getPackageManager().queryIntentActivities(intent, 0);
		// Removing an entry shifts the later ones down, so i is stepped back to test the entry
		// that moved into slot i.
		for (int i = 0; i < mApps.size(); i++) {
			if(isNoShareApk(mApps.get(i).activityInfo.packageName)) {
				mApps.remove(i);
				i--;
			}
		}
		return mApps;
	}

	/**
	 * 判断所接收的应用是否不可以被分享
	 * @param pkg
	 * @return
	 */
	private static boolean isNoShareApk(String pkg) {
		if (pkg==null||pkg.equals("")) {
			return false;
		}
		for(String name:regectApkName)
		if(pkg.equals(name))
			return true;
		return false;
	}


	/**
	 * 开始截屏及分享 这方法不建议公用，哪个界面分享截屏
	 * 就重写该方法，获取需要截屏的view
	 */
	public void share(Context context,String path) {
		// 由于这个方法会被多次调用,因此每次都要判断,当前分享的界面是否存在
		if (ShareActivity.opensharedCounter<=0) {
			String imgpath = getScreenHot(context,path);
			// 你要去的分享的activity,然后在这个activity使用分享功能
			Intent intent = new Intent();
			intent.setClass(context, ShareActivity.class);
			intent.putExtra("imgpath", imgpath);
			context.startActivity(intent);
			ShareActivity.opensharedCounter = 1;
		}
	}

	/**
	 * 获取屏幕截图
	 * @param context
	 * @param dirName
	 * @return 图片路径
	 */
	public static String getScreenHot(Context context,String dirName){
		//dirPath就是你要将图片放置的路径
		String dirPath = Environment.getExternalStorageDirectory() + "/" + dirName;
		File dirPathFile = new File(dirPath);
		if (!dirPathFile.exists()) {
			dirPathFile.mkdirs();
		}

		String imagePath = null;
		try {
			// The file name is the current time in milliseconds, so two captures in the same
			// millisecond would reuse one file.
			File imagePathFile = new File(dirPathFile,System.currentTimeMillis() + ".png");
			if (!imagePathFile.exists()) {
				imagePathFile.createNewFile();
			}
			// context must be an Activity, or this cast throws ClassCastException, which is not
			// caught here.
			View dView = ((Activity) context).getWindow().getDecorView();
			dView.layout(0, 0, dView.getWidth(), dView.getHeight());
			dView.buildDrawingCache();
			dView.setDrawingCacheEnabled(true);
			Bitmap bitmap = dView.getDrawingCache(); //为获取到view布局的背景
			Canvas canvas = new Canvas(bitmap);
	        dView.draw(canvas);

			FileOutputStream fos = new FileOutputStream(imagePathFile);
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			} finally {
				fos.close();
			}
			imagePath = imagePathFile.getAbsolutePath();
		} catch (IOException e) {
			BleLog.e("截屏", "内存不足！");
			e.printStackTrace();
		}
		// Null is returned when creating or writing the file throws an IOException, and share()
		// then passes that null as the image path.
		return imagePath;
	}


}
