/*
 * A process-wide singleton that ties the app to the device's Wi-Fi network and checks the device
 * link. bindWifiNetWork asks the system for a Wi-Fi network that need not offer internet. When one
 * becomes available it binds the whole process to it, so later sockets go over that Wi-Fi and not
 * mobile data. ConnectUserWifi runs a heartbeat on an IO thread, emits whether a reply came back,
 * and on success saves the current SSID. initContext, called directly or through bindWifiNetWork,
 * must run before anything uses connectivityManager.
 */
package com.tortetec.dorrara.wificam.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;

import com.tortetec.dorrara.wificam.MyApplication;
import com.tortetec.dorrara.wificam.utils.CommonUtil;
import com.dorrara.nvt.NvtSDK;
import com.dorrara.utils.SPUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

public class ConnectService {

    private static final String TAG = ConnectService.class.getCanonicalName();

    static ConnectService _instance;

    private WifiManager mWifiManager;

    private Context mContext;

    ConnectivityManager connectivityManager;

    NetworkRequest.Builder builder;

    ConnectivityManager.NetworkCallback networkCallback;

    private ConnectService() {

        // The constructor asks for Wi-Fi to be switched on if it is off.
        mWifiManager = (WifiManager) MyApplication.getAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (!mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(true);
        }

    }

    /**
     * Created lazily on the first call and reused after that.
     */
    public static ConnectService getInstance() {
        if (_instance == null) {
            _instance = new ConnectService();
        }
        return _instance;

    }

    public void initContext(Context context) {
        // The application context is kept, not the caller's, so the singleton does not hold a
        // shorter-lived context; only the first call sets these fields.
        mContext = context.getApplicationContext();
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }



    public void bindWifiNetWork(Context context) {
        if (mContext == null) {
            initContext(context);
        }

        // The null check means the request and callbacks are set up once; later calls do nothing.
        if (builder == null) {
            builder = new NetworkRequest.Builder();
            // On SDK R and above the builder's default capabilities are cleared first, so the
            // request asks only for what the next lines add.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                builder.clearCapabilities();
            }
            builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            // Dropping the internet capability lets a Wi-Fi network with no internet access match.
            builder.removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            builder.addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED);


            if (networkCallback == null) {
                networkCallback = new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onAvailable(@NonNull Network network) {
                        Log.i(TAG, "bindWifiNetWork Successed");
                        // Clearing the binding first and then binding means every socket the
                        // process opens after this goes through this network.
                        connectivityManager.bindProcessToNetwork(null);
                        connectivityManager.bindProcessToNetwork(network);
                    }

                    @Override
                    public void onLost(@NonNull Network network) {
                        super.onLost(network);
                        Log.i(TAG, "bindWifiNetWork onLost");
                    }

                    @Override
                    public void onCapabilitiesChanged(@NonNull Network network, @NonNull NetworkCapabilities networkCapabilities) {
                        super.onCapabilitiesChanged(network, networkCapabilities);


                    }

                    @Override
                    public void onLinkPropertiesChanged(@NonNull Network network, @NonNull LinkProperties linkProperties) {
                        super.onLinkPropertiesChanged(network, linkProperties);

                        Log.i(TAG, "onLinkPropertiesChanged =" + linkProperties.toString());


                    }

                    @Override
                    public void onBlockedStatusChanged(@NonNull Network network, boolean blocked) {
                        super.onBlockedStatusChanged(network, blocked);
                        Log.i(TAG, "onBlockedStatusChanged =" + blocked);
                    }
                };
            }

            connectivityManager.registerNetworkCallback(builder.build(), networkCallback);
            // Besides listening, this asks the system to bring up and keep a matching network, and
            // onAvailable fires when it does. A callback can be registered only once, so the request
            // takes its own.
            connectivityManager.requestNetwork(builder.build(), new ConnectivityManager.NetworkCallback());
        }
    }


    /**
     * The returned Observable is cold, so nothing runs until someone subscribes. Each subscription
     * sends a new heartbeat on the IO scheduler and emits exactly one Boolean, then completes.
     */
    public Observable<Boolean> ConnectUserWifi(Context context) {

        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {


                String ret = NvtSDK.Instance().devHeartBeat();
                Log.i(TAG, "ret = " + ret);
                // A null heartbeat reply counts as no connection, and any other reply counts as
                // connected.
                if (ret == null) {
                    emitter.onNext(false);
                    emitter.onComplete();
                } else {
                    // The result and completion are emitted before the SSID is saved, so
                    // subscribers may act before the save happens.
                    emitter.onNext(true);
                    emitter.onComplete();


                    WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

                    // The SSID is read from the current connection at the time of the save, which
                    // may differ from the network the process is bound to.
                    WifiInfo info = wifiManager.getConnectionInfo();
                    String ssid = info.getSSID();

                    CommonUtil.log("connect ssid==>" + ssid);
                    // strip the surrounding quotes of the SSID
                    SPUtils.put(context, "wifisave", ssid.substring(1, ssid.length() - 1));
                }

            }
        }).subscribeOn(Schedulers.io());


    }
}
