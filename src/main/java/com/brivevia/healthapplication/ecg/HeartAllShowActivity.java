/*
 * Replays a saved ECG record. The record arrives as a serialized intent extra, its comma-separated
 * samples are parsed into a float list, and the header shows the average heart rate and the save
 * time. Type "0" records get a play/pause button whose state lives in the static playState field,
 * which is shared with a background thread that feeds the DrawView in 600-sample chunks through a
 * main-thread Handler every 500 ms. Type "1" records are handed to the section view instead. Every
 * state change goes through the listener, which only relabels the button.
 */
package com.brivevia.healthapplication.ecg;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivevia.devices.bt4.BleLog;
import com.brivevia.healthapplication.R;
import com.brivevia.healthapplication.activity.ShareActivity;
import com.brivevia.healthapplication.bean.EcgDatas;
import com.brivevia.healthapplication.utils.Share;
import com.brivevia.healthapplication.utils.TimeManagerUtil;
import com.brivevia.healthapplication.widget.DrawView;
import com.brivevia.healthapplication.widget.PC80bSectionView;

import java.util.ArrayList;
import java.util.List;

public class HeartAllShowActivity extends AppCompatActivity {
    private OnPlayStateChangeListener listener;
    private TextView tv_ha_show_view_HR;
    private TextView tv_ha_show_view_time;
    private ImageView ha_his_show_img_back;
    private ImageView ha_his_show_img_share;
    private EcgDatas datas;
    private DrawView his_heart_all_show_view;
    private PC80bSectionView his_heart_all_section_view;
    private LinearLayout section_notes;
    private Resources resources;
    private List<Float> list;
    private TextView startedTime;
    private TextView lastedTime;
    private Button replayBtn;
    private String[] str;
    /**
     * Read by the click handler, the Handler and the worker thread, so it is volatile: 0 shows the
     * play label, 1 means playing, 2 means paused. Being static, one value is shared by all
     * instances.
     */
    public static volatile int playState;
    private Handler handler;
    private static final String TAG = "HeartAllShowActivity";
    private Thread thread;
    private int times = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_heart_all_show);
        init();
        ha_his_show_img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ha_his_show_img_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing starts only while ShareActivity.opensharedCounter is zero or below;
                // otherwise the tap does nothing.
                if(ShareActivity.opensharedCounter<=0){
                    Share share = new Share();
                    share.share(HeartAllShowActivity.this,"health/screenshots");
                }

            }
        });

    }

    private void init(){
        resources=getResources();
        his_heart_all_show_view=(DrawView) findViewById(R.id.his_heart_all_show_view);
        his_heart_all_section_view=(PC80bSectionView) findViewById(R.id.his_heart_all_section_view);
        tv_ha_show_view_HR=(TextView)findViewById(R.id.tv_ha_show_view_HR);
        tv_ha_show_view_time=(TextView) findViewById(R.id.tv_ha_show_view_time);
        ha_his_show_img_back=(ImageView)findViewById(R.id.ha_his_show_img_back);
        ha_his_show_img_share=(ImageView)findViewById(R.id.ha_his_show_img_share);
        section_notes=(LinearLayout)findViewById(R.id.section_notes);
        startedTime=(TextView)findViewById(R.id.startedTime);
        lastedTime=(TextView)findViewById(R.id.lastedTime);
        replayBtn=(Button) findViewById(R.id.replayBtn);
        his_heart_all_show_view.setWhCounters(20,8,1);
        // The extra may be absent; initView skips all parsing when the record or its sample string
        // is null or empty.
        datas=(EcgDatas)getIntent().getSerializableExtra("ecgdata");
        // Maps each state to a button label and changes no state itself, so callers must assign
        // playState before calling it.
        listener=new OnPlayStateChangeListener() {
            @Override
            public void onPlayStateChangeListener(int playState) {
                switch (playState){
                    case 0:
                        replayBtn.setText(HeartAllShowActivity.this.getResources().getString(R.string.ecg_activity_play));
                        break;
                    case 1:
                        replayBtn.setText(getResources().getString(R.string.ecg_activity_stop));
                        break;
                    case 2:
                        replayBtn.setText(getResources().getString(R.string.ecg_activity_replay));
                        break;
                }
            }
        };
        setOnPlayStateChangeListener(listener);

        initView(datas);
    }

    private void initView(EcgDatas datas){
        if(datas!=null&&datas.getEcgData()!=null&&datas.getEcgData().length()>0){
            String ecgData=datas.getEcgData();
            BleLog.e(TAG, "initView: "+ecgData );
            tv_ha_show_view_HR.setText(""+datas.getnAverageHR());
            tv_ha_show_view_time.setText(""+TimeManagerUtil.longToStringTime(TimeManagerUtil.longToDate(Long.valueOf(datas.getTimeToSave()))));
            list=new ArrayList<>();

            // Samples are comma separated; a field that Float.valueOf cannot parse throws
            // NumberFormatException out of onCreate.
            str=ecgData.split(",");
            handler=new Handler();
            for (int i=0;i<str.length;i++){
                list.add(Float.valueOf(str[i]));
            }

            if("0".equals(datas.getType())){
                section_notes.setVisibility(View.VISIBLE);
                his_heart_all_section_view.setVisibility(View.GONE);
                // Shown duration is timeToSave minus date, both parsed from strings as longs.
                lastedTime.setText(TimeManagerUtil.getLastedTime(Long.valueOf(datas.getTimeToSave())-Long.valueOf(datas.getDate())));
                startedTime.setText(TimeManagerUtil.longToDate(Long.valueOf(datas.getTimeToSave())));
                playState=0;
                listener.onPlayStateChangeListener(playState);
            }else if("1".equals(datas.getType())){
                section_notes.setVisibility(View.GONE);
                initThirtySView(list);
            }
        }
        // The listener is attached even when there is no data; in state 0 a null list makes the
        // tap do nothing.
        replayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (playState){
                    case 0:
                        if(list==null){
                            break;
                        }
                        playState=1;
                        listener.onPlayStateChangeListener(playState);
                        startPlay(list);
                        break;
                    // Pausing only changes state; the worker thread keeps looping but sends
                    // nothing until state returns to 1.
                    case 1:
                        playState=2;
                        listener.onPlayStateChangeListener(playState);
                        break;
                    // Resuming continues from the chunk the worker had reached rather than
                    // restarting.
                    case 2:
                        playState=1;
                        listener.onPlayStateChangeListener(playState);
                        break;
                }
            }
        });
    }
    /**
     * Used for type "1" records: the section view gets the whole sample list and the DrawView, and
     * no timed playback is started.
     */
    private void initThirtySView(List<Float> list){
        his_heart_all_section_view.setVisibility(View.VISIBLE);
        his_heart_all_section_view.postData(list);
        his_heart_all_section_view.setPulseView(his_heart_all_show_view);
        his_heart_all_section_view.setData(his_heart_all_show_view);
        Toast.makeText(this,getResources().getString(R.string.ecg_activity_compalte),Toast.LENGTH_SHORT).show();
    }

    /**
     * Rounds the chunk count up: 1500 samples give 1500/600 = 2 with remainder 300, so times = 3,
     * while 1200 samples give exactly 2. For an empty list times keeps its previous value.
     */
    public void replayWaves(final List<Float> list){
        // number of 600-sample chunks to play
        if(list.size()/600>0&&list.size()%600==0){
            times=list.size()/600;
        }else if(list.size()>0&&list.size()%600>0){
            times=(list.size()/600)+1;
        }
        // Created on the main thread, so handleMessage runs there and may update views; each
        // what=1 message carries the chunk index in arg1 and the chunk count in arg2.
        handler=new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if(msg.what==1){
                    List<Float> list1=getSubList(list, msg.arg1);
                    his_heart_all_show_view.addDataByPC80B(list1);
                    // After the last chunk (index times-1), state returns to 0 so the next tap
                    // starts a fresh playback.
                    if (msg.arg1==msg.arg2-1){
                        playState=0;
                        listener.onPlayStateChangeListener(playState);
                    }
                    BleLog.e(TAG, "msg.arg1= "+msg.arg1+" ,msg.arg2= "+msg.arg2+" sublist= "+list1.size());
                }

            }
        };
        Runnable playback=new Runnable() {
            @Override
            public void run() {
                int i = 0;
                // only advances while playing; waits while paused
                while (i<times && !Thread.currentThread().isInterrupted()) {
                    // While paused the loop keeps checking without sleeping until state returns to
                    // 1 or the thread is interrupted.
                    if(playState==1){
                        Message message=new Message();
                        message.what=1;
                        message.arg1=i;
                        message.arg2=times;
                        handler.sendMessage(message);

                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            // Catching the exception clears the interrupt flag; setting it again
                            // lets the while condition see it and end the loop after onDestroy.
                            Thread.currentThread().interrupt();
                        }
                        i++;
                    }
                }
            }
        };

        thread = new Thread(playback);
        thread.start();



    }
    /**
     * Up to 600 samples are drawn in one call and state goes straight back to 0; longer lists go
     * to replayWaves for chunked playback.
     */
    public synchronized void startPlay(List<Float> list){
       if(list.size()<=600){
           his_heart_all_show_view.addDataByPC80B(list);
           playState=0;
           listener.onPlayStateChangeListener(playState);
       }else if(list.size()>600){
           replayWaves(list);
       }
    }
    /**
     * Returns chunk j, indices from j*600 up to but excluding j*600+600, capped at the list size.
     * For 1500 samples, j=2 yields indices 1200 to 1499, which is 300 values.
     */
    private List<Float> getSubList(List<Float> list,int j){
        List<Float> sublist=new ArrayList<>();
        sublist.clear();
        for (int i = j*600;i<(j*600)+600&&i<list.size();i++){
            sublist.add(list.get(i));
        }
        return sublist;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // Interrupting ends the worker loop so it stops sending new chunks to the handler.
        if(thread!=null){
            thread.interrupt();
        }
        super.onDestroy();
    }

    public void setOnPlayStateChangeListener(OnPlayStateChangeListener listener){
        this.listener=listener;
    }
    /**
     * Callback for playState changes; init registers the activity's own implementation.
     */
    public interface OnPlayStateChangeListener{
      void onPlayStateChangeListener(int playState);
    }
}
