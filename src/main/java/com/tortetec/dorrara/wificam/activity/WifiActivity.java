/*
 * Shows the live stream from a Wi-Fi camera and drives it: recording, photos, switching camera,
 * settings and the file list. onCreate binds the views and hands device events to eventHandler. It
 * also starts the socket heartbeat, sends the app language to the camera and registers for Wi-Fi
 * broadcasts; onDestroy undoes these in turn. On each resume the device is put in mode 1 with
 * recording on, its status and clock are synced, and playback of Util.movie_url starts. A
 * one-second clock on updateUIHandler shows recording time in mRecordTime. It is started by
 * updateRecTimeUI and stopped by stopUpdateRecTimeUI, and events "1" and "2" drive both through
 * updateRecStatusUI, which also writes the shared DeviceSerivce.isRecording flag.
 */
package com.tortetec.dorrara.wificam.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tortetec.dorrara.wificam.R;
import com.tortetec.dorrara.wificam.network.ConnectService;
import com.tortetec.dorrara.wificam.network.DeviceSerivce;
import com.tortetec.dorrara.wificam.network.SocketHBModel;
import com.tortetec.dorrara.wificam.utils.CommonUtil;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.dorrara.nvt.NvtSDK;
import com.dorrara.nvt.util.Util;
import com.dorrara.utils.HttpUtil;
import com.tencent.mmkv.MMKV;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.Locale;

import tv.danmaku.ijk.media.example.application.Settings;
import tv.danmaku.ijk.media.example.widget.media.IjkVideoView;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Wifi控制界面
 */
public class WifiActivity extends BaseAppCompatActivity implements View.OnLayoutChangeListener {


    private static final String TAG = WifiActivity.class.getName();

    @BindView(R.id.topbar)
    QMUITopBarLayout mTopBar;
    @BindView(R.id.video_surface_frame)
    FrameLayout surface_frame;

    @BindView(R.id.topController)
    FrameLayout topController;

    @BindView(R.id.right_layout_land)
    View mRightLayoutLand;

    @BindView(R.id.record_time)
    TextView record_time;

    @BindView(R.id.ijkVideoView)
    IjkVideoView ijkVideoView;
    private WifiBroadcastReceiver wifiReceiver;


    @BindView(R.id.btRecord)
    Button btRecord;


    /**
     * Single loading dialog shared by every device action, built lazily in showLoadingDialog;
     * onTakePhoto and onRecord set a dismiss listener on it that stays attached for later uses of
     * the same dialog.
     */
    QMUITipDialog mTipDialog;

    /**
     * Held so the receiver can check whether the disconnect dialog is already on screen before
     * building another.
     */
    private QMUIDialog mExitDialog;

    /**
     * True while the screen is in landscape. Set by the full-screen buttons, back and home, and
     * overwritten in onConfigurationChanged from the real orientation; the tap listener and
     * myHandler read it so the side panel is only toggled or hidden in landscape.
     */
    private boolean m_isLandscape = false;

    /**
     * Seconds of recording shown in record_time. Written only on the main thread, by the tick
     * handler and the query callback, and reset to 0 by stopUpdateRecTimeUI; 0 makes the next tick
     * ask the device instead of counting.
     */
    private Integer mRecordTime=0;

    /**
     * Holds the latest device time query so stopUpdateRecTimeUI can dispose it.
     */
    private Disposable m_UpdateTimeDisposable;

