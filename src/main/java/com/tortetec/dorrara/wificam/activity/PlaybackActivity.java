/*
 * Each onResume creates a new MediaPlayer for the path and prepares it asynchronously. Once
 * prepared, the player starts, the duration is stored, and a handler message begins repeating
 * itself every 200 ms while playing to refresh the seek bar and both time labels. Messages always
 * use what 1 and carry their kind in obj, which the handler tells apart by string value. The play
 * button pauses or resumes, and on resume it restarts the refresh loop. onPause releases the
 * player and sets the static field to null, so the next resume or tap builds a new one. The
 * player, path and duration are static, so every instance of this activity shares them.
 */
package com.tortetec.dorrara.wificam.activity;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tortetec.dorrara.wificam.R;
import com.tortetec.dorrara.wificam.utils.CommonUtil;

import java.io.IOException;

/**
 * Plays the video from the "url" extra on a SurfaceView, with a play button, seek bar and time
 * labels. The views and handler live in this screen's fields, which the listeners share.
 */
public class PlaybackActivity extends BaseAppCompatActivity implements SurfaceHolder.Callback {
    public static final String TAG = "PlaybackActivity";
    /**
     * Static, so this is shared by every instance of the activity and outlives any one of them.
     */
    private static String videoPath;
    private Context mContext;
    private Handler mVideoHandler;
    /**
     * Stays -1 until the first onPrepared. Because it is static, it keeps the last duration
     * between players until the next onPrepared replaces it.
     */
    private static int mDuration = -1;

    private static MediaPlayer mMediaPlayer;//初始化MediaPlayer
    private SurfaceView mSurface;//SurfaceView引用
    private SurfaceHolder holder;//SurfaceHolder引用

