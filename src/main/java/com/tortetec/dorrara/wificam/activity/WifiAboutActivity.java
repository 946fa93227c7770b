package com.tortetec.dorrara.wificam.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import butterknife.BindView;

import com.tortetec.dorrara.wificam.R;
import com.tortetec.dorrara.wificam.utils.CommonUtil;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;
import com.dorrara.utils.SPUtils;
import com.tencent.mmkv.MMKV;

import tv.danmaku.ijk.media.example.application.Settings;

/**
 * Screen built from a QMUI group list. Each item carries an integer tag, and onClick dispatches on
 * that tag, so tags must stay unique.
 */
public class WifiAboutActivity extends RxBaseActivity implements View.OnClickListener {

    @BindView(R.id.topbar)
    QMUITopBarLayout mTopBar;
    @BindView(R.id.groupListView)
    QMUIGroupListView mGroupListView;


    private QMUICommonListItemView normalItem0;
    private QMUICommonListItemView normalItem1;
    private QMUICommonListItemView normalItem2;
    private QMUICommonListItemView normalItem3;
    private QMUICommonListItemView normalItem4;
    private QMUICommonListItemView normalItem5;
    private QMUICommonListItemView normalItem6;
    private QMUICommonListItemView normalItem7;
    private QMUICommonListItemView normalItem8;
    private QMUICommonListItemView normalItem9;
    private QMUICommonListItemView normalItem10;

