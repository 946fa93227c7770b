/*
 * Plays the media at the intent extra "url" through the VLCPlayer wrapper, with a play/pause
 * button, a seek bar, and elapsed and total time labels. Playback begins only after a background
 * FFmpegHelp duration probe finishes or fails. The duration fills videoLength, which the player's
 * position callbacks need before they can move the seek bar and labels. A tap on the video toggles
 * the controls, and a message posted on myHandler hides them again after five seconds. onZoom
 * switches between portrait and fullscreen landscape, tracked in m_isLandscape, and the back and
 * up actions undo landscape first.
 */
package com.tortetec.dorrara.wificam.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.tortetec.dorrara.wificam.R;
import com.tortetec.dorrara.wificam.utils.CommonUtil;
import com.dorrara.nvt.VLCPlayer;
import com.xyw.ffmpeglib.FFmpegHelp;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Callable;

import org.videolan.libvlc.util.VLCVideoLayout;

public class PlaybackVlcActivity extends BaseAppCompatActivity implements View.OnLayoutChangeListener{
    public static final String TAG = "PlaybackActivity";
    private String videoPath;
    private VLCPlayer vlcPlayer;
    private Button button_play;
    private SeekBar seekBar_videotime;
    private TextView textView_time;
    private TextView textView_length;
    private Context mContext;
    /**
     * Total length in whole seconds; it stays 0 until the duration probe succeeds.
     */
    private long videoLength = 0;
    private Disposable mDisposableLength;

    private View button_zoom;
    private FrameLayout videoLayout;
    private Toolbar toolbar;
    private View controllLayout;