    /**
     * Built with no Looper argument while the activity is constructed, so it runs on the main
     * thread and may touch views. Message 1000 is a tick that reschedules itself every second.
     */
    private Handler updateUIHandler=new Handler()
    {

        @Override
        public void handleMessage(Message msg) {
            // Any other message code is ignored.
            if (msg.what == 1000)
            {
                // 每分钟向设备查询一次录像时间，其余时间本地计时
                if(mRecordTime !=0 && mRecordTime%60 !=0)
                {
                    // Example: at 59 this branch makes it 60 and shows 01:00; on the next tick 60
                    // % 60 is 0, so the device is asked instead, and the same happens at 120, 180
                    // and so on.
                    mRecordTime++;
                }
                else
                {
                    // The query runs on an io thread, so the label below still shows the old count
                    // on this tick; the device's value appears on the next tick. A non-numeric
                    // answer throws inside the callable, the error is dropped, and the old count
                    // is kept. The answer is taken on the main thread, so one that arrives after
                    // the clock was stopped is dropped with it.
                    m_UpdateTimeDisposable = Observable.fromCallable(()-> {
                        String timeStr = NvtSDK.Instance().qryRecTime();
                        Log.i(TAG, "qryRecTime =  " + timeStr);
                        // A null or empty answer yields 0, so the count stays 0 and every
                        // following tick queries the device again until it returns a number.
                        if (!TextUtils.isEmpty(timeStr)) {
                            return Integer.valueOf(timeStr);
                        } else {
                            return 0;
                        }
                    }).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(time->{
                                mRecordTime = time;
                            },throwable -> {
                            });
                }

                Log.i(TAG,"updateRecTimeUI =  " + mRecordTime);
                // Minutes are not wrapped into hours: 125 shows as 02:05 and 3725 as 62:05.
                record_time.setText(String.format("%02d:%02d",mRecordTime/60,mRecordTime%60));
                // The loop only ends when its queued message is removed, in updateRecTimeUI,
                // stopUpdateRecTimeUI or onDestroy.
                updateUIHandler.sendEmptyMessageDelayed(1000,1000);
            }
        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_wifi);
        //开启硬件加速
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        //设置屏幕常亮
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Binding must come before initView and initTopBar, which use the bound views.
        ButterKnife.bind(this);
        // initView loads the ijk player libraries, which must be in place before onResume calls
        // setVideoPath.
        initView();
        initTopBar();
        // Device events reach eventHandler from here on; onDestroy removes the listener.
        NvtSDK.Instance().setWifiEventListener(eventHandler);//添加wifi状态监听
        //开启socket心跳
        SocketHBModel.startSocketHB();
        Log.i(TAG,"onCreate");
        // Runs on its own thread; the reply is only logged.
        sendLanguageToDevice();
        initWifiConnection();
    }


    //**********************************************wifi 监听回调**********************************************
    /**
     * 初始化Wfi 连接状态
     */
    public void initWifiConnection() {
        // The receiver is registered on this activity and removed in onDestroy through
        // unReigsterWifi.
        wifiReceiver = new WifiBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        // 监听wifi状态
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        // 监听wifi连接状态
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        //监听wifi 搜索状态
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        registerReceiver(wifiReceiver, filter);
    }

    /**
     * The null check and the reset to null below let a second call do nothing instead of
     * unregistering twice.
     */
    public void unReigsterWifi() {
        if (wifiReceiver != null) {
            unregisterReceiver(wifiReceiver);
        }
        wifiReceiver = null;
    }

