/*
 * Base activity that reapplies the app's language through CommonUtil each time a context is
 * attached, after the superclass has stored it.
 */
package com.tortetec.dorrara.wificam.activity;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.tortetec.dorrara.wificam.utils.CommonUtil;

public class BaseAppCompatActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        CommonUtil.changeAppLanguage(this);
    }

}
