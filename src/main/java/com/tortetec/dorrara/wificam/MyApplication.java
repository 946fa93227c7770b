/*
 * Sets up app-wide services once per process and keeps a static handle to the application, so
 * other code can reach a Context without being passed one. MMKV is initialised first because the
 * same method writes to its default store right away. Each launch then overwrites the stored
 * language index and the map settings with "3".
 */
package com.tortetec.dorrara.wificam;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.tortetec.dorrara.wificam.utils.CommonUtil;
import com.qmuiteam.qmui.arch.QMUISwipeBackActivityManager;
import com.dorrara.nvt.util.Util;
import com.tencent.mmkv.MMKV;

import iknow.android.utils.BaseUtils;

public class MyApplication extends Application {
    private static MyApplication mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        String rootDir = MMKV.initialize(this);
        Log.e("xyw", "myapplication oncreate mmkv rootDir=" + rootDir);
        MMKV.defaultMMKV().encode("launguage_index", "3");
        CommonUtil.setMapIndex(this, 3);
        CommonUtil.changeMapMode(this, "3");
        mContext = this;
        QMUISwipeBackActivityManager.init(this);
        BaseUtils.init(this);
        Util.checkLocalFolder(this);
    }

    /**
     * Returns null if called before onCreate has assigned the field.
     */
    public static Context getAppContext() {
        return mContext;
    }

    /**
     * Uses commit, which writes synchronously, so the result is true only once the value has been
     * written to storage.
     */
    boolean setMapIndex(Integer index) {
        SharedPreferences.Editor edit = getSharedPreferences("MAP", Context.MODE_PRIVATE).edit();
        edit.putInt("type", index);
        return edit.commit();
    }

}
