/*
 * Shows a breathing animation by sweeping a ClipDrawable's level up and down, and shows a heart
 * value taken from a broadcast, colored by range. onCreate registers the receiver and starts
 * MyThread, which posts an empty message every 30 ms to MyHandle. That handler is built on the
 * thread creating the activity, the main thread, so level changes run on the UI thread. The
 * destroyed flag set in onDestroy ends the thread loop.
 */
package com.brivevia.healthapplication.bo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivevia.healthapplication.R;
import com.brivevia.healthapplication.utils.PublicStatics;

public class BreathActivity extends Activity{
	private TextView heart;
	private ClipDrawable myclip;
	private ImageView breathImage;
	private MyHandle myhandle=new MyHandle();
	private boolean shrinking=false;
	/** Set at destroy; the animation thread ends when it sees it. */
	private volatile boolean destroyed=false;
	protected Button close;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_breath);
		viewInit();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.zbf.heart");
		registerReceiver(mBroad, intentFilter );
		new MyThread().start();
	}

	private void viewInit() {
		close = (Button) findViewById(R.id.btn_breath_close);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Finishes first, then broadcasts PublicStatics.ZBF_BREATH so receivers registered
				// for that action are told of the close.
				finish();
				Intent intent = new Intent();
				intent.setAction(PublicStatics.ZBF_BREATH);
				BreathActivity.this.sendBroadcast(intent);
			}
		});
		heart = (TextView) findViewById(R.id.textView1);
		breathImage = (ImageView) findViewById(R.id.tv_breath);
		// The cast requires the image's drawable to be a ClipDrawable; its level sets how much of
		// the image shows.
		myclip = (ClipDrawable) breathImage.getDrawable();
	}
	
	@Override
	protected void onDestroy() {
		if (mBroad != null) unregisterReceiver(mBroad);
		destroyed = true;
		super.onDestroy();
	}

	/**
	 * Moves the clip level by 95 inside ClipDrawable's 0..10000 range, down while shrinking. At
	 * one message per 30 ms a sweep is about 105 steps, roughly 3.2 s each way.
	 */
	public class MyHandle extends Handler{
        @Override
        public void handleMessage(Message msg) {
            if (shrinking) {
				int level = myclip.getLevel() - 95;
				// At a bound the level is left unchanged for that tick and only the direction
				// flips; for example, 9975 + 95 = 10070 is not below 10000, so the level stays
				// 9975 and shrinking turns true.
				if (level > 0) {
					myclip.setLevel(level);
				}else {
					shrinking = false;
				}
            }else {
				int level = myclip.getLevel() + 95;
				if (level < 10000) {
					myclip.setLevel(level);
				}else {
					shrinking = true;
				}
			}
            super.handleMessage(msg);
        }
	}
	
	public class MyThread extends Thread{
        @Override
        public void run() {
            // Runs until the activity is destroyed; each tick posts one animation step.
            while(!destroyed){
                try {
                    this.sleep(30);//调节时间，来控制速度
                } catch (InterruptedException e) {
                    e.printStackTrace();//打印异常
                }
                myhandle.sendEmptyMessage(0);//发送空消息
                // This Thread has no Runnable target, so super.run() does nothing.
                super.run();
            }
        }
    }

	private final BroadcastReceiver mBroad = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Acts only when the action equals PublicStatics.ZBF_BO_HEART; the extra must be a
			// decimal integer string, or Integer.valueOf throws.
			if (intent.getAction().equals(PublicStatics.ZBF_BO_HEART)) {
				String string = intent.getStringExtra("heart");
				// Above 90 picks the first color, 81 to 90 the second, and 80 or less the third;
				// for example, "85" gets the second.
				if (Integer.valueOf(string) > 90 ) {
					heart.setTextColor(Color.parseColor("#f04a08"));
				}else if (Integer.valueOf(string) > 80) {
					heart.setTextColor(Color.parseColor("#fdd601"));
				}else {
					heart.setTextColor(Color.parseColor("#aadb01"));
				}
				heart.setText(string);
			}
			
		}
	};
	
	

}
