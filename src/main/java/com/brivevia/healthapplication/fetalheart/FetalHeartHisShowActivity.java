/*
 * Replays a stored fetal heart recording: the record's mp3 file plays through a MediaPlayer while
 * an FHRMonitorView draws the saved heart-rate data and follows the playback position. The record
 * is read from GlobalObjects when the screen is created. While mIsPlay is true and no finger is on
 * the chart, a Timer task copies the player position to the seek bar and the chart every 10 ms.
 * Dragging the seek bar, or lifting a finger from the chart, works the other way and seeks the
 * player. Media milliseconds and chart indices convert at 500 ms per index. Leaving with the home
 * button, or destroying the screen, stops the chart, cancels the timer and releases the player.
 */
package com.brivevia.healthapplication.fetalheart;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brivevia.devices.bt4.BleLog;
import com.brivevia.devices.tx.fetalheart.FHRMonitorView;
import com.brivevia.devices.tx.fetalheart.OnFhrListener;
import com.brivevia.devices.tx.fetalheart.OnMonitorTouchListener;
import com.brivevia.healthapplication.GlobalObjects;
import com.brivevia.healthapplication.R;
import com.brivevia.healthapplication.utils.DateTimeUtil;

import java.util.Timer;
import java.util.TimerTask;

public class FetalHeartHisShowActivity extends AppCompatActivity {
    private static final String TAG = "FetalHeartHisShowActivity";

    /**
     * Record being replayed; it supplies the week and day labels, the chart data list and the mp3
     * file.
     */
    FetalHeartObject mFetalHeartObject;

    TextView mTvWeekDay;// 周
    TextView mTvDay;// 天

    TextView mTvDong;// 胎动
    FHRMonitorView mFHRMonitorView;
    SeekBar mSeekBar;// 进度条
    TextView mTvTime;
    TextView mTvFhrTime;
    ImageView mIvPlay;
    TextView mTvFhrValue;
    MediaPlayer mMediaPlayer;

    /**
     * True while playback should run. It is read on the timer thread and set by the play button,
     * the seek bar, a chart touch and completion.
     */
    boolean mIsPlay = false;
    Timer mTimer;
    String DataWeeks;
    String Dataday;

