/*
 * Plays a recorded video on a TextureView while a WebView map page shows the GPS track stored with
 * that video, keeping the two in step. onCreate wires the views, starts a 5 s auto-hide of the
 * controls and loads the map page. When the page finishes loading, the track is fetched off the
 * main thread, handed to the page's JavaScript, and a start request is posted. The player is
 * created only when the texture surface appears and starts once prepared; videoHandler then polls
 * its position every 500 ms while playing, updating the seek bar, the clock and the map's current
 * second. The zoom and home buttons switch between a 200 dp portrait strip and a full landscape
 * view.
 */
package com.tortetec.dorrara.wificam.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.DragEvent;
import android.view.MenuItem;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.tortetec.dorrara.wificam.R;
import com.tortetec.dorrara.wificam.activity.crop.VideoTrimmerActivity;
import com.tortetec.dorrara.wificam.utils.CommonUtil;
import com.tortetec.dorrara.wificam.utils.IOUtils;
import com.tortetec.util.VideoExtractor;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.dorrara.nvt.util.Util;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

/**
 * Acts as its own SurfaceTextureListener, so the player follows the TextureView's surface: it is
 * created when the surface becomes available and paused when the surface is destroyed.
 */
public class MapVideoActivity extends BaseAppCompatActivity implements TextureView.SurfaceTextureListener {

    private String TAG = "MapVideoActivity";

    private TextureView mVideoView;
    private Button button_play;
    private SeekBar seekBar_videotime;
    private TextView textView_time, textView_length;
    private String videoName;
    private WebView mWebView;
    /**
     * True while the control and seek bar panels are hidden; the 5 s auto-hide sets it and taps on
     * the video flip it.
     */
    private boolean isPanelHide = false;
    private Disposable mDisposableGetGps;
    private LinearLayout control_relativeLayout;
    private RelativeLayout seekbar_relativeLayout;

    Button button_zoom;
    private Bundle savedInstanceState;
    private RelativeLayout map_relativeLayout;
    private RelativeLayout video_container;
    /**
     * Set once a non-empty track has been sent to the map; it gates every later call into the
     * page's JavaScript.
     */
    private boolean isGpsExist = false;

    private MediaPlayer mMediaPlayer = null;
    /**
     * Becomes true in onPrepared; VIDEO_AUTO_START keeps retrying until it is set.
     */
    private boolean mVideoHasPrepared;
    /**
     * Duration in milliseconds, -1 until the player is prepared; the position loop clamps zero or
     * below to 1 before dividing.
     */
    private int mDuration = -1;

    /**
     * Wraps the TextureView's SurfaceTexture; it is replaced each time the texture becomes
     * available and released in onDestroy.
     */
    private Surface mSurface;

    /**
     * Handed to MediaPlayer.setDataSource and to the trimmer used for sharing.
     */
    private String videoPath;

    private String mWebUrlString;

