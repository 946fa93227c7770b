/*
 * Main screen of a Wi-Fi camera app. On creation it wires up four tappable views, asks for runtime
 * permissions, registers a receiver for Wi-Fi broadcasts, and calls ConnectService's
 * bindWifiNetWork. Tapping connect or video reads the current SSID and compares it with a list of
 * name fragments. On a match it subscribes to ConnectService's ConnectUserWifi and opens
 * WifiActivity on true; otherwise it offers the system Wi-Fi picker. mDisposableConnect is shared
 * by btConnect, the loading dialog's dismiss listener and onDestroy, so a pending connect is
 * cancelled by either of the last two.
 */
package com.tortetec.dorrara.wificam.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tortetec.dorrara.wificam.R;
import com.tortetec.dorrara.wificam.network.ConnectService;
import com.tortetec.dorrara.wificam.utils.CommonUtil;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class WifiMainActivity extends BaseAppCompatActivity implements View.OnClickListener {

    private final static String TAG = WifiMainActivity.class.getName();

    private TextView mTvConnect, mTvAlbum, mTvAbout;
    private ImageView mIvVideo;
    /**
     * Created and registered in initWifiConnection and unregistered in onDestroy, so it lives for
     * the whole visible life of this activity.
     */
    private WifiBroadcastReceiver wifiReceiver;
    /**
     * Holds the subscription for the latest connect attempt; it stays null until btConnect finds a
     * matching SSID.
     */
    private Disposable mDisposableConnect = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_main);
        // Lets the layout extend under the status bar, which is then made transparent on the next
        // line.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        CommonUtil.setTopStatusBarColor(this, android.R.color.transparent);

        initView();
        requestWriteSettings();
        initWifiConnection();

        // initContext runs before the bindWifiNetWork call that follows it here.
        ConnectService.getInstance().initContext(getApplicationContext());
        ConnectService.getInstance().bindWifiNetWork(getApplicationContext());
    }

    private void initView() {
        mTvConnect = findViewById(R.id.tv_connect);
        mTvAlbum = findViewById(R.id.tv_album);
        mTvAbout = findViewById(R.id.tv_about);
        mIvVideo = findViewById(R.id.iv_video);
        mTvConnect.setOnClickListener(this);
        mTvAlbum.setOnClickListener(this);
        mTvAbout.setOnClickListener(this);
        mIvVideo.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guarded because the receiver field is only set once initWifiConnection has run.
        if (wifiReceiver != null) //记得反注册
            unregisterReceiver(wifiReceiver);
        // A connection still pending must not open screens from this one once it is gone.
        if (mDisposableConnect != null)
            mDisposableConnect.dispose();

    }

    /**
     * Only connected-state broadcasts lead to work in the receiver; the Wi-Fi on/off broadcasts
     * are just logged, and scan-result broadcasts are received but ignored.
     */
    private void initWifiConnection() {
        wifiReceiver = new WifiBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION); //监听wifi是开关变化的状态
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION); //监听wifi连接状态广播
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION); //监听wifi列表变化（开启一个热点或者关闭一个热点）
        registerReceiver(wifiReceiver, filter);
    }

    /**
     * Delegates straight to requestPermissions; whether system settings are writable is only
     * checked in onActivityResult.
     */
    private void requestWriteSettings() {
        requestPermissions();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void requestPermissions() {
        RxPermissions rxPermissions = new RxPermissions(this);
        Observable<Boolean> request;
        // On Android 11 and above the request also includes CHANGE_NETWORK_STATE and
        // WRITE_SETTINGS; below that it asks for the six shared permissions only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            request = rxPermissions
                    .request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION,

                            Manifest.permission.CHANGE_NETWORK_STATE,
                            Manifest.permission.WRITE_SETTINGS,
                            Manifest.permission.ACCESS_WIFI_STATE,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.ACCESS_NETWORK_STATE
            );
        } else {
            request = rxPermissions
                    .request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION,

                            Manifest.permission.ACCESS_WIFI_STATE,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.ACCESS_NETWORK_STATE
            );
        }

        // RxPermissions emits one Boolean that is true only when every requested permission is
        // granted, but the steps below run whatever the value is.
        request.subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean granted) throws Exception {
                if (granted) { // 在android 6.0之前会默认返回true
                    // 已经定位权限，可以继续定位等操作
                }
                // If the GPS provider is off, the system location settings screen is opened in a
                // new task, and the bind call still runs right after.
                boolean gpsEnable = ((LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE))
                        .isProviderEnabled(LocationManager.GPS_PROVIDER);
                if (!gpsEnable) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }

                ConnectService.getInstance().bindWifiNetWork(getApplicationContext());
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // A failed request is only logged; nothing is retried.
                Log.i("bqt", "request permission error = " + throwable.getMessage());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 10001, the permission request is run again if the app may write system
        // settings; otherwise the activity finishes and returns early, so the 1123 check is
        // skipped.
        if (requestCode == 10001) {
            if(Settings.System.canWrite(getApplicationContext())){
                requestPermissions();
            }
            else{
                finish();
                return;
            }
        }
        // Request code 1123 only produces a log line.
        if (requestCode == 1123) {
            CommonUtil.log("get permission Util.checkLocalFolder();");

        }
    }

    /**
     * Shared handler for the connect text and the video image.
     */
    private void btConnect() {
        ConnectService.getInstance().bindWifiNetWork(getApplicationContext());
        final QMUITipDialog tipDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(getString(R.string.tip_loading))
                .create();
        tipDialog.show();
        // Every dismissal disposes the pending connect, including the dismissals made inside the
        // result callbacks below.
        tipDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mDisposableConnect != null) {
                    mDisposableConnect.dispose();
                }
            }
        });

        WifiManager wifiMgr = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int wifiState = wifiMgr.getWifiState();
        WifiInfo info = wifiMgr.getConnectionInfo();
        // getSSID usually returns the name wrapped in quotes, or "<unknown ssid>" when the name
        // can't be read. Neither value is null, so the null branch only covers a missing WifiInfo.
        String ssid = info == null ? null : info.getSSID();

        CommonUtil.log("wifiState==" + wifiState);
        CommonUtil.log("ssid==" + ssid);

        if (info != null) {
            CommonUtil.log("getBSSID==" + info.getBSSID());
            CommonUtil.log("getIpAddress==" + info.getIpAddress());
        }

        // With no connection info there is nothing to match, so the user is sent to pick a network
        // and the spinner is closed.
        if (ssid == null) {
            showPromptDialog();
            tipDialog.dismiss();
            return;
        }

        ConnectService.getInstance().bindWifiNetWork(getApplicationContext());

        // A case-sensitive substring test anywhere in the SSID. For example, "\"M3000_1A2B\""
        // matches "M3000_" even with its quotes, while "<unknown ssid>" matches no fragment and
        // falls to the prompt. "M1502", "VT" and "V_" carry no trailing underscore, so they match
        // more names.
        if (ssid.contains("M3000_") || ssid.contains("M1500_") || ssid.contains("M1501_") || ssid.contains("M1502")
                || ssid.contains("M5000_") || ssid.contains("A970_") || ssid.contains("Metadrive") || ssid.contains("VT")
                || ssid.contains("V_") || ssid.contains("H1400_") || ssid.contains("Hi_") || ssid.contains("T1-") || ssid.contains("Mercylion")) {
            // observeOn moves the result onto the main thread, because the callbacks dismiss a
            // dialog and start activities.
            mDisposableConnect = ConnectService.getInstance().ConnectUserWifi(this)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) throws Exception {
                            tipDialog.dismiss();
                            // True opens the camera screen; false means the connect did not
                            // succeed, so the Wi-Fi picker prompt is shown instead.
                            if (aBoolean) {
                                gotoWifiActivity();
                            } else {
                                showPromptDialog();
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // An error shows a long toast and does not show the picker prompt.
                            tipDialog.dismiss();
                            Toast.makeText(WifiMainActivity.this, R.string.tip_status_connect_fail, Toast.LENGTH_LONG).show();

                        }
                    });
        } else {
            showPromptDialog();
            tipDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // tv_connect and iv_video fall through to the same connect flow; the other two ids each
        // open their own screen.
        switch (v.getId()) {
            case R.id.tv_connect:
            case R.id.iv_video:
                btConnect();
                break;
            case R.id.tv_about:
                Intent intent = new Intent(this, WifiAboutActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_album:
                Intent intent1 = new Intent(this, WifiMyphotoActivity.class);
                startActivity(intent1);
                break;
        }
    }


    private void gotoWifiActivity() {
        Intent intent = new Intent(this, WifiActivity.class);
        startActivity(intent);

    }

    /**
     * Cancel only closes the dialog; confirm closes it and opens the system's Wi-Fi network
     * picker, so the user can join the camera's network and tap connect again.
     */
    private void showPromptDialog() {
        new QMUIDialog.MessageDialogBuilder(WifiMainActivity.this)
                .setTitle(getString(R.string.connect_dvr))
                .setMessage(getString(R.string.connect_dvr2))
                .addAction(R.string.action_cancel, new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();
                    }
                })
                .addAction(getString(R.string.action_confirm), new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();
                        Intent intent = new Intent();
                        intent.setAction(WifiManager.ACTION_PICK_WIFI_NETWORK);
                        startActivity(intent);
                    }
                })
                .create(R.style.QMUI_Dialog).show();
    }

    //通过广播监听wifi状态的变化
    public class WifiBroadcastReceiver extends BroadcastReceiver {


        @Override
        public void onReceive(Context context, Intent intent) {
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) { //wifi开关状态改变广播
                // A missing extra defaults to 0, which equals WIFI_STATE_DISABLING, so such a
                // broadcast is logged as disabling.
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                // Every on/off state is only logged here; no state changes the activity or the
                // connection.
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
            } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {// wifi连接/断开状态改变广播
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                Log.d(TAG, "--NetworkInfo--" + networkInfo.toString());
                // Of the connection states, only CONNECTED triggers work; DISCONNECTED and
                // CONNECTING are logged, and any other state is ignored.
                if (NetworkInfo.State.DISCONNECTED == networkInfo.getState()) {
                    Log.d(TAG, "wifi没连接上");

                } else if (NetworkInfo.State.CONNECTED == networkInfo.getState()) {
                    // Binding again whenever Wi-Fi reports connected keeps ConnectService in step
                    // with whatever network the user has just joined.
                    ConnectService.getInstance().bindWifiNetWork(getApplicationContext());

                    Log.d(TAG, "wifi连接上了");
                } else if (NetworkInfo.State.CONNECTING == networkInfo.getState()) {
                    Log.d(TAG, "wifi正在连接");
                }
            } else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) { // wifi列表变化广播（开启一个热点或者关闭一个热点）

            }
        }

    }
}