    /**
     * 监控wifi 连接打开和关闭
     */
    public class WifiBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                //这个监听wifi的打开与关闭，与wifi的连接无关
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                switch (wifiState) {
                    case WifiManager.WIFI_STATE_DISABLING:
                        Log.d(TAG, "正在关闭");
                        break;
                    case WifiManager.WIFI_STATE_DISABLED:
                        Log.d(TAG, "已经关闭");
                        break;
                    case WifiManager.WIFI_STATE_ENABLING:
                        Log.d(TAG, "正在打开");
                        break;
                    case WifiManager.WIFI_STATE_ENABLED:
                        Log.d(TAG, "已经打开");
                        break;
                    case WifiManager.WIFI_STATE_UNKNOWN:
                        Log.d(TAG, "未知状态");
                        break;
                    default:
                        break;
                }
            } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                // Only three states act: DISCONNECTED shows the exit dialog, CONNECTED binds the
                // network and CONNECTING is logged; the rest are ignored.
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                Log.d(TAG, "--NetworkInfo--" + info.toString());
                if (NetworkInfo.State.DISCONNECTED == info.getState()) {//wifi没连接上
                    Log.d(TAG, "wifi没连接上");
                    // One dialog for all DISCONNECTED broadcasts. It cannot be cancelled, so
                    // leaving the screen is the only way out.
                    if (mExitDialog != null && mExitDialog.isShowing())
                        return;
                    mExitDialog = new QMUIDialog.MessageDialogBuilder(WifiActivity.this)
                            .setMessage(getString(R.string.tip_connect_has_closed))
                            .setCancelable(false)
                            .addAction(getString(R.string.action_exit), new QMUIDialogAction.ActionListener() {
                                @Override
                                public void onClick(QMUIDialog dialog, int index) {
                                    dialog.dismiss();
                                    // Finishing leads to onDestroy, which stops playback, the
                                    // heartbeat and the listeners.
                                    WifiActivity.this.finish();
                                }
                            })
                            .create(R.style.QMUI_Dialog);
                    mExitDialog.show();
                } else if (NetworkInfo.State.CONNECTED == info.getState()) {//wifi连接上了
                    Log.d(TAG, "wifi连接上了");
                    // Passes the application context, which outlives this screen, and repeats on
                    // each CONNECTED broadcast.
                    ConnectService.getInstance().bindWifiNetWork(WifiActivity.this.getApplicationContext());

                } else if (NetworkInfo.State.CONNECTING == info.getState()) {//正在连接
                    Log.d(TAG, "wifi正在连接");
                }
            } else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
                //wifi 扫描结果，不处理
            }
        }
    }
    //**********************************************wifi 监听回调**********************************************


    /**
     * 把app 的语言设置发送到Camera端
     * 语言: en , tw ,cn
     */
    private void sendLanguageToDevice() {
        // Stored choice: "0" follows the system locale, "1" to "3" pick zh_CN, zh_TW and en_US;
        // any other value leaves en_US.
        String launguage_index = MMKV.defaultMMKV().decodeString("launguage_index", "0");
        Configuration configuration = getResources().getConfiguration();
        CommonUtil.log("Locale.getDefault().toString()==>" + Locale.getDefault().toString());
        CommonUtil.log("Locale.ENGLISH.toString()==>" + Locale.ENGLISH.toString());
        String language = "en_US";
        // For "0": exactly zh_CN gives zh_CN, equal to Taiwan gives zh_TW, containing "en" gives
        // en_US and anything else zh_CN, so en_GB sends en_US and fr_FR sends zh_CN.
        if (launguage_index.equals("0")) {//默认
            configuration.locale = Locale.getDefault();
            if (Locale.getDefault().toString().equals("zh_CN")) {

                language = "zh_CN";
            } else if (Locale.getDefault().toString().equals(Locale.TAIWAN.toString())) {

                language = "zh_TW";

            } else if (Locale.getDefault().toString().contains(Locale.ENGLISH.toString())) {
                language = "en_US";

            } else {
                language = "zh_CN";
            }
        } else if (launguage_index.equals("1")) {
            language = "zh_CN";
        } else if (launguage_index.equals("2")) {
            language = "zh_TW";
        } else if (launguage_index.equals("3")) {
            language = "en_US";
        }
        // Effectively final copy so the anonymous Runnable can read it.
        String finalStr = language;
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // Plain GET to the camera with command 8008 and the language code, off the
                    // main thread; any exception is swallowed, so a failed send leaves no trace.
                    String res = HttpUtil.sendGet2("http://" + Util.getDeciceIP() + "/?custom=1&cmd=8008&par=0&str="+ finalStr);//发送get请求
                    CommonUtil.log("res==>" + res);
                } catch (Exception e) {

                }
            }
        }).start();
    }

    /**
     * Makes the status bar translucent, titles the bar, and adds back and settings buttons.
     */
    private void initTopBar() {
        //设置状态栏透明
        QMUIStatusBarHelper.translucent(this);
        mTopBar.setTitle("METADRIVE2");
        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Going to settings stops recording in onSetting, so while recording the user must confirm
        // first; cancel only closes the dialog.
        mTopBar.addRightImageButton(R.drawable.setting_image, R.id.qmui_topbar_item_right_id)
                .setOnClickListener(v -> {
                    if (DeviceSerivce.getInstance().isRecording)
                    {
                        new QMUIDialog.MessageDialogBuilder(WifiActivity.this)
                                .setTitle(R.string.user_info_need_stopvideo)
                                .addAction(R.string.action_cancel, new QMUIDialogAction.ActionListener() {
                                    @Override
                                    public void onClick(QMUIDialog dialog, int index) {
                                        dialog.dismiss();
                                    }
                                })
                                .addAction(R.string.action_confirm, new QMUIDialogAction.ActionListener() {
                                    @Override
                                    public void onClick(QMUIDialog dialog, int index) {
                                        dialog.dismiss();
                                        onSetting();
                                    }
                                })
                                .show();
                    }
                    else
                    {
                        onSetting();
                    }

                });
    }


    /**
     * 设置状态栏颜色
     *
     * @param color：颜色
     * @param activity：界面
     */
    public void setStatusBarColor(int color, Activity activity) {
        // The translucent-status flag is cleared and system bar backgrounds enabled because
        // setStatusBarColor only shows with that flag off and this one on.
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // In landscape the home arrow only turns the screen back to portrait; otherwise it acts as
        // back.
        if (item.getItemId() == android.R.id.home) {
            if (m_isLandscape) {
                m_isLandscape = false;
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                onBackPressed();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Teardown in reverse of setup: playback, the profiling begun in initView, the heartbeat,
        // the device listener, the Wi-Fi receiver and last any queued clock ticks.
        super.onDestroy();

        if (ijkVideoView != null)
            ijkVideoView.stopPlayback();

        IjkMediaPlayer.native_profileEnd();
        //停掉socket心跳
        SocketHBModel.stopSocketHB();
        //移除 Wifi 连接状态监听
        NvtSDK.Instance().removeWifiEventListener();
        //取消wifi 连接状态广播
        unReigsterWifi();
        if (updateUIHandler !=null)
        {
            updateUIHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onResume() {
        // Runs on each return to this screen, including back from settings and the file list, so
        // the device is set to mode 1 and recording switched on every time.
        super.onResume();
        // The dialog is closed in onError or onComplete, not in onNext.
        showLoadingDialog();
        DeviceSerivce.getInstance().changeMode(1)
                .concatMap(new Function<Boolean, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(Boolean aBoolean) throws Exception {
                        // The result of changeMode is ignored; recording is switched on whatever
                        // it reports.
                        return DeviceSerivce.getInstance().switchRecordState(true);
                    }
                })
                .concatMap(new Function<Boolean, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(Boolean aBoolean) throws Exception {
                        // Status check, clock sync and the clock start run on a new thread;
                        // updateRecTimeUI only posts to updateUIHandler, so calling it here still
                        // ticks on the main thread.
                        return Observable.fromCallable(()->{
                            DeviceSerivce.getInstance().check_deviceStatus();
                            DeviceSerivce.getInstance().setSystemTime();
                            updateRecTimeUI();
                            return true;
                        }).subscribeOn(Schedulers.newThread());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        CommonUtil.log("onresume onnext");

                        CommonUtil.log("Util.movie_url==>" + Util.movie_url);
                        try
                        {
                            // Player choice 2 is written to the ijk Settings before the path is
                            // set and playback started.
                            Settings mSettings = new Settings(WifiActivity.this.getApplicationContext());
                            mSettings.setPlayer(2);
                            ijkVideoView.setVideoPath(Util.movie_url);
                            ijkVideoView.start();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            // A playback setup failure returns early and leaves the recording
                            // label as it was.
                            return;
                        }

                        // The last step always emits true, so this runs on each emission and the
                        // label follows isRecording as it stands after the status check.
                        if (aBoolean)
                        {

                            if (DeviceSerivce.getInstance().isRecording)
                                record_time.setVisibility(View.VISIBLE);
                            else
                                record_time.setVisibility(View.INVISIBLE);

                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissLoadingDialog();
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                        dismissLoadingDialog();
                        CommonUtil.log("onresume onComplete");
                    }
                });
    }

    /**
     * 控制界面点击事件入口
     *
     * @param view
     */
    @OnClick({R.id.btSwitch, R.id.btRecord, R.id.btPhoto, R.id.btFileList, R.id.btSwitch_land, R.id.btPhoto_land})
    public void OnClick(View view) {
        // Settings and the file list both stop recording, so while recording each asks for
        // confirmation first.
        switch (view.getId()) {
            case R.id.btSetting:
                if (DeviceSerivce.getInstance().isRecording)
                {
                    new QMUIDialog.MessageDialogBuilder(WifiActivity.this)
                            .setTitle(R.string.user_info_need_stopvideo)
                            .addAction(R.string.action_cancel, new QMUIDialogAction.ActionListener() {
                                @Override
                                public void onClick(QMUIDialog dialog, int index) {
                                    dialog.dismiss();
                                }
                            })
                            .addAction(R.string.action_confirm, new QMUIDialogAction.ActionListener() {
                                @Override
                                public void onClick(QMUIDialog dialog, int index) {
                                    dialog.dismiss();
                                    onSetting();
                                }
                            })
                            .show();
                }
                else
                {
                    onSetting();
                }
                break;
            case R.id.btRecord:
                onRecord(view);
                break;
            case R.id.btPhoto:
            case R.id.btPhoto_land:
                onTakePhoto();
                break;
            case R.id.btFileList:
                if (DeviceSerivce.getInstance().isRecording)
                {
                    new QMUIDialog.MessageDialogBuilder(WifiActivity.this)
                            .setTitle(R.string.user_info_need_stopvideo)
                            .addAction(R.string.action_cancel, new QMUIDialogAction.ActionListener() {
                                @Override
                                public void onClick(QMUIDialog dialog, int index) {
                                    dialog.dismiss();
                                }
                            })
                            .addAction(R.string.action_confirm, new QMUIDialogAction.ActionListener() {
                                @Override
                                public void onClick(QMUIDialog dialog, int index) {
                                    dialog.dismiss();
                                    OnFileList();
                                }
                            })
                            .show();
                }
                else
                {
                    OnFileList();
                }
                break;
            case R.id.btSwitch:
            case R.id.btSwitch_land:
                onSwitchCamera(view);
                break;
        }
    }

    /**
     * 开启/停止录像更新ui
     *
     * @param isRecording
     */
    private void updateRecStatusUI(boolean isRecording) {
        // Writes the flag that the settings button, the file list button and onRecord read.
        DeviceSerivce.getInstance().isRecording = isRecording;
        if (isRecording) {
            record_time.setVisibility(View.VISIBLE);
            btRecord.setBackgroundResource(R.drawable.icon_rec_stop);
            record_time.setVisibility(View.VISIBLE);
            // Since stopping resets mRecordTime to 0, the first tick after a start asks the device
            // for the real time.
            updateRecTimeUI();
        } else {
            record_time.setVisibility(View.INVISIBLE);
            btRecord.setBackgroundResource(R.drawable.icon_rec_start);
            record_time.setVisibility(View.INVISIBLE);
            stopUpdateRecTimeUI();
        }
    }


    /**
     * 停止更新rec_record_time ui 界面
     */
    private void stopUpdateRecTimeUI() {

        // Resetting to 0 here makes the next start query the device on its first tick rather than
        // count up from a stale value.
        record_time.setText(String.format("%02d:%02d",0,0));
        mRecordTime=0;
        // Drops every queued tick, which stops the clock loop, and a device time query still
        // running.
        updateUIHandler.removeCallbacksAndMessages(null);
        if (m_UpdateTimeDisposable != null)
            m_UpdateTimeDisposable.dispose();
        Log.i(TAG,"stopUpdateRecTimeUI ");

    }


    /**
     * 开始更新rec_record_time ui 界面
     */
    private void updateRecTimeUI() {
        // Clearing first keeps a single loop: if onRecord and a device event "1" both start the
        // clock, it still ticks once a second, not twice.
        updateUIHandler.removeCallbacksAndMessages(null);
        updateUIHandler.sendEmptyMessage(1000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onResume sets the path and starts playback again once the device chain emits.
        ijkVideoView.pause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The clock stops and shows 00:00 whenever the screen is hidden; onResume restarts it
        // through the device chain.
        stopUpdateRecTimeUI();
    }

    private void initView() {
        // A tap on the video toggles the side panel in landscape and restarts a five-second
        // countdown after which myHandler hides it; removing the old message keeps an earlier tap
        // from hiding the panel early.
        View.OnClickListener mPlayerControlListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_isLandscape) {
                    if (mRightLayoutLand.getVisibility() == View.VISIBLE)
                        mRightLayoutLand.setVisibility(View.GONE);
                    else
                        mRightLayoutLand.setVisibility(View.VISIBLE);
                }
                myHandler.removeMessages(1000);
                myHandler.sendEmptyMessageDelayed(1000, 5000);
            }
        };

        surface_frame.setOnClickListener(mPlayerControlListener);

        // Fires onLayoutChange when the frame's bounds change.
        surface_frame.addOnLayoutChangeListener(this);


        //setup ijk video view
        IjkMediaPlayer.loadLibrariesOnce(null);
        // Paired with native_profileEnd in onDestroy.
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
    }


    /**
     * 全屏 半全屏按钮
     *
     * @param view
     */
    @OnClick({R.id.full_screen_bottom, R.id.half_screen_bottom})
    public void OnButtonClick(View view) {
        // Both buttons toggle: portrait goes to full-screen landscape with the top bar hidden, and
        // landscape returns to portrait with the bar shown and the side panel hidden.
        if (m_isLandscape) {
            m_isLandscape = false;
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mTopBar.setVisibility(View.VISIBLE);
            mRightLayoutLand.setVisibility(View.GONE);
            CommonUtil.exitFullScreen(this);
        } else {
            m_isLandscape = true;
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            mTopBar.setVisibility(View.GONE);
            CommonUtil.enterFullScreen(this);
        }
    }


    @Override
    public void onBackPressed() {
        // In landscape, back first leaves full screen; only a press in portrait closes the screen.
        if (m_isLandscape) {
            m_isLandscape = false;
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mTopBar.setVisibility(View.VISIBLE);
            mRightLayoutLand.setVisibility(View.GONE);
            CommonUtil.exitFullScreen(this);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // m_isLandscape is taken from the new orientation, so it stays right when the rotation did
        // not come from this screen's buttons; the app language is applied again first.
        super.onConfigurationChanged(newConfig);
        CommonUtil.changeAppLanguage(this);
        Log.i(TAG,"onConfigurationChanged");
        m_isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;

        // Portrait gives the video frame a fixed 220 dp height; landscape lets it fill its parent.
        if (!m_isLandscape) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, QMUIDisplayHelper.dp2px(this, 220));
            surface_frame.setLayoutParams(layoutParams);
        } else {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            surface_frame.setLayoutParams(layoutParams);
        }
        resetVlcWindow();
    }


    /**
     * msg.obj is turned into a string code: "1" and "2" switch the recording UI on and off, -1001
     * and -1002 leave for WifiMainActivity, a few others only toast, and "6" or unknown codes do
     * nothing.
     */
    private Handler eventHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            String text = msg.obj.toString();
            Log.i(TAG,"eventHandler "+text);
            if (text.equals("6")) {
                // 事件6 不处理
            } else if (text.equals("1")) {
                updateRecStatusUI(true);
            } else if (text.equals("2")) {
                updateRecStatusUI(false);
            } else if (text.equals("-9")) {
                Toast.makeText(WifiActivity.this, "Slow Card!!!!!", Toast.LENGTH_SHORT).show();
            } else if (text.equals("7")) {
                Toast.makeText(WifiActivity.this, "Remove by other!!!!!", Toast.LENGTH_SHORT).show();
            } else if (text.equals("-1001")) {
                Toast.makeText(WifiActivity.this, "WIFIAPP_RET_CMD_SOCKET_TIMEOUT", Toast.LENGTH_SHORT).show();
                // navigateUpTo also finishes this screen, so onDestroy teardown follows.
                navigateUpTo(new Intent(getApplicationContext(), WifiMainActivity.class));
            } else if (text.equals("-1002")) {
                navigateUpTo(new Intent(getApplicationContext(), WifiMainActivity.class));
                Toast.makeText(WifiActivity.this, "WIFIAPP_RET_CMD_CONNECT_TIMEOUT", Toast.LENGTH_SHORT).show();
            } else if (text.equals("8")) {
                Toast.makeText(WifiActivity.this, "WIFIAPP_RET_SENSOR_NUM_CHANGED", Toast.LENGTH_SHORT).show();
            } else if (text.equals("9")) {
                Toast.makeText(WifiActivity.this, "WIFIAPP_RET_CARD_INSERT", Toast.LENGTH_SHORT).show();
            } else if (text.equals("10")) {
                Toast.makeText(WifiActivity.this, "WIFIAPP_RET_CARD_REMOVE", Toast.LENGTH_SHORT).show();
            }

        }
    };

    public void onTakePhoto() {
        // Showing first guarantees mTipDialog exists before the listener is set on it.
        showLoadingDialog();
        mTipDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // After the dialog closes, landscape gets full screen back.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                    CommonUtil.enterFullScreen(WifiActivity.this);
            }
        });


        DeviceSerivce.getInstance().takePhoto().observeOn(AndroidSchedulers.mainThread())
                .subscribe(open -> {
                    dismissLoadingDialog();
                    // Shows success or failure from the emitted boolean.
                    Toast.makeText(WifiActivity.this, open ? getString(R.string.tip_success) : getString(R.string.tip_failed), Toast.LENGTH_SHORT).show();
                }, throwable -> {
                    dismissLoadingDialog();
                    Toast.makeText(WifiActivity.this, getString(R.string.tip_failed), Toast.LENGTH_SHORT).show();
                    throwable.printStackTrace();
                });

    }


    private void showLoadingDialog() {
        // Built once and reused; the isShowing check keeps a second call from showing it again.
        if (mTipDialog == null) {
            mTipDialog = new QMUITipDialog.Builder(this)
                    .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                    .setTipWord(getString(R.string.please_wait))
                    .create();
        }
        if (!mTipDialog.isShowing())
            mTipDialog.show();
    }


    private void dismissLoadingDialog() {
        // Does nothing when no dialog has been built yet.
        if (mTipDialog != null)
            mTipDialog.dismiss();
    }

    /**
     * 切换摄像头
     *
     * @param view
     */
    public void onSwitchCamera(View view) {

        showLoadingDialog();
        // Emitted values are ignored; the dialog closes on completion or error.
        DeviceSerivce.getInstance().switchCameraView().observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        dismissLoadingDialog();
                    }

                    @Override
                    public void onComplete() {
                        dismissLoadingDialog();
                    }
                });
    }


    /**
     * 停止录像后进入设置界面
     */
    public void onSetting() {
        showLoadingDialog();
        // Recording is stopped before settings open; each emission starts the settings screen, and
        // the loading dialog closes on completion or error.
        DeviceSerivce.getInstance().switchRecordState(false).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        Intent settingActivityIntent = new Intent(WifiActivity.this, WifiSettingsActivity.class);
                        startActivity(settingActivityIntent);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        dismissLoadingDialog();
                    }

                    @Override
                    public void onComplete() {
                        dismissLoadingDialog();
                    }
                });
    }

    /**
     * 开始/停止录像
     *
     * @param view
     */
    public void onRecord(View view) {
        showLoadingDialog();
        // Like onTakePhoto, the closing dialog restores full screen in landscape.
        mTipDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                    CommonUtil.enterFullScreen(WifiActivity.this);
            }
        });
        // The target is the inverse of the shared flag; this method does not write the flag, which
        // updateRecStatusUI sets when the device sends event 1 or 2.
        DeviceSerivce.getInstance().switchRecordState(!DeviceSerivce.getInstance().isRecording)
                .doOnComplete(() -> {
                    dismissLoadingDialog();
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(open -> {
                    // true starts the clock and shows the label, false only hides it; in either
                    // case playback is resumed.
                    if (open) {
                        updateRecTimeUI();
                        record_time.setVisibility(View.VISIBLE);
                    } else {
                        record_time.setVisibility(View.INVISIBLE);
                    }
                    CommonUtil.log("Util.movie_url==>" + Util.movie_url);
                    ijkVideoView.resume();
                }, throwable -> {
                    throwable.printStackTrace();
                    dismissLoadingDialog();
                });
    }


    /**
     * 停止录像并切换模式后进入文件列表
     */
    public void OnFileList() {
        showLoadingDialog();
        // Recording is stopped, then the device goes to mode 2, and only then does the album
        // screen open.
        DeviceSerivce.getInstance().switchRecordState(false)
                .concatMap(new Function<Boolean, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(Boolean aBoolean) throws Exception {
                        return DeviceSerivce.getInstance().changeMode(2);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        Intent settingActivityIntent = new Intent(WifiActivity.this, WifiAlbumctivity.class);
                        startActivity(settingActivityIntent);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        dismissLoadingDialog();
                    }

                    @Override
                    public void onComplete() {
                        dismissLoadingDialog();
                    }
                });
    }



    public void resetVlcWindow() {

    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only a change in width or height reaches resetVlcWindow; a pure move does not.
        if (right != oldRight || bottom != oldBottom) {
            resetVlcWindow();
        }
    }

    /**
     * Shares code 1000 with updateUIHandler, but the two handlers have separate queues so they do
     * not clash; code 1000 hides the side panel only in landscape and is dropped in portrait.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1000 && m_isLandscape) {
                mRightLayoutLand.setVisibility(View.GONE);
            } else if (msg.what == VlCWinResetFlag) {
                resetVlcWindow();
                dismissLoadingDialog();
            }
        }
    };
    private final static int VlCWinResetFlag = 1;
}