    /**
     * Bound to the looper of the thread that builds the activity. Message 1000 hides only the
     * control bar, not the toolbar, and marks the controls hidden so the next tap shows them.
     */
    private Handler myHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 1000){
                controllLayout.setVisibility(View.INVISIBLE);
                isControllerHidded = true;
            }
        }
    };
    /**
     * Set and cleared by onZoom and cleared by onBackPressed; it records the orientation this
     * screen requested, not the current configuration.
     */
    private boolean m_isLandscape = false;

    /**
     * Shared by the tap listener and the delayed hide message, so a tap after the auto-hide shows
     * the controls instead of hiding them again.
     */
    private boolean isControllerHidded = false;


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow goes through onBackPressed, so in landscape it returns to
        // portrait instead of closing the screen.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_playback_vlc);

        CommonUtil.setTopStatusBarColor(PlaybackVlcActivity.this, R.color.background_blue_2);
        CommonUtil.setTopStatusBarTextColor(PlaybackVlcActivity.this, 1);

        mContext = this;

        // getExtras() is null for an intent with no extras, so whoever opens this screen must
        // supply the "url" extra.
        videoPath = getIntent().getExtras().getString("url");

        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.qmui_icon_topbar_back);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setVisibility(View.INVISIBLE);

        // Starts the five-second auto-hide. The tap listener cancels and reposts the same message,
        // so each tap restarts the countdown.
        myHandler.sendEmptyMessageDelayed(1000, 5000);

        controllLayout = findViewById(R.id.RelativeLayout3);

        videoLayout = findViewById(R.id.video_surface_frame);
        videoLayout.addOnLayoutChangeListener(this);
        videoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In landscape the toolbar stays hidden even when the controls come back, so
                // fullscreen shows only the control bar.
                if (isControllerHidded) {
                    if (m_isLandscape) {
                        toolbar.setVisibility(View.INVISIBLE);
                    } else {
                        toolbar.setVisibility(View.VISIBLE);
                    }
                    controllLayout.setVisibility(View.VISIBLE);
                    isControllerHidded = false;
                } else {
                    toolbar.setVisibility(View.INVISIBLE);
                    controllLayout.setVisibility(View.INVISIBLE);
                    isControllerHidded = true;
                }
                myHandler.removeMessages(1000);
                myHandler.sendEmptyMessageDelayed(1000, 5000);
            }
        });

        button_zoom = findViewById(R.id.video_zoom);
        button_zoom.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onZoom();
            }
        });

        button_play = findViewById(R.id.button_play);
        button_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null mMediaPlayer makes the press start playback from videoPath. Otherwise the
                // press toggles between pause and play and swaps the icon to match.
                if (vlcPlayer.mMediaPlayer == null) {
                    vlcPlayer.VLCStart(videoPath);
                    button_play.setBackgroundResource(R.drawable.control_pause);
                } else {
                    if (vlcPlayer.VLCisPlaying()) {
                        vlcPlayer.mediaPause();
                        button_play.setBackgroundResource(R.drawable.control_playing);
                    } else {
                        vlcPlayer.mediaPlay();
                        button_play.setBackgroundResource(R.drawable.control_pause);
                    }
                }
            }
        });

        seekBar_videotime = findViewById(R.id.seekBar_videotime);
        seekBar_videotime.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Progress is treated as a percentage: a thumb released at 40 seeks to position
                // 0.4 of the media. Playback then resumes, because onStartTrackingTouch paused it.
                float pos = seekBar.getProgress();
                vlcPlayer.VLCSetPosition(pos / 100.0f);
                vlcPlayer.mediaPlay();
                button_play.setBackgroundResource(R.drawable.control_pause);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Paused for the whole drag; onStopTrackingTouch seeks and restarts playback.
                vlcPlayer.mediaPause();

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }
        });

        toolbar.setVisibility(View.VISIBLE);
        controllLayout.setVisibility(View.VISIBLE);

        textView_time = findViewById(R.id.textView_time);
        textView_length = findViewById(R.id.textView_length);

        // The player must exist before the probe below, whose callbacks call VLCStart on it.
        initVLC();

        // Probes the duration on a new thread and delivers the result on the main thread. Both
        // outcomes start playback, so playback waits for the probe. The disposable is kept so
        // onDestroy can drop a probe that is still running.
        mDisposableLength = Observable.fromCallable(new Callable<Float>() {
            @Override
            public Float call() throws Exception {
                float duration = FFmpegHelp.getFileDuration(videoPath);
                CommonUtil.log("duration=="+duration);
                return duration;
            }
        })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Float>() {
                    @Override
                    public void accept(Float duration) throws Exception {
                        // Casts the millisecond value to int, then divides as integers to get
                        // whole seconds. For example, 125500.0 becomes 125500 and then 125, which
                        // later shows as 02:05.
                        videoLength = (int)(float)duration/1000;
                        CommonUtil.log("videoLength=="+videoLength);
                        vlcPlayer.VLCStart(videoPath);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        CommonUtil.log("getFileDuration error==");
                        // On failure videoLength stays 0. Playback still runs, but
                        // onPositionChanged leaves the seek bar and time labels untouched.
                        vlcPlayer.VLCStart(videoPath);
                    }
                });

    }

    /**
     * Builds the player on the VLC video layout and wires its callbacks to the button, seek bar
     * and labels. Only the playing, end-reached and position callbacks update the UI.
     */
    private void initVLC() {
        VLCVideoLayout vlcVideoLayout = findViewById(R.id.vlc_videolayout);
        vlcPlayer = new VLCPlayer(this, vlcVideoLayout);

        vlcPlayer.setVlcPlayerListener(new VLCPlayer.VLCPlayerListener() {

            @Override
            public void onPlaying() {
                button_play.setBackgroundResource(R.drawable.control_pause);
                // Refreshes the video surfaces when playback starts, as onLayoutChange also does
                // after a resize.
                vlcPlayer.updateVideoSurfaces();
            }

            @Override
            public void onPaused() {

            }

            @Override
            public void onStopped() {

            }

            @Override
            public void onEndReached() {

                // At the end, the bar and the elapsed label reset and the button shows play again,
                // as it does before playback.
                seekBar_videotime.setProgress(0);
                textView_time.setText("00:00");
                button_play.setBackgroundResource(R.drawable.control_playing);
            }

            @Override
            public void onPositionChanged(float pos) {
                // Skipped until the duration probe succeeds, which also keeps the length below
                // from being zero.
                if (videoLength != 0) {
                    // Uses the player's current time rather than pos, both sides in milliseconds.
                    // For example, 62500 ms into a 125-second video gives 62500 × 100 / 125000 =
                    // 50.
                    float precent = vlcPlayer.getCurrentTime() * 100.0f / (videoLength * 1000);
                    seekBar_videotime.setProgress((int) precent);
                    // The total-length label is rewritten on every position update; 125 seconds
                    // gives "02" and "05".
                    String minute = String.format("%02d", videoLength / 60);
                    String second = String.format("%02d", videoLength % 60);
                    textView_length.setText(minute + ":" + second);
                    // Elapsed time truncates to whole seconds: 62500 ms becomes 62, shown as
                    // 01:02.
                    long currentTime = (long) (vlcPlayer.getCurrentTime() / 1000.0f);
                    minute = String.format("%02d", currentTime / 60);
                    second = String.format("%02d", currentTime % 60);
                    textView_time.setText(minute + ":" + second);
                }
            }

            @Override
            public void onOpening() {

            }

            @Override
            public void onBuffering(float pos) {

            }

            @Override
            public void onLengthChanged() {

            }

        });

    }


    /**
     * In landscape, back restores portrait and leaves fullscreen instead of finishing. Only in
     * portrait does it close the screen.
     */
    public void onBackPressed() {
        if (m_isLandscape) {
            m_isLandscape = false;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            CommonUtil.exitFullScreen(PlaybackVlcActivity.this);
            toolbar.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }

    }

    private void onZoom() {

        // Zooming also resumes a paused player, so the video keeps running across the orientation
        // change.
        if(!vlcPlayer.VLCisPlaying()){
            vlcPlayer.mediaPlay();
            button_play.setBackgroundResource(R.drawable.control_pause);
        }

        // The flag flips on each call, so consecutive presses alternate between fullscreen
        // landscape and portrait with the toolbar.
        if (m_isLandscape) {
            m_isLandscape = false;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            toolbar.setVisibility(View.VISIBLE);
            CommonUtil.exitFullScreen(PlaybackVlcActivity.this);
        } else {
            m_isLandscape = true;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            toolbar.setVisibility(View.INVISIBLE);
            CommonUtil.enterFullScreen(PlaybackVlcActivity.this);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Called only for configuration changes the activity handles itself; it reapplies the app
        // language each time.
        super.onConfigurationChanged(newConfig);

        //匹配系统语言
        CommonUtil.changeAppLanguage(PlaybackVlcActivity.this);

    }

    /**
     * Resumes playback on return if the player exists and is not released. It then syncs the
     * button icon with the actual playing state.
     */
    protected void onResume() {
        super.onResume();
        videoLayout = findViewById(R.id.video_surface_frame);

        if (vlcPlayer != null) {
            if (vlcPlayer.mMediaPlayer != null) {
                if(!vlcPlayer.mMediaPlayer.isReleased()){
                    vlcPlayer.mediaPlay();
                }
                if (vlcPlayer.VLCisPlaying()) {
                    button_play.setBackgroundResource(R.drawable.control_pause);
                } else {
                    button_play.setBackgroundResource(R.drawable.control_playing);
                }

            }
        }


    }

    @Override
    protected void onPause() {
        super.onPause();
        if (vlcPlayer != null) {
            // Stops rather than pauses when the screen leaves the foreground; onResume then calls
            // mediaPlay to continue.
            vlcPlayer.mediaStop();
        }
    }

    /**
     * Leaving the screen drops the pending hide, the duration probe and the player itself.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        myHandler.removeCallbacksAndMessages(null);
        if (mDisposableLength != null) {
            mDisposableLength.dispose();
        }
        if (vlcPlayer != null && vlcPlayer.mMediaPlayer != null) {
            vlcPlayer.mMediaPlayer.release();
        }
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only a change: resizing the surfaces lays them out again, which reports here once more.
        if (vlcPlayer != null && (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom)) {
            vlcPlayer.updateVideoSurfaces();
        }
    }

}