    /**
     * Extra "type": 1 selects the file-movie title, and any other value the DVR title.
     */
    private int type;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow first leaves landscape instead of closing, so one press returns to the
        // portrait video and map and a second press goes back.
        if (item.getItemId() == android.R.id.home) {
            if (m_isLandscape) {
                m_isLandscape = false;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                onBackPressed();
            }


        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_video);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Extras must carry "url" for playback and "name", the file name under the local movie
        // folder used to find the GPS track.
        videoPath = bundle.getString("url");
        videoName = bundle.getString("name");
        type = bundle.getInt("type", 0);
        this.savedInstanceState = savedInstanceState;
        // Order matters: init_view finds the top bar that initTopBar styles, and init_Video finds
        // the play button and panels before init_Map loads the page, whose completion fetches GPS
        // and touches button_play.
        init_view();
        initTopBar();
        init_Video();
        init_Map();

    }

    QMUITopBarLayout mTopBar;

    private void initTopBar() {
        // Makes the status bar translucent before the title and buttons are added to the top bar.
        QMUIStatusBarHelper.translucent(this);
        if(type==1){
            mTopBar.setTitle(getString(R.string.file_movie));

        }else{
            mTopBar.setTitle(getString(R.string.wifi_dvr_title));

        }
        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Share hands the video path to the trimmer screen rather than sharing the file directly.
        mTopBar.addRightTextButton(R.string.action_share, R.id.qmui_topbar_item_right_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoTrimmerActivity.call(MapVideoActivity.this, videoPath);
            }
        });
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        CommonUtil.changeAppLanguage(this);
        Log.i(TAG, "onConfigurationChanged");
        // m_isLandscape is set by the zoom and home buttons before they request the orientation.
        // Portrait keeps a strip 200 dp high; landscape fills the parent.
        if (!m_isLandscape) {
            button_zoom.setBackgroundResource(R.drawable.icon_action_allscreen);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, QMUIDisplayHelper.dp2px(this, 200));
            mVideoView.setLayoutParams(layoutParams);
            // Notifies the texture's listener, which is this activity, after the size change.
            mVideoView.getSurfaceTextureListener().onSurfaceTextureUpdated(mVideoView.getSurfaceTexture());
        } else {
            button_zoom.setBackgroundResource(R.drawable.icon_action_half);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mVideoView.setLayoutParams(layoutParams);
            mVideoView.getSurfaceTextureListener().onSurfaceTextureUpdated(mVideoView.getSurfaceTexture());
        }
    }

    private void init_view() {
        mTopBar = findViewById(R.id.topbar);
        button_zoom = findViewById(R.id.button_zoom);
        // Toggles m_isLandscape and locks the matching orientation, hiding the top bar and panels
        // in landscape and showing them in portrait; onConfigurationChanged then resizes the
        // video.
        button_zoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (m_isLandscape) {
                    m_isLandscape = false;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    hidePanel(false);

                } else {
                    m_isLandscape = true;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    hidePanel(true);
                }

            }

        });
        map_relativeLayout = findViewById(R.id.map_relativeLayout);

    }

    private void init_Map() {
        SharedPreferences sp = getSharedPreferences("MAP", Context.MODE_PRIVATE);
        // The "type" value in the "MAP" preferences chooses the page. A value of 1, also the
        // default when unset, loads the second page. A value of 0 or any other value ends on the
        // first page, because the else branch assigns it again.
        int map_mode = sp.getInt("type", 1);

        if (map_mode == 0) {
            mWebUrlString = "http://maps.example/googlemap.html";
        }
        if (map_mode == 1) {
            mWebUrlString = "http://maps.example/baidumap.html";
        } else {
            mWebUrlString = "http://maps.example/googlemap.html";
        }

        map_relativeLayout = findViewById(R.id.map_relativeLayout);
        video_container = findViewById(R.id.video_container);
        mWebView = findViewById(R.id.webview);

        mWebView.getSettings().setDatabaseEnabled(true);
        mWebView.setFocusable(true);
        mWebView.requestFocus();
        String dir = this.getApplicationContext().getDir("database",
                Context.MODE_PRIVATE).getPath(); //获取地理位置数据库路径

        // The page is always fetched rather than read from cache. JavaScript must stay on because
        // the track, the length and the current second are all pushed through javascript: URLs.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setBlockNetworkImage(false);
        mWebView.getSettings().setLoadsImagesAutomatically(true); //让WebView自动加载图片资源
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWebView.getSettings().setSupportZoom(false); //设置是否支持缩放
        mWebView.getSettings().setJavaScriptEnabled(true); //支持js
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setGeolocationEnabled(true);
        mWebView.getSettings().setGeolocationDatabasePath(dir);
        mWebView.getSettings().setDomStorageEnabled(false);

        //页面加载完成后读取 GPS，加载失败时隐藏地图
        WebViewClient client = new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                CommonUtil.log("onPageFinished");
                getGPSInfo();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                CommonUtil.log("onReceivedError");
                mWebView.setVisibility(View.GONE);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                video_container.setLayoutParams(layoutParams);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                CommonUtil.log("onReceivedHttpError");
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                super.onReceivedHttpAuthRequest(view, handler, host, realm);
                CommonUtil.log("onReceivedHttpAuthRequest");
            }
        };
        mWebView.setWebViewClient(client);

        //处理js alert
        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                Log.e(TAG, "onJsAlert: " + message);
                return true;
            }

        };
        mWebView.setWebChromeClient(webChromeClient);
        mWebView.loadUrl(mWebUrlString);
        mWebView.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                // A drag clears isFollow, and a runnable on videoHandler sets it back 3000 ms
                // later; each drag event posts another runnable.
                isFollow = false;
                videoHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isFollow = true;
                    }
                }, 3000);
                return false;
            }
        });
    }


    private void getGPSInfo() {

        // A non-cancelable loading dialog covers the fetch; both the success and error consumers
        // dismiss it.
        final QMUITipDialog tipDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(getString(R.string.tip_loading))
                .create();
        tipDialog.show();

        tipDialog.setCancelable(false);

        // featchGpsInfoString reads files, so it runs on the io scheduler and the result is
        // handled on the main thread. The Disposable is kept so onDestroy can stop delivery to a
        // destroyed WebView.
        mDisposableGetGps = Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return featchGpsInfoString();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String totalGpsInfo) throws Exception {
                tipDialog.dismiss();

                if (!TextUtils.isEmpty(totalGpsInfo)) {
                    isGpsExist = true;
                    // mDuration may still be -1 if the player has not prepared, giving 0 here;
                    // onPrepared sends the real length later because isGpsExist is already set.
                    // Example: 95400 ms becomes 95.
                    int secondTotal = mDuration / 1000;
                    mWebView.loadUrl("javascript:mapInit('" + totalGpsInfo + "')");
                    mWebView.loadUrl("javascript:setVedioLen('" + secondTotal + "')");
                } else {
                    Log.i(TAG, "locItem valid = false");
                    // An empty track marks GPS invalid, so later setFullScreen(false) calls leave
                    // the map panel as it is instead of making it visible.
                    m_isGpsUnValid = true;
                    CommonUtil.log("no gps or gps msg error");
                }

                //开始播放
                Message message = videoHandler.obtainMessage(VIDEO_AUTO_START);
                videoHandler.sendMessage(message);
                button_play.setBackgroundResource(R.drawable.control_pause);

            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // On failure only the dialog is dismissed; no start request is posted here.
                Log.i(TAG, "featchGpsInfoString error");
                tipDialog.dismiss();
                throwable.printStackTrace();
            }
        });
    }

    /**
     * Shows or hides the top bar together with both panels. It leaves isPanelHide alone, so
     * callers must update that flag themselves.
     */
    private void hidePanel(boolean hide) {
        if (hide) {
            mTopBar.setVisibility(View.GONE);
            control_relativeLayout.setVisibility(View.GONE);
            seekbar_relativeLayout.setVisibility(View.GONE);

        } else {
            mTopBar.setVisibility(View.VISIBLE);
            control_relativeLayout.setVisibility(View.VISIBLE);
            seekbar_relativeLayout.setVisibility(View.VISIBLE);
        }
    }

    //配置视频控制
    private void init_Video() {


        // Message 1000 after 5 s runs myHandler's auto-hide of the two control panels.
        myHandler.sendEmptyMessageDelayed(1000, 5000);

        mVideoView = this.findViewById(R.id.mVideoView);


        mVideoView.setSurfaceTextureListener(this);

        mVideoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap clears every pending myHandler message, restarts the 5 s timer and
                // toggles the panels. The top bar is then forced hidden in landscape and visible
                // in portrait, regardless of the toggle.
                myHandler.removeCallbacksAndMessages(null);
                myHandler.sendEmptyMessageDelayed(1000, 5000);
                if (m_isLandscape) {

                    if (isPanelHide) {
                        hidePanel(false);
                        isPanelHide = false;

                    } else {
                        hidePanel(true);
                        isPanelHide = true;
                    }
                    mTopBar.setVisibility(View.GONE);

                } else {
                    if (isPanelHide) {

                        hidePanel(false);
                        isPanelHide = false;

                    } else {
                        hidePanel(true);
                        isPanelHide = true;
                    }
                    mTopBar.setVisibility(View.VISIBLE);
                }
            }
        });


        control_relativeLayout = this.findViewById(R.id.control_relativeLayout);
        seekbar_relativeLayout = this.findViewById(R.id.seekbar_relativeLayout);

        button_play = this.findViewById(R.id.button_play);

        seekBar_videotime = this.findViewById(R.id.seekBar_videotime);
        textView_time = this.findViewById(R.id.textView_time);
        textView_length = this.findViewById(R.id.textView_length);

        View.OnClickListener playClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.equals(button_play)) {
                    // Before the player exists, the button only shows the pause icon; playback
                    // starts once the surface appears and the player prepares.
                    if (mMediaPlayer == null) {
                        button_play.setBackgroundResource(R.drawable.control_pause);
                    } else if (mMediaPlayer.isPlaying()) {
                        if (mMediaPlayer != null) {
                            mMediaPlayer.pause();
                        }
                        button_play.setBackgroundResource(R.drawable.control_playing);
                    } else {
                        if (mMediaPlayer != null) {
                            mMediaPlayer.start();

                            //开始播放
                            Message message = videoHandler.obtainMessage(VIDEO_AUTO_START);
                            videoHandler.sendMessage(message);
                        }
                        button_play.setBackgroundResource(R.drawable.control_pause);
                    }
                }
            }
        };


        button_play.setOnClickListener(playClickListener);

        seekBar_videotime.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // 触发操作，拖动
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                if (fromUser) {
                    // Progress is a 0-100 percentage scaled to milliseconds: with mDuration
                    // 120000, progress 40 seeks to 48000.
                    mMediaPlayer.seekTo((int) (progress / 100.0f * mDuration));
                }
            }

            // 表示进度条刚开始拖动，开始拖动时候触发的操作
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // 停止拖动时候
            public void onStopTrackingTouch(SeekBar seekBar) {
                float progress = seekBar.getProgress();
                // Seeks again on release so the final thumb position is applied.
                mMediaPlayer.seekTo((int) (progress / 100.0f * mDuration));
            }
        });

    }


    /**
     * Handles only message 1000, posted 5 s after start and after each tap, and hides the panels
     * but not the top bar.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1000) {
                isPanelHide = true;
                control_relativeLayout.setVisibility(View.GONE);
                seekbar_relativeLayout.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        if (mWebView != null)
            mWebView.onResume();

        // Every resume restores the portrait layout: the map panel unless GPS was found invalid,
        // zero rotation, and both control panels.
        setFullScreen(false);
    }

    /**
     * Runs on the io thread. It returns the TS track filtered to entries with at most 13 comma
     * fields; failing that, the contents of a .txt track when a matching .mp4 exists; otherwise an
     * empty string.
     */
    private String featchGpsInfoString() {
        StringBuffer stringBuffer = new StringBuffer();

        // The TS path is built from videoName under the local movie folder, not from videoPath.
        String videoFilePath = Util.local_movie_path + "/" + videoName;
        CommonUtil.log("start featchGpsInfoString for TS");
        String gpsInfo = "";

        try {
            gpsInfo = VideoExtractor.getGpsFromTSVideo(videoFilePath);
        } catch (Exception e) {
            CommonUtil.log("local video play -- gps info error");
        }

        CommonUtil.log("start featchGpsInfoString for TS gpsInfo=" + gpsInfo);
        if (gpsInfo != null && gpsInfo.length() > 0) {

            String[] itemGps;
            // Entries are separated by semicolons, and each kept entry is re-appended with its
            // semicolon, so "a,b;c,d" becomes "a,b;c,d;".
            String[] gpsList = gpsInfo.split(";");
            for (int i = 0; i < gpsList.length; i++) {
                Log.i(TAG, "one gps info = " + gpsList[i] + "\n");
                itemGps = gpsList[i].split(",");
                if (itemGps.length <= 13)
                    stringBuffer.append(gpsList[i] + ";");
            }

            Log.i(TAG, "stringBuffer = " + stringBuffer.toString());
        } else {
            Log.i(TAG, "gps info error");
        }
        if (!TextUtils.isEmpty(stringBuffer.toString())) {
            return stringBuffer.toString();
        }

        // Fallback: for the name "A.TS" this checks for "A.mp4" in the movie folder and, if it
        // exists, reads "A.txt" from the GPS list folder. The replace is case-sensitive, so other
        // extensions leave the name unchanged.
        String mp4_name = videoName.replace(".TS", ".mp4");
        CommonUtil.log("start featchGpsInfoString mp4Name==" + mp4_name);
        String path = Util.local_movie_path + "/" + mp4_name;
        File file_sp = new File(path);
        if (file_sp.exists()) {

            int dotIndex = videoName.lastIndexOf(".");
            String gpsPath = Util.gps_list_path + "/" + videoName.substring(0, dotIndex) + ".txt";
            CommonUtil.log("start gpspath==" + gpsPath);

            try {
                String our_gps = IOUtils.read(new File(gpsPath));
                CommonUtil.log("start gpsinfo==" + our_gps);
                if (!TextUtils.isEmpty(our_gps)) {

                    return our_gps;

                }
            } catch (IOException e) {
                e.printStackTrace();

            }
        }

        return stringBuffer.toString();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Only the icon changes here; the player itself is paused by onSurfaceTextureDestroyed
        // when the texture goes away.
        button_play.setBackgroundResource(R.drawable.control_playing);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is released before its Surface, and the GPS subscription is disposed before
        // the WebView is destroyed.
        releaseMediaPlayer();

        if (null != mSurface) {
            mSurface.release();
            mSurface = null;
        }

        mVideoHasPrepared = false;
        if (mDisposableGetGps != null) {
            mDisposableGetGps.dispose();
        }
        mWebView.destroy();
        CommonUtil.changeAppLanguage(this);
        // Removing all messages drops the pending position poll, auto-start retries and drag
        // runnables before the handlers are nulled.
        if (null != videoHandler) {
            videoHandler.removeCallbacksAndMessages(null);
        }
        if (null != myHandler) {
            myHandler.removeCallbacksAndMessages(null);
        }
        videoHandler = null;
        myHandler = null;
    }

    /**
     * Resets the player and loads asynchronously; onPrepared records the duration and starts
     * playback. Any exception here, such as a bad path, shows a failure toast and closes the
     * screen.
     */
    private void playVideo(String uri) {
        try {
            Log.w(TAG, "Media load url = " + uri);
            mMediaPlayer.reset();
            mMediaPlayer.setSurface(mSurface);
            mMediaPlayer.setDataSource(uri);
            mMediaPlayer.prepareAsync();
            mMediaPlayer.setOnPreparedListener(mPreparedListener);
            mMediaPlayer.setOnCompletionListener(mCompletionListener);
            mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
            mMediaPlayer.setScreenOnWhilePlaying(true);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        } catch (Exception e) {
            Log.w(TAG, "Media load failed");
            // The player would never prepare: say so and close the screen
            Toast.makeText(this, R.string.tip_failed, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void releaseMediaPlayer() {
        if (mMediaPlayer != null) {
            // Detaches the surface before release; nulling the field makes later null checks skip
            // the player.
            mMediaPlayer.setSurface(null);
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        CommonUtil.log("onSurfaceTextureAvailable");
        mSurface = new Surface(surface);
        if (surface == null) {
            return;
        }

        // The first available texture creates the player and loads videoPath. A later one, after
        // the texture was destroyed and recreated, only attaches the new Surface to the existing,
        // paused player.
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            playVideo(videoPath);
        } else {
            mMediaPlayer.setSurface(mSurface);

        }

    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        CommonUtil.log("onSurfaceTextureDestroyed");
        // Pauses rather than releases, so the player and its position survive until the texture
        // returns.
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
        }

        if (button_play != null) {
            button_play.setBackgroundResource(R.drawable.control_playing);
        }

        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // Milliseconds; the position loop, the seek bar and the map length all divide by this
            // value.
            mDuration = mMediaPlayer.getDuration();
            mVideoHasPrepared = true;
            // a map that got its track before this gets the length now
            if (isGpsExist) {
                mWebView.loadUrl("javascript:setVedioLen('" + mDuration / 1000 + "')");
            }
            // Starts directly; the VIDEO_AUTO_START posted after the GPS fetch then finds
            // mVideoHasPrepared set and starts the position loop.
            mp.start();

        }
    };
    MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // 结束，通知handler线程处理
            Message message = videoHandler.obtainMessage(1, VIDEO_PLAY_FINISHED);
            videoHandler.sendMessage(message);
            mMediaPlayer.seekTo(0);

        }
    };
    MediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {

        }
    };


    /**
     * Cleared while the map is dragged; set again 3 s later or when playback finishes.
     */
    boolean isFollow = true;
    private Handler videoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // VIDEO_AUTO_START is recognized by what; every other message must carry an obj, which
            // is compared as text with the constant codes.
            if (msg.what == VIDEO_AUTO_START) {
                if (mVideoHasPrepared) {
                    mMediaPlayer.start();

                    // Starts the position loop right after starting playback.
                    Message m = videoHandler.obtainMessage(1, VIDEO_CURRENT_POSITION);
                    videoHandler.sendMessage(m);

                } else {
                    // 未准备好时延时重试
                    Message msg2 = videoHandler.obtainMessage(VIDEO_AUTO_START);
                    videoHandler.sendMessageDelayed(msg2, 200);
                }
                return;
            }
            String value = msg.obj.toString();
            if (value.equals(String.valueOf(VIDEO_CURRENT_POSITION))) {

                if (mMediaPlayer != null) {

                    // Clamping to 1 avoids dividing by zero before the duration is known.
                    if (mDuration <= 0) {
                        mDuration = 1;
                    }
                    // Integer percentage: 30000 ms into 120000 ms gives 30000*100/120000 = 25.
                    float progress = mMediaPlayer.getCurrentPosition() * 100 / mDuration;
                    seekBar_videotime.setProgress((int) progress);
                    int index = mDuration / 1000;
                    // Minutes and seconds from whole seconds, so 125 s shows "02:05". Minutes do
                    // not wrap at an hour, so 3725 s shows "62:05".
                    textView_length.setText(String.format("%02d", index / 60) + ":" + String.format("%02d", index % 60));
                    index = mMediaPlayer.getCurrentPosition() / 1000;
                    textView_time.setText(String.format("%02d", index / 60) + ":" + String.format("%02d", index % 60));
                    // Reschedules itself every 500 ms only while playing, so pausing or finishing
                    // ends the loop.
                    if (mMediaPlayer.isPlaying()) {
                        Message m = obtainMessage(1, VIDEO_CURRENT_POSITION);
                        sendMessageDelayed(m, POSITION_INTERVAL);
                    }

                    if (isGpsExist) {
                        CommonUtil.log("current sec2=" + index);
                        // The map receives the same current second that textView_time shows.
                        mWebView.loadUrl("javascript:curPlaySecond('" + index + "')");

                        if (isFollow) {
                        }
                    }
                }
            } else if (value.equals(String.valueOf(VIDEO_PLAY_FINISHED))) {
                isFollow = true;
                // Finishing resets the clock text and the play icon; the seek bar keeps its last
                // progress.
                textView_time.setText("00:00");
                button_play.setBackgroundResource(R.drawable.control_playing);
            }
        }
    };


    /**
     * Message codes: VIDEO_AUTO_START travels in what and the other two in obj. POSITION_INTERVAL
     * is the poll period in milliseconds.
     */
    private final int VIDEO_AUTO_START = 2;
    private final int VIDEO_CURRENT_POSITION = 268;
    private final int VIDEO_PLAY_FINISHED = 265;
    private final int POSITION_INTERVAL = 500;
    /**
     * Tracks the orientation this screen requested, not the device's actual orientation.
     */
    private boolean m_isLandscape = false;

    /**
     * In this class only onResume calls it, passing false. For a 1080x1920 display, the true
     * branch would size the view 1920 by 1080, rotate it 90 degrees, stretch X by about 1.78, and
     * hide the map and panels.
     */
    private void setFullScreen(boolean full) {
        if (full) {
            map_relativeLayout.setVisibility(View.GONE);
            mVideoView.setRotation(90);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(displayMetrics.heightPixels, displayMetrics.widthPixels);
            layoutParams.width = displayMetrics.heightPixels;
            layoutParams.height = displayMetrics.widthPixels;
            mVideoView.setScaleX((float) displayMetrics.heightPixels / displayMetrics.widthPixels);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            mVideoView.setLayoutParams(layoutParams);
            control_relativeLayout.setVisibility(View.GONE);
            seekbar_relativeLayout.setVisibility(View.GONE);
        } else {
            if (!m_isGpsUnValid) {
                map_relativeLayout.setVisibility(View.VISIBLE);
            }
            mVideoView.setRotation(0);

            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            control_relativeLayout.setVisibility(View.VISIBLE);
            seekbar_relativeLayout.setVisibility(View.VISIBLE);

        }

    }

    /**
     * Set when the fetch returned no track; it keeps the map panel from being shown on later
     * resumes.
     */
    private boolean m_isGpsUnValid = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 with RESULT_OK must carry a "temppath" extra naming the file to share.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                String tempPath = data.getStringExtra("temppath");
                CommonUtil.shareFile(this, new File(tempPath));
            }
        }
    }




    /**
     * Opens the file in an external video viewer through a FileProvider content URI with read
     * access granted; the flags start the viewer in a new, cleared task.
     */
    private void startFile(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri contentUri = FileProvider.getUriForFile(this, "com.tortetec.wifiexample.fileprovider", file);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(contentUri, "video/*");
        startActivity(intent);


    }


}