    /**
     * Playback position in milliseconds for the chart index last reported by the chart; the player
     * seeks here when a chart touch ends.
     */
    long mCurrentFHRMonitorViewTime;
    /**
     * True from chart touch down to touch up, so the timer does not overwrite the point the user
     * is choosing.
     */
    boolean mFHRMonitorViewTouchDown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fetal_heart_his_show);
        setUpActionBar();
        mFetalHeartObject = GlobalObjects.mFetalHeartObject;
        mTvWeekDay = findViewById(R.id.tv_weeks);
        mTvDay = findViewById(R.id.tv_day);
        mTvDong = findViewById(R.id.tv_Dong);
        mFHRMonitorView = findViewById(R.id.FHRMonitorView);
        mSeekBar = findViewById(R.id.progressBar);
        mTvTime = findViewById(R.id.tv_time);
        mTvFhrTime = findViewById(R.id.tv_fhrTime);
        mIvPlay = findViewById(R.id.iv_play);
        mTvFhrValue = findViewById(R.id.tv_fhrValue);

        mFHRMonitorView.setFhrListener(new OnFhrListener() {
            @Override
            public void getFHR(int fhr_index, int fhr) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A value of -1 or 0 means no reading: a dash is shown and the stored
                        // position is left unchanged.
                        if (fhr == -1 || fhr == 0) {
                            mTvFhrValue.setText("---");
                        } else {
                            // Each index covers 500 ms of audio, so index 120 gives 60000 ms, one
                            // minute into the mp3.
                            mCurrentFHRMonitorViewTime = fhr_index * 500;
                            mTvFhrValue.setText(String.valueOf(fhr));
                        }
                    }
                });
            }
        });
        mFHRMonitorView.setOnMonitorTouchListener(new OnMonitorTouchListener() {
            @Override
            public void isTouchDown() {
                mFHRMonitorViewTouchDown = true;
            }

            @Override
            public void isTouchUp() {
                mFHRMonitorViewTouchDown = false;
                // Lifting the finger starts playback if it was paused, then moves both the seek
                // bar and the player to the touched point.
                if (!mIsPlay) {
                    mIsPlay = true;
                    mIvPlay.setImageResource(R.drawable.fhr_puase);
                    if (!mMediaPlayer.isPlaying()) {
                        mMediaPlayer.start();
                        mMediaPlayer.setVolume(1f, 1f);
                    }
                }
                mSeekBar.setProgress((int) mCurrentFHRMonitorViewTime);
                mMediaPlayer.seekTo((int) mCurrentFHRMonitorViewTime);
            }
        });


        // Runs every 10 ms on the timer's own thread, with a fixed delay between runs; view
        // updates are posted to the UI thread.
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!mIsPlay) {
                    // While paused, sleeping here blocks the timer thread, so idle polling slows
                    // to about every 40 ms.
                    SystemClock.sleep(30);
                    return;
                }
                if (mFHRMonitorViewTouchDown) {
                    return;
                }
                // The field is null once the player has been released on leaving the screen.
                if (mMediaPlayer == null) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The player can be released between the checks above and this posted
                        // runnable; any exception is swallowed and that tick is skipped.
                        try {
                            // Integer division maps milliseconds to a chart index, e.g. 1250 ms
                            // gives index 2; the seek bar takes raw milliseconds because its max
                            // is the duration.
                            int value = (mMediaPlayer.getCurrentPosition() / 500);
                            mSeekBar.setProgress(mMediaPlayer.getCurrentPosition());
                            if (mFHRMonitorView != null) {
                                mFHRMonitorView.setIndex(value);
                            }
                        } catch (Exception e) {

                        }
                    }
                });

            }
        }, 0, 10);


        mIvPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the state: it starts playback (only if the player is not already
                // playing) and shows the pause icon, or it pauses and shows the play icon.
                if (!mIsPlay) {
                    mIsPlay = true;
                    mIvPlay.setImageResource(R.drawable.fhr_puase);
                    if (!mMediaPlayer.isPlaying()) {
                        mMediaPlayer.start();
                        BleLog.e(TAG, "mp3总大小: " + mMediaPlayer.getDuration());
                        mMediaPlayer.setVolume(1f, 1f);
                    }
                } else {
                    mIsPlay = false;
                    mIvPlay.setImageResource(R.drawable.fhr_play);
                    if (mMediaPlayer.isPlaying()) {
                        mMediaPlayer.pause();
                    }
                }
            }
        });


        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is in milliseconds, so the label shows the current playback position.
                mTvTime.setText(DateTimeUtil.formatDateTime(progress, "HH:mm:ss"));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Grabbing the thumb starts playback if it was paused, so the seek on release
                // lands in a running stream.
                if (!mIsPlay) {
                    mIsPlay = true;
                    mIvPlay.setImageResource(R.drawable.fhr_puase);
                    if (!mMediaPlayer.isPlaying()) {
                        mMediaPlayer.start();
                        mMediaPlayer.setVolume(1f, 1f);
                    }
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release, the player moves to the chosen millisecond and the chart to progress
                // / 500, e.g. 30000 ms gives index 60.
                int progress = seekBar.getProgress();
                mMediaPlayer.seekTo(progress);

                if (mFHRMonitorView != null) {
                    mFHRMonitorView.setIndex(progress / 500);
                }
                // Keeps the timer syncing the views from the new position.
                mIsPlay = true;
            }
        });

        initMediaPlayer();
        showData();
    }

    /**
     * The duration is known only once the asynchronous prepare finishes, which is why seek bar
     * setup waits for onPrepared.
     */
    private void initMediaPlayer() {
        // A failure while setting the data source is only printed; prepareAsync is still attempted
        // in its own try.
        try {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.reset();
            String mp3Path = mFetalHeartObject.mp3_path.toString();
            BleLog.e(TAG, "mp3路径：" + mp3Path);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setDataSource(mp3Path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            BleLog.e(TAG, "prepareAsync: " + e);
            e.printStackTrace();
        }

        // Callbacks come through the looper of the thread that created the player, after this
        // method returns, so registering them after prepareAsync still catches onPrepared.
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                BleLog.e(TAG, "onPrepared: ");


                int totalTime = mMediaPlayer.getDuration();
                BleLog.e(TAG, "onPrepared: mp3总大小: " + totalTime);
                mTvFhrTime.setText(DateTimeUtil.formatDateTime(totalTime, "HH:mm:ss"));
                // Gives the seek bar and the player the same millisecond units; a 20-minute file
                // gives a max of 1200000.
                mSeekBar.setMax(totalTime);
                mSeekBar.setProgress(0);
            }
        });

        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // At the end, the play flag is cleared, the player, seek bar and chart are rewound
                // to the start, and the play icon is restored.
                mIsPlay = false;
                mMediaPlayer.seekTo(0);
                mSeekBar.setProgress(0);
                if (mFHRMonitorView != null) {
                    mFHRMonitorView.setIndex(0);
                }
                mIvPlay.setImageResource(R.drawable.fhr_play);
            }
        });
    }


    /**
     * Fills the gestational week and day labels, then loads the chart after a delay.
     */
    private void showData() {

        // An empty value is replaced by two spaces so the label keeps its spacing.
        if ("".equals(mFetalHeartObject.DataWeeks)) {
            DataWeeks = "  ";
            mTvWeekDay.setText(getResources().getString(R.string.gestational_age) + "：" + DataWeeks);
        } else {
            mTvWeekDay.setText(getResources().getString(R.string.gestational_age) + "：" + mFetalHeartObject.DataWeeks);
        }
        if ("".equals(mFetalHeartObject.Dataday)) {
            Dataday = "  ";
            mTvDay.setText(Dataday);
        } else {
            mTvDay.setText(mFetalHeartObject.Dataday);
        }

        // After 1200 ms the chart switches to history mode and takes the stored data. The
        // quickening count is read only after the data is added.
        mFHRMonitorView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The field is nulled when leaving with the home button, so a pending post does
                // nothing after exit.
                if (mFHRMonitorView != null) {
                    mFHRMonitorView.startHistoryMode();
                    mFHRMonitorView.addData(mFetalHeartObject.dataList);

                    mTvDong.setText(String.valueOf(mFHRMonitorView.getQuickeningNum()));


                }
            }
        }, 1200);
    }


    private void setUpActionBar() {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#E06A84")));
            actionBar.setTitle(getString(R.string.fetal_heart_Playback));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Runs the same teardown as onDestroy before finish, so the timer and player stop at once;
        // onDestroy then finds null fields and skips them.
        if (id == android.R.id.home) {
            BleLog.e(TAG, "onOptionsItemSelected: 返回按钮");
            if (mFHRMonitorView != null) {
                mFHRMonitorView.stopDraw();
                mFHRMonitorView = null;
            }
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
            if (mMediaPlayer != null) {
                // The player is stopped, reset and released, then nulled so the timer task and
                // onDestroy see it as gone.
                mMediaPlayer.stop();
                mMediaPlayer.reset();
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
            mFHRMonitorViewTouchDown = false;

            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Each release step checks for null because the home button may have done it already.
     */
    @Override
    protected void onDestroy() {
        BleLog.e(TAG, "onDestroy: ");
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        if (mFHRMonitorView != null) {
            mFHRMonitorView.stopDraw();
            mFHRMonitorView = null;
        }

        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        mFHRMonitorViewTouchDown = false;
        super.onDestroy();
    }
}
