/*
 * Captures 8 kHz 16-bit audio on a background thread while a wired headset is plugged in, hands
 * each 4000-sample block to the native CalcFHRPer500ms routine and reports its return value
 * through the callback, keeping blocks for later MP3 export while recording is on. The constructor
 * starts two threads: a status poller that reports charging and headset state every two seconds,
 * and the capture loop in RecordThread. Volatile flags shared with both threads steer them: pause
 * skips capture, m_bStartRec decides whether blocks are kept, and release clears the loop flags so
 * both threads end. The static startConvertMP3File encodes a kept list into an MP3 file with
 * LameEncode.
 */
package com.brivevia.devices.tx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.os.BatteryManager;
import android.os.SystemClock;

import com.example.fhrdemo.JNI;
import com.manna.audio.AudioCapture;
import com.manna.audio.LameEncode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FetalHeartDisplayManager {

    private static final String TAG = "FetalHeartDisplayManager";

    private Activity mActivity;
    private OnFetalHeartDisplayManagerCallback mOnResult;
    /**
     * Loop flag of the status poller started in init; release sets it false so the poller leaves
     * after its current sleep.
     */
    private volatile boolean mWiredHeadThread;

    private static final int SAMPLE_RATE = 8000; // 音频采样率
    private static final int CHANNEL_CONFIGS = 1; // 音频录制通道
    private static final int AUDIO_FORMAT = 2; // PCM  AudioFormat.ENCODING_PCM_16BIT

    private static final int AUDIO_SOURCE = 1; // 录音的来源

    private AudioRecord m_AudioRecord; // 录音对象
    /**
     * Loop flag of RecordThread; volatile so the false written by release on the caller's thread
     * is seen by the capture loop.
     */
    private volatile boolean m_bStartCollection; // 开始采集音频
    /**
     * When true, RecordThread appends each 4000-sample block to allDataList; startRec sets it, and
     * stopRec, stopCollection and release clear it.
     */
    private boolean m_bStartRec; // 开始保存音频
    private JNI m_Jni = new JNI();
    private AudioManager m_AudioManager; // 音频管理器

    private int m_AudioFrequency = SAMPLE_RATE;
    private int m_AudioChannelConfiguration = 2; // 单声道
    private int m_AudioEncoding = AUDIO_FORMAT;


    // 暂停
    private volatile boolean pause = false;
    // 全部数据
    private volatile List<short[]> allDataList = new CopyOnWriteArrayList<>();


    private long startTime = 0;
    private long totalTime = 0;


    public FetalHeartDisplayManager(Activity activity, OnFetalHeartDisplayManagerCallback onResult) {
        mOnResult = onResult;
        mActivity = activity;
        init();
    }

    public void init() {
        InitAudio();
        mWiredHeadThread = true;

        // The poller sleeps before its first check, so the first report comes about two seconds
        // after construction; both callbacks fire on every pass, not only on change, and run on
        // this background thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (mWiredHeadThread) {
                    SystemClock.sleep(2000);
                    if (IsCharging()) {
                        mOnResult.onIsCharging(true);
                    } else {
                        mOnResult.onIsCharging(false);
                    }

                    if (!m_AudioManager.isWiredHeadsetOn()) {
                        mOnResult.onWiredHeadOn(false);
                    } else {
                        mOnResult.onWiredHeadOn(true);
                    }
                }
            }
        }).start();
    }

    /**
     * 是否正在充电或已充满
     */
    public boolean IsCharging () {
        boolean isCharging = false;
        // After release mActivity is null, so this returns false without querying the battery.
        if (mActivity != null) {
            IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // Registering a null receiver for the sticky battery broadcast returns the last
            // battery intent without keeping a receiver; a missing status extra reads as -1, which
            // counts as not charging.
            Intent batteryStatus = mActivity.registerReceiver(null, ifilter);
            int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
        }
        return isCharging;
    }

    /**
     * Needs mActivity set, since the AudioManager comes from it; routes audio to the speaker,
     * unmutes the microphone and starts RecordThread, so each further call starts another capture
     * thread.
     */
    public void InitAudio() {
        m_AudioManager = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);    //得到AudioManager
        //设置音频路由到扬声器上
        m_AudioManager.setSpeakerphoneOn(true);
        m_AudioManager.setMicrophoneMute(false);

        m_bStartCollection = true;
        new Thread(new RecordThread()).start(); // 开始录音采集线程
    }

    /**
     * While pause is true the capture loop keeps cycling without reading audio; stopCollection
     * sets it but nothing here clears it, so capture resumes only after setPause(false).
     */
    public void setPause(boolean pause) {
        this.pause = pause;
    }

    /**
     * 停止采集
     */
    public void stopCollection() {
        setPause(true);
        m_bStartRec = false;
        allDataList.clear();
    }

    /**
     * 开始录制
     */
    public void startRec() {
        // Clearing first starts each recording with an empty list; allDataList() returns this same
        // object, so a caller must export or copy the earlier blocks before calling startRec
        // again.
        allDataList.clear();
        m_bStartRec = true;
    }
    /**
     * 停止录制
     */
    public void stopRec() {
        m_bStartRec = false;
    }


    /**
     * 获取全部数据
     */
    public List<short[]> allDataList() {
        return allDataList;
    }

    /**
     * After this both threads end on their next loop check; the poller may still run one last
     * check after its sleep, which then reports not charging because mActivity is null.
     */
    public void release() {
        startTime = 0;
        totalTime = 0;
        mWiredHeadThread = false;
        pause = true;
        m_bStartRec  = false;
        m_bStartCollection = false;
        mActivity = null;

        allDataList.clear();

        allDataList = null;
    }

    public interface OnFetalHeartDisplayManagerCallback {
        void onIsCharging(boolean isCharging);
        void onWiredHeadOn(boolean wiredHeadOn);
        void onResult(int FHR);
    }


    /**
     * Encodes the blocks in list order as mono 16-bit input at LAME quality 7 and the given sample
     * rate, then writes the flushed tail; exceptions are printed, not thrown, so the caller gets
     * no error if writing fails.
     */
    public static void startConvertMP3File(File mp3File, List<short[]> allDataList, int samplingRate) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(mp3File);
            LameEncode.init(samplingRate, DEFAULT_LAME_IN_CHANNEL, 16, DEFAULT_LAME_MP3_QUALITY);
            int readSize = AudioCapture.bufferSize * 2;
            // 7200 + (1.25 * buffer_size)
            byte[] mp3_buf = new byte[(int) (7200 + (readSize * 1.25 * 2))];
            for (int i = 0; i < allDataList.size(); i++) {
                int encodedSize = LameEncode.encoder(allDataList.get(i), mp3_buf, allDataList.get(i).length);
                out.write(mp3_buf, 0, encodedSize);
            }

            // Flush drains samples the encoder still holds; without it the end of the recording
            // would be missing from the file.
            int flushResult = LameEncode.flush(mp3_buf);
            out.write(mp3_buf, 0, flushResult);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static final int DEFAULT_SAMPLING_RATE = 8000;
    private static final int DEFAULT_LAME_MP3_QUALITY = 7;
    private static final int DEFAULT_LAME_IN_CHANNEL = 1;
    private static final int DEFAULT_LAME_MP3_BIT_RATE = 32;

    /**
     * Capture loop: opens an AudioRecord on the default source, then runs until release clears
     * m_bStartCollection, producing one 4000-sample block per pass.
     */
    class RecordThread implements Runnable { // 录音采集线程
        public void run() {
            try {
                AudioRecord.getMinBufferSize(
                        SAMPLE_RATE,
                        CHANNEL_CONFIGS,
                        AUDIO_FORMAT);

                // 录音来源 0: 默认来源
                m_AudioRecord = new AudioRecord(0,
                        m_AudioFrequency,
                        m_AudioChannelConfiguration,
                        m_AudioEncoding,
                        1000);

                m_AudioRecord.startRecording(); // 开始录音

                short[] tempData = new short[1000]; // 采集的数据

                // Nothing blocks while paused or without a wired headset, so the loop keeps
                // polling until the state changes.
                while (m_bStartCollection) {
                    if (!pause) {
                        // Audio is read and reported only while a wired headset is plugged in;
                        // otherwise the pass does nothing.
                        if (m_AudioManager.isWiredHeadsetOn()) {
                            if (startTime == 0){
                                startTime = System.currentTimeMillis();
                            }
                            // 每次计算取4000个采样点(8kHz下500毫秒)
                            short[] legalData = new short[4000]; // 采集的数据

                            // Four reads of 1000 samples fill the block in order: 0–999,
                            // 1000–1999, 2000–2999, 3000–3999, which is 500 ms at 8000 samples per
                            // second.
                            m_AudioRecord.read(tempData, 0, 1000);
                            for (int i = 0; i < 1000; i++) {
                                legalData[i] = tempData[i];
                            }

                            m_AudioRecord.read(tempData, 0, 1000);
                            for (int i = 0; i < 1000; i++) {
                                legalData[i + 1000] = tempData[i];
                            }

                            m_AudioRecord.read(tempData, 0, 1000);
                            for (int i = 0; i < 1000; i++) {
                                legalData[i + 2000] = tempData[i];
                            }

                            m_AudioRecord.read(tempData, 0, 1000);
                            for (int i = 0; i < 1000; i++) {
                                legalData[i + 3000] = tempData[i];
                            }

                            totalTime += (System.currentTimeMillis() - startTime);
                            startTime = 0;
                            totalTime = 0;

                            // Runs on this capture thread, about twice per second, with the native
                            // result passed on unchanged.
                            if (mOnResult != null){
                                mOnResult.onResult(m_Jni.CalcFHRPer500ms(legalData));
                            }

                            // Reading the field once into a local keeps a release() that nulls
                            // allDataList between the check and the add from causing a
                            // NullPointerException.
                            List<short[]> dataList = allDataList;
                            if (m_bStartRec && dataList != null) {
                                // Each pass allocates a fresh block, so stored blocks are not
                                // overwritten by later reads.
                                dataList.add(legalData);
                            }
                        }
                    }
                }

                m_AudioRecord.stop();
                m_AudioRecord.release();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (m_AudioRecord != null) {
                    m_AudioRecord.release();
                }
            }
        }
    }




}
