/*
 * Static helpers with no state of their own, each working on the Context or Activity it is given.
 * Stored settings live in two places: MMKV holds the language index, SharedPreferences "MAP" holds
 * the map choice. readAssetsFile reuses IOUtils.readStream for decoding, while shareFile and
 * sendMeidaBroadcast turn a local file into a URI for other apps.
 */
package com.tortetec.dorrara.wificam.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.tencent.mmkv.MMKV;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * Small helpers shared by the screens: logging, language, map choice, status bar, full screen,
 * version, assets, media scan, sharing and the current Wi-Fi name.
 */
public class CommonUtil {

    private static final String TAG = "CommonUtil";

    public static void log(String msg) {
        Log.e(TAG, msg);
    }

    public static void xxxlog(String msg) {
        Log.e("xxx", msg);
    }

    /**
     * Toast.makeText needs a thread with a Looper, so call this from the main thread; the message
     * is logged after the toast is queued.
     */
    public static void toastLog(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        log(msg);
    }

    /**
     * Applies the stored language: "0" the system's, "1" zh_CN, "2" zh_TW, "3" (and any other) en_US.
     */
    public static void changeAppLanguage(Context context) {
        // A missing key gives "0", so the system locale applies until a choice is stored.
        String index = MMKV.defaultMMKV().decodeString("launguage_index", "0");
        Locale locale;
        if ("0".equals(index)) {
            locale = Locale.getDefault();
        } else if ("1".equals(index)) {
            locale = Locale.SIMPLIFIED_CHINESE;
        } else if ("2".equals(index)) {
            locale = Locale.TRADITIONAL_CHINESE;
        } else {
            locale = Locale.US;
        }
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        // Only this context's Resources change; text in views already inflated stays in the old
        // language until they are inflated again.
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * Stores the map choice that MapVideoActivity reads: SharedPreferences "MAP", key "type".
     */
    public static void setMapIndex(Context context, int index) {
        SharedPreferences.Editor edit = context.getSharedPreferences("MAP", Context.MODE_PRIVATE).edit();
        edit.putInt("type", index);
        edit.commit();
    }

    public static void changeMapMode(Context context, String mode) {
        // mode must be decimal digits: "2" stores 2, while null or "a" makes parseInt throw
        // NumberFormatException and nothing is stored.
        setMapIndex(context, Integer.parseInt(mode));
    }

    public static void setTopStatusBarColor(Activity activity, int colorRes) {
        Window window = activity.getWindow();
        // The window must draw the system bar background for setStatusBarColor to take effect;
        // colorRes is a color resource id, resolved here to a color value.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(activity, colorRes));
    }

    /**
     * mode 1: light (white) status bar text; any other value: dark text.
     */
    public static void setTopStatusBarTextColor(Activity activity, int mode) {
        // The light-status-bar flag exists from API 23; on older versions the text color is left
        // alone.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
        View decor = activity.getWindow().getDecorView();
        // Only the light-status-bar bit is flipped; other visibility flags already set, such as
        // full-screen ones, are kept.
        int flags = decor.getSystemUiVisibility();
        if (mode == 1) {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    public static void enterFullScreen(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void exitFullScreen(Activity activity) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Returns the whole asset as text, or "" when it cannot be read.
     */
    public static String readAssetsFile(Context context, String fileName) {
        try {
            InputStream in = context.getAssets().open(fileName);
            try {
                // The finally closes the stream even when reading fails, and an IOException from
                // close also lands in the catch, giving "" after a successful read.
                return IOUtils.readStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            log("readAssetsFile error " + e.getMessage());
            return "";
        }
    }

    /**
     * Asks the media scanner to add the file, so galleries see it.
     */
    public static void sendMeidaBroadcast(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(new File(path)));
        context.sendBroadcast(intent);
    }

    /**
     * Shares the file with ACTION_SEND through the app's FileProvider.
     */
    public static void shareFile(Context context, File file) {
        // The authority must match a FileProvider declared by the app, and the file must lie under
        // its configured paths, else getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context, "com.tortetec.wifiexample.fileprovider", file);
        String name = file.getName().toUpperCase(Locale.US);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(name.endsWith(".JPG") || name.endsWith(".JPEG") || name.endsWith(".PNG") ? "image/*" : "video/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // The read grant lets the receiving app open the content URI, which it could not do on its
        // own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, file.getName()));
    }

    /**
     * The SSID of the connected Wi-Fi network without its quotes, or null when there is none.
     */
    public static String getConnectWifiSsid(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) return null;
        WifiInfo info = wifiManager.getConnectionInfo();
        if (info == null || info.getSSID() == null) return null;
        // The platform reports the name in double quotes, e.g. "\"CAM_01\"" becomes CAM_01; every
        // quote character is removed, including any inside the name.
        String ssid = info.getSSID().replace("\"", "");
        // "<unknown ssid>" is what the platform reports when the name is not available, such as
        // with no connection or without location permission.
        if (ssid.isEmpty() || "<unknown ssid>".equals(ssid)) {
            return null;
        }
        return ssid;
    }
}
