/*
 * Plays one video file, whose path comes from the "url" intent extra, in a VideoView with a
 * toolbar, a play/pause button, a zoom button, a seek bar and elapsed and total time labels. The
 * total length in seconds is found in two ways: FFmpeg reads it on a new thread, and the player
 * reports it once it is prepared. Either result starts a handler loop that refreshes the time
 * label and seek bar every 500 ms. The same handler hides the controls 5 s after its timer was
 * last reset. The zoom button and back key switch between portrait and landscape full screen, and
 * configuration changes resize the video frame to match.
 */
package com.tortetec.dorrara.wificam.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.widget.Toolbar;

import com.tortetec.dorrara.wificam.R;
import com.tortetec.dorrara.wificam.utils.CommonUtil;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.xyw.ffmpeglib.FFmpegHelp;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Callable;

public class PlaybackGsyActivity extends BaseAppCompatActivity implements View.OnLayoutChangeListener {
    public final static String TAG = "PlaybackActivity";

    private Context mContext;

    private String videoPath;
    private View controllLayout;
    private Toolbar toolbar;

    private VideoView mVideoview;
    private FrameLayout videoLayout;
    private TextView textView_time;
    private TextView textView_length;
    private Button button_play;
    private View button_zoom;
    private SeekBar seekBar_videotime;
    /**
     * Total length in whole seconds, 0 until a duration is known; the progress loop only keeps
     * running while it is above 0.
     */
    private long videoLength = 0;
    /**
     * Kept so onDestroy can cancel the FFmpeg duration read if it is still running.
     */
    private Disposable mDisposableLength;