    private QMUICommonListItemView normalItem11;
    private QMUICommonListItemView normalItem12;
    private QMUICommonListItemView normalItem13;
    private QMUICommonListItemView normalItem14;
    private QMUICommonListItemView normalItem15;
    private QMUITipDialog tipDialog;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-applies the language chosen in the app, so strings loaded after a configuration
        // change follow it.
        CommonUtil.changeAppLanguage(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_normal_setting;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {

    }

    @Override
    public void initToolBar() {
        QMUIStatusBarHelper.translucent(this);
        mTopBar.setTitle(getString(R.string.user_about));
        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // initdata must run before updateInfo. updateInfo writes detail text into items that
        // initdata creates, and those fields would still be null otherwise.
        initdata();
        updateInfo();
    }

    /**
     * Only the exact stored string "1" counts as on. A missing key defaults to "0" and shows as
     * off.
     */
    private void updateInfo() {
        String alarmPush = (String) SPUtils.get(this, "alarmPushSw", "0");
        boolean bAlarmPushSw = alarmPush.equals("1");
        normalItem0.setDetailText(bAlarmPushSw ? "开启" : "关闭");
        String sos = (String) SPUtils.get(this, "sos", "0");
        boolean sosOpen = sos.equals("1");
        normalItem9.setDetailText(sosOpen ? "开启" : "关闭");
        // A missing value shows as an empty detail text.
        String ice = (String) SPUtils.get(this, "ice", "");
        normalItem10.setDetailText(ice);

        // Values "0" to "3" each map to a label. Any other value leaves item 12's detail text as
        // it was. The key spelling must match wherever it is written.
        String language = MMKV.defaultMMKV().decodeString("launguage_index", "0");
        if (language.equals("0")) {
            normalItem12.setDetailText(getString(R.string.launage_follow_system));
        } else if (language.equals("1")) {
            normalItem12.setDetailText("简体中文");
        } else if (language.equals("2")) {
            normalItem12.setDetailText("繁体中文");
        } else if (language.equals("3")) {
            normalItem12.setDetailText("English");
        }
    }

    /**
     * Creates every item, but only items 15, 13 and 14 are added to the list. The rest are still
     * built because updateInfo dereferences items 0, 9, 10 and 12.
     */
    private void initdata() {
        normalItem0 = mGroupListView.createItemView(null, getString(R.string.user_normal_warning), null, QMUICommonListItemView.HORIZONTAL, QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        normalItem0.setOrientation(QMUICommonListItemView.HORIZONTAL);
        normalItem0.setTag(0);

        normalItem9 = mGroupListView.createItemView(null, getString(R.string.user_normal_need_sos), null, QMUICommonListItemView.HORIZONTAL, QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        normalItem9.setOrientation(QMUICommonListItemView.HORIZONTAL);
        normalItem9.setTag(9);

        normalItem10 = mGroupListView.createItemView(null, getString(R.string.user_normal_ice), null, QMUICommonListItemView.HORIZONTAL, QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        normalItem10.setOrientation(QMUICommonListItemView.HORIZONTAL);
        normalItem10.setTag(10);

        normalItem11 = mGroupListView.createItemView(null, getString(R.string.user_resetpassword), null, QMUICommonListItemView.HORIZONTAL, QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        normalItem11.setOrientation(QMUICommonListItemView.HORIZONTAL);
        normalItem11.setTag(11);

        normalItem12 = mGroupListView.createItemView(null, getString(R.string.language_select_title), null, QMUICommonListItemView.HORIZONTAL, QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        normalItem12.setOrientation(QMUICommonListItemView.HORIZONTAL);
        normalItem12.setTag(12);

        normalItem13 = mGroupListView.createItemView(null, getString(R.string.wifi_use_help), null, QMUICommonListItemView.HORIZONTAL, QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        normalItem13.setOrientation(QMUICommonListItemView.HORIZONTAL);
        normalItem13.setTag(13);

        normalItem14 = mGroupListView.createItemView(null, getString(R.string.wifi_app_version), null, QMUICommonListItemView.HORIZONTAL, QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        normalItem14.setOrientation(QMUICommonListItemView.HORIZONTAL);
        normalItem14.setTag(14);

        normalItem15 = mGroupListView.createItemView(getString(R.string.user_normal_mediacodec));
        normalItem15.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_SWITCH);
        normalItem15.getSwitch().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each change builds a fresh Settings and stores the new state at once.
                new Settings(getApplicationContext()).setUsingMediaCodec(isChecked);
            }
        });
        normalItem15.setTag(15);
        // The listener is already attached here. So setChecked below calls it whenever the stored
        // value differs from the switch's current state, writing the same value back.
        Settings mSettings = new Settings(getApplicationContext());
        boolean selected = mSettings.getUsingMediaCodec();
        normalItem15.getSwitch().setChecked(selected);

        normalItem1 = mGroupListView.createItemView(getString(R.string.user_normal_save_deviceinfo));
        normalItem1.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_SWITCH);
        normalItem1.getSwitch().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SPUtils.put(WifiAboutActivity.this, "save_deviceinfo", isChecked);
            }
        });
        normalItem1.setTag(1);

        normalItem2 = mGroupListView.createItemView(getString(R.string.user_normal_open_auto_ota));
        normalItem2.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_SWITCH);
        normalItem2.getSwitch().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SPUtils.put(WifiAboutActivity.this, "open_auto_ota", isChecked);
            }
        });
        normalItem2.setTag(2);
        normalItem3 = mGroupListView.createItemView(null, getString(R.string.user_normal_ota_time), null, QMUICommonListItemView.HORIZONTAL, QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        normalItem3.setOrientation(QMUICommonListItemView.HORIZONTAL);
        normalItem3.setTag(3);

        normalItem4 = mGroupListView.createItemView(getString(R.string.user_normal_show_type));
        normalItem4.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_SWITCH);
        normalItem4.getSwitch().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SPUtils.put(WifiAboutActivity.this, "open_auto_ota", isChecked);
            }
        });
        normalItem4.setTag(4);
        normalItem5 = mGroupListView.createItemView(null, getString(R.string.user_normal_user_safe), null, QMUICommonListItemView.HORIZONTAL, QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        normalItem5.setOrientation(QMUICommonListItemView.HORIZONTAL);
        normalItem5.setTag(5);

        normalItem6 = mGroupListView.createItemView(null, getString(R.string.user_normal_user_operator), null, QMUICommonListItemView.HORIZONTAL, QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        normalItem6.setOrientation(QMUICommonListItemView.HORIZONTAL);
        normalItem6.setTag(6);

        normalItem7 = mGroupListView.createItemView(null, getString(R.string.user_normal_deive_unbind), null, QMUICommonListItemView.HORIZONTAL, QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        normalItem7.setOrientation(QMUICommonListItemView.HORIZONTAL);
        normalItem7.setTag(7);

        // 20 dp in pixels, for example 60 px at density 3.0. It is used as the icon width, while
        // the height wraps.
        int size = QMUIDisplayHelper.dp2px(this, 20);
        // Only the media codec, help and version items are shown
        QMUIGroupListView.Section section = QMUIGroupListView.newSection(this)
                .setTitle("")
                .setDescription("")
                .setLeftIconSize(size, ViewGroup.LayoutParams.WRAP_CONTENT)
                .addItemView(normalItem15, this)
                .addItemView(normalItem13, this)
                .addItemView(normalItem14, this);
        section.addTo(mGroupListView);

    }

    @Override
    public void onClick(View v) {
        // Only list items are handled. The tag is unboxed to int, so any item routed here must
        // have an Integer tag or the unboxing throws.
        if (!(v instanceof QMUICommonListItemView)) {
            return;
        }
        int tag = (int) v.getTag();
        // Tags without a case, such as 15, are ignored here.
        switch (tag) {
            case 0: {
                // The toggle treats any value other than "0" as on and stores the opposite. For
                // example, "1" becomes "0" and "0" becomes "1". updateInfo, by contrast, treats
                // only "1" as on.
                String alarmPush = (String) SPUtils.get(this, "alarmPushSw", "0");
                boolean bAlarmPushSw = !alarmPush.equals("0");
                SPUtils.put(WifiAboutActivity.this, "alarmPushSw", bAlarmPushSw ? "0" : "1");
                break;
            }
            case 9: {
                String sos = (String) SPUtils.get(this, "sos", "0");
                boolean sosOpen = !sos.equals("0");
                SPUtils.put(WifiAboutActivity.this, "sos", sosOpen ? "0" : "1");
                break;
            }
            case 13: {
                startActivity(new Intent(this, UserQuestionAcvticity.class));
                break;
            }
            case 14: {
                startActivity(new Intent(this, AboutActivity.class));
                break;
            }
        }
    }
}