    private Button button_play;
    private SeekBar seekBar_videotime;
    private TextView textView_time;
    private TextView textView_length;
    /**
     * Delay in milliseconds between progress refreshes.
     */
    public static final int POSITION_INTERVAL = 200;
    private long videoLength;//视频的长度数值
    /**
     * Every message uses this what value; the message's kind travels in obj as an Integer.
     */
    private static final int MSG_WHAT = 1;
    // 消息内容：刷新播放进度
    private static final int MSG_UPDATE_PROGRESS = 268;
    // 消息内容：播放完成
    private static final int MSG_PLAY_COMPLETE = 265;
    /**
     * Tells message kinds apart by comparing obj's string form with "268" or "265". A refresh only
     * happens while a player exists, and it sends the next refresh only if the player is still
     * playing.
     */
    private Handler videoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String sel = msg.obj.toString();
            if (sel.equals(String.valueOf(MSG_UPDATE_PROGRESS))) {
                if (mMediaPlayer != null) {
                    float time;
                    if (mDuration != 0) {
                        // The percentage uses int arithmetic before it becomes a float. For
                        // example, position 30000 ms of 120000 gives 25, and the labels read 02:00
                        // for the length and 00:30 for the current time.
                        time = 100 * mMediaPlayer.getCurrentPosition() / mDuration;
                    } else {
                        time = 0;
                    }
                    seekBar_videotime.setProgress((int) time);
                    int i = mDuration / 1000;
                    textView_length.setText(String.format("%02d", i / 60) + ":" + String.format("%02d", i % 60));
                    int j = mMediaPlayer.getCurrentPosition() / 1000;
                    textView_time.setText(String.format("%02d", j / 60) + ":" + String.format("%02d", j % 60));
                    // This is what stops the loop once playback pauses or ends. The play button
                    // sends a new refresh message when it resumes playback.
                    if (mMediaPlayer.isPlaying()) {
                        Message msg1 = obtainMessage(MSG_WHAT, MSG_UPDATE_PROGRESS);
                        sendMessageDelayed(msg1, POSITION_INTERVAL);
                    }
                }
            } else if (sel.equals(String.valueOf(MSG_PLAY_COMPLETE))) {
                // Completion resets the elapsed label to zero and turns the button back to its
                // play image.
                textView_time.setText("00:00");
                button_play.setBackgroundResource(R.drawable.control_playing);
            }
        }
    };

    /**
     * Starts playback, then reads the duration, which is only valid once the player is prepared.
     * It then sends the first refresh through mVideoHandler, which videoPlayForLocal set.
     */
    MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            Log.i(TAG, "Prepared");
            mMediaPlayer.start();
            mDuration = mMediaPlayer.getDuration();
            Message msg = mVideoHandler.obtainMessage(MSG_WHAT, MSG_UPDATE_PROGRESS);
            mVideoHandler.sendMessage(msg);
        }
    };

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_playback);
        mContext = this;

        // The intent must carry extras with a "url" string, or this line throws.
        videoPath = getIntent().getExtras().getString("url");
        button_play = findViewById(R.id.button_play);
        button_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no player, for example after onPause released it, a tap builds and prepares
                // a new one. Otherwise the tap pauses or resumes the existing player.
                if (mMediaPlayer == null) {
                    videoPlayForLocal(videoPath, mContext, videoHandler, holder, null);
                    button_play.setBackgroundResource(R.drawable.control_pause);
                } else {
                    if (mMediaPlayer.isPlaying()) {
                        if (mMediaPlayer != null) {
                            mMediaPlayer.pause();
                        }
                        button_play.setBackgroundResource(R.drawable.control_playing);
                    } else {
                        if (mMediaPlayer != null) {
                            mMediaPlayer.start();//开启播放
                            Message msg = mVideoHandler.obtainMessage(MSG_WHAT, MSG_UPDATE_PROGRESS);//更新SeekBar
                            mVideoHandler.sendMessage(msg);
                        }
                        button_play.setBackgroundResource(R.drawable.control_pause);
                    }
                }
            }
        });
        seekBar_videotime = findViewById(R.id.seekBar_videotime);
        seekBar_videotime.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Converts the 0–100 progress back to milliseconds. For example, progress 50 with
                // a duration of 120000 seeks to 60000.
                float pos = seekBar.getProgress();
                pos = pos / 100 * mDuration;
                mMediaPlayer.seekTo((int) pos);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Only copies the current duration into videoLength; seeking happens when the drag
                // ends.
                videoLength = mDuration;
            }
        });
        textView_time = findViewById(R.id.textView_time);
        textView_length = findViewById(R.id.textView_length);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        CommonUtil.changeAppLanguage(this);
    }

    /**
     * 获取视频文件信息
     *
     * @param extractor
     * @param MEDIA
     * @return 返回视频文件信息索引
     */
    private int getMediaTrackIndex(MediaExtractor extractor, String MEDIA) {
        // Returns the index of the first track whose MIME type starts with the given prefix, for
        // example "video/", or -1 if no track matches.
        int trackIndex = -1;
        for (int index = 0; index < extractor.getTrackCount(); ++index) {
            MediaFormat trackFormat = extractor.getTrackFormat(index);
            if (trackFormat.getString(MediaFormat.KEY_MIME).startsWith(MEDIA)) {
                trackIndex = index;
                break;
            }
        }
        return trackIndex;
    }

    /**
     * 重写Activity的onResume()方法
     */
    @Override
    protected void onResume() {
        super.onResume();
        // 获取SurfaceView并为SurfaceView的SurfaceHolder添加Callback监听器
        mSurface = findViewById(R.id.surface);
        holder = mSurface.getHolder();
        holder.addCallback(this);

        Log.e("url", videoPath);
        // Each resume needs a new player because onPause released the previous one.
        videoPlayForLocal(videoPath, mContext, videoHandler, holder, null);
        videoLength = mDuration;
        // Preparing is asynchronous, so the player is normally not playing yet at this point, and
        // the pause image appears ahead of the automatic start in onPrepared.
        if (mMediaPlayer.isPlaying()) {
            button_play.setBackgroundResource(R.drawable.control_playing);
        } else {
            button_play.setBackgroundResource(R.drawable.control_pause);
        }
    }

    /**
     * 重写Activity的onPause()方法
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.i(TAG, "Video Stop");
        // Releasing the player and setting the field to null makes both the play button and the
        // next onResume build a new player.
        if (mMediaPlayer != null) {
            // 不停释放mediaPlayer的占用的资源，对于MediaPlayer，当播放视频完成或者回调回调了OnCompletion事件时，
            mMediaPlayer.release();
            // 不能自动的释放Mediaplayer占用的资源，因此必须不停去释放资源。
            mMediaPlayer = null;
        }
    }

/*====================================================================
     *Name：videoPlayForLocal                        
     *Variable：
     * 	Strong ： 视频路径
     * 	Context：上下文
     *  Handler:handler参数
     *  Surfaceholder:SurfaceView控件
     *  SurfaceView：SurfaceView控件
     *Realize：创建MediaPlayer并开始播放
    ====================================================================*/

    private void videoPlayForLocal(String path, final Context context,
                                          Handler handler, SurfaceHolder holder, SurfaceView surfaceView) {
        // Stores the handler the listeners post to, then creates a fresh player.
        mVideoHandler = handler;
        // A new player each call; the field now points to this one for every listener and handler.
        mMediaPlayer = new MediaPlayer();
        if (!playVideo(path, holder)) {
            // An address that cannot be opened leaves the player idle: say so and close the screen.
            Toast.makeText(context, R.string.tip_failed, Toast.LENGTH_SHORT).show();
            ((Activity) context).finish();
            return;
        }

        // Attaches the surface in surfaceCreated. Because it reads the static field, it uses
        // whichever player is current when the surface appears.
        holder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                mMediaPlayer.getTrackInfo();
                mMediaPlayer.setDisplay(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });
    }

    /**
     * Returns false for an empty path or when any of the caught exceptions is thrown while setting
     * up the source. reset puts the player back to idle first, so setDataSource is legal. The
     * listeners are set after prepareAsync, and onPrepared still reaches the player because the
     * prepare callback arrives on the looper after this method returns.
     */
    private boolean playVideo(String path, SurfaceHolder holder) {
        try {
            // 设置需要播放的视频
            if ("".equals(path)) {
                return false;
            }
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(path);
            mMediaPlayer.prepareAsync();
            mMediaPlayer.setOnPreparedListener(mPreparedListener);
            mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
            mMediaPlayer.setOnCompletionListener(mCompletionListener);
            return true;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        CommonUtil.changeAppLanguage(this);
    }

    /**
     * The surface callbacks the activity implements do nothing. Attaching the display happens in
     * the callback that videoPlayForLocal registers.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    /**
     * 播放完成监听
     */
    MediaPlayer.OnCompletionListener mCompletionListener =
            new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    Log.i(TAG, "Completion");
                    //通过Handler更新UI上的组件状态
                    Message msg = mVideoHandler.obtainMessage(MSG_WHAT, MSG_PLAY_COMPLETE);
                    mVideoHandler.sendMessage(msg);
                    mMediaPlayer.seekTo(0);
                }
            };
    /**
     * Static and shared by every player; it only logs the percentage that has been buffered.
     */
    static MediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener =
            new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    Log.i(TAG, "Buffering Update  " + percent + " %");
                }
            };

}