    /**
     * Message 1000 hides the controls and message 1 is the progress tick; both are re-posted from
     * several places, so each poster removes pending copies first.
     */
    private Handler myHandler = new Handler() {
        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Hides only the control layout; the toolbar keeps its visibility until the next tap
            // on the video.
            if (msg.what == 1000) {
                // Hide the controls
                controllLayout.setVisibility(View.INVISIBLE);
                isControllerHidded = true;
            }else if (msg.what == 1 && videoLength > 0) {
                // Update the elapsed time and the progress (percent) every 500 ms
                long s = mVideoview.getCurrentPosition() / 1000;
                // Elapsed time is shown as whole minutes and seconds, e.g. 125 s becomes "02:05".
                textView_time.setText(String.format("%02d",(s/60))+":"+String.format("%02d",(s%60)));
                // Position in ms divided by 10 and by the length in seconds gives a percentage,
                // e.g. 30500 ms of a 65 s video gives 3050 / 65 = 46.
                seekBar_videotime.setProgress((int)(mVideoview.getCurrentPosition()/10/videoLength));
                // The tick re-posts itself only from inside this branch, so the loop ends as soon
                // as a tick finds videoLength at 0.
                myHandler.sendEmptyMessageDelayed(1, 500);
            }
        }
    };

    private boolean m_isLandscape = false;
    private boolean isControllerHidded = false;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Routing the home arrow through onBackPressed makes it leave landscape first instead of
        // closing the screen straight away.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playback_ijk);
        CommonUtil.setTopStatusBarColor(this, R.color.background_blue_2);
        CommonUtil.setTopStatusBarTextColor(this, 1);
        mContext = this;

        Bundle extras = getIntent().getExtras();
        videoPath = extras.getString("url");

        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.qmui_icon_topbar_back);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setVisibility(View.INVISIBLE);

        // Hide the controls after 5 seconds
        myHandler.sendEmptyMessageDelayed(1000, 5000);

        controllLayout = findViewById(R.id.RelativeLayout3);
        mVideoview = findViewById(R.id.video_player);
        videoLayout = findViewById(R.id.video_surface_frame);
        mVideoview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the controls, but keeps the toolbar hidden while in landscape full screen.
                if (isControllerHidded) {
                    if (m_isLandscape) {
                        toolbar.setVisibility(View.INVISIBLE);
                    }else{
                        toolbar.setVisibility(View.VISIBLE);
                    }
                    controllLayout.setVisibility(View.VISIBLE);
                    isControllerHidded = false;
                }else {
                    toolbar.setVisibility(View.INVISIBLE);
                    controllLayout.setVisibility(View.INVISIBLE);
                    isControllerHidded = true;
                }
                // Restart the hide timer
                myHandler.removeMessages(1000);
                myHandler.sendEmptyMessageDelayed(1000, 5000);
            }
        });

        button_zoom = findViewById(R.id.video_zoom);
        button_zoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onZoom();
            }
        });
        button_play = findViewById(R.id.button_play);
        button_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mVideoview == null) {
                    button_play.setBackgroundResource(R.drawable.control_pause);
                }else if(mVideoview.isPlaying()) {
                    mVideoview.pause();
                    button_play.setBackgroundResource(R.drawable.control_playing);
                }else {
                    mVideoview.start();
                    button_play.setBackgroundResource(R.drawable.control_pause);
                }
            }
        });
        seekBar_videotime = findViewById(R.id.seekBar_videotime);
        seekBar_videotime.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @SuppressLint("CheckResult")
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Playback stays paused for the whole drag and resumes in onStopTrackingTouch.
                mVideoview.pause();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Convert the progress into a position in milliseconds
                int position =(int)(seekBar.getProgress()*videoLength*1000/seekBar.getMax());
                // E.g. progress 46 with a max of 100 on a 65 s video gives 46 * 65 * 1000 / 100 =
                // 29900 ms. The product is a long because videoLength is long.
                mVideoview.seekTo(position);
                mVideoview.start();
                button_play.setBackgroundResource(R.drawable.control_pause);
            }
        });
        // The controls start out visible; the 5 s hide message posted above hides the control
        // layout unless something resets the timer first.
        toolbar.setVisibility(View.VISIBLE);
        controllLayout.setVisibility(View.VISIBLE);

        textView_time = findViewById(R.id.textView_time);
        textView_length = findViewById(R.id.textView_length);

        // Called last because its callbacks write to the time label and play button found above.
        initVideoView();
    }

    @SuppressLint("CheckResult")
    private void getVideolength() {
        // Read the file duration with FFmpeg off the main thread
        mDisposableLength = Observable.fromCallable(new Callable<Float>() {
            @Override
            public Float call() throws Exception {
                // The result is treated as milliseconds, since the subscriber divides it by 1000
                // to get seconds.
                float duration = FFmpegHelp.getFileDuration(videoPath);

                CommonUtil.log("duration==" + duration);
                return duration;
            }
        })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Float>() {
                    @Override
                    public void accept(Float duration) throws Exception {
                        // The cast applies before the division, so 65432.7 becomes 65432 and then
                        // 65 s, shown as "01:05".
                        videoLength = (int) duration.floatValue() / 1000;
                        CommonUtil.log("videoLength==" + videoLength);
                        if (videoLength > 0) {
                            textView_length.setText(String.format("%02d",(videoLength/60)) + ":" + String.format("%02d",(videoLength%60)));
                        }
                        // Start updating the progress
                        myHandler.removeMessages(1);
                        // Removing pending ticks first keeps only one loop running when both this
                        // callback and onPrepared start it.
                        myHandler.sendEmptyMessage(1);

                        myHandler.removeMessages(1000);
                        myHandler.sendEmptyMessageDelayed(1000, 5000);

                        // Playback is started whether the duration read succeeds or fails.
                        mVideoview.start();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        CommonUtil.log("getFileDuration error==");
                        mVideoview.start();
                    }
                });
    }

    /**
     * Starts the FFmpeg duration read and sets the prepared listener before giving the player its
     * path.
     */
    private void initVideoView() {

        getVideolength();

        mVideoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                int videoWidth = mediaPlayer.getVideoWidth();
                int videoHeight = mediaPlayer.getVideoHeight();
                // Width divided by height, e.g. 1920 x 1080 gives about 1.78.
                float videoProportion = (float) videoWidth / (float) videoHeight;

                // The VideoView already fits the video into its frame, keeping its proportions, so
                // the fitted picture is scaled by the ratio of the two proportions, not by pixels.
                int screenWidth = videoLayout.getWidth();
                int screenHeight = videoLayout.getHeight();
                float screenProportion = (float) screenWidth / (float) screenHeight;
                // Scale the video view to its frame
                if (videoProportion > screenProportion){
                    mVideoview.setScaleX(videoProportion / screenProportion);
                    mVideoview.setScaleY(videoProportion / screenProportion);
                }else{
                    mVideoview.setScaleX(screenProportion / videoProportion);
                    mVideoview.setScaleY(screenProportion / videoProportion);
                }

                CommonUtil.log("onPrepared getDuration: " + mVideoview.getDuration());
                // A positive player duration replaces whatever the FFmpeg read stored, since the
                // player may report it before or after that read.
                if (mVideoview.getDuration() > 0) {
                    videoLength = mVideoview.getDuration() / 1000;
                    if (videoLength > 0) {
                        textView_length.setText(String.format("%02d",(videoLength/60)) + ":" + String.format("%02d",(videoLength%60)));
                    }
                }

                // Start updating the progress
                myHandler.removeMessages(1);
                myHandler.sendEmptyMessage(1);

                myHandler.removeMessages(1000);
                myHandler.sendEmptyMessageDelayed(1000, 5000);

                button_play.setBackgroundResource(R.drawable.control_pause);
                mVideoview.start();
            }
        });
        mVideoview.setVideoPath(videoPath);
        mVideoview.start();
    }


    @Override
    public void onBackPressed() {
        // In landscape, back returns to portrait full-width view instead of closing the activity.
        if (m_isLandscape) {
            m_isLandscape = false;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            CommonUtil.exitFullScreen(this);

            toolbar.setVisibility(View.VISIBLE);
       }else {
            super.onBackPressed();
        }
    }

    private void onZoom() {
        // Zooming also resumes a paused video and sets the pause icon to match.
        if (!mVideoview.isPlaying()) {
            mVideoview.start();
            button_play.setBackgroundResource(R.drawable.control_pause);
        }
        // Toggle between portrait and landscape full screen
        if (m_isLandscape) {
            m_isLandscape = false;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            toolbar.setVisibility(View.VISIBLE);
            CommonUtil.exitFullScreen(this);
        }else {
            m_isLandscape = true;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            toolbar.setVisibility(View.INVISIBLE);
            CommonUtil.enterFullScreen(this);
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        CommonUtil.changeAppLanguage(this);
        // The flag is taken from the new configuration, so it matches the real orientation even
        // when the rotation was not started by onZoom or back.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            m_isLandscape = true;
        } else {
            m_isLandscape = false;
        }
        if (!m_isLandscape) {
            // Portrait uses a full-width, 200 dp tall frame centred in the parent; landscape
            // matches the parent on both sides.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, QMUIDisplayHelper.dp2px(this, 200));
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            videoLayout.setLayoutParams(params);
        }else {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            videoLayout.setLayoutParams(params);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The button icon is refreshed from the player state because playback may have been paused
        // while the activity was hidden.
        if(mVideoview == null) return;
        if (!mVideoview.isPlaying()) {
            button_play.setBackgroundResource(R.drawable.control_playing);
        }else{
            button_play.setBackgroundResource(R.drawable.control_pause);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(mVideoview != null){
            mVideoview.pause();
        }
        // onPause always leaves the play icon showing, matching the paused player.
        button_play.setBackgroundResource(R.drawable.control_playing);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing every pending message stops the progress loop and the hide timer from touching
        // views after the activity is gone.
        myHandler.removeCallbacksAndMessages(null);
        // A duration read still running must not restart the player and the ticks afterwards.
        if(mDisposableLength != null){
            mDisposableLength.dispose();
        }
        if(mVideoview != null){
            // Stopping the player ends playback and decoding for the closed activity.
            mVideoview.stopPlayback();
        }
    }
}
