/*
 * Shows a settings list under a top bar whose back button finishes the activity, and keeps a few
 * stored preferences in step with it. initToolBar first runs initdata, which builds every row,
 * tags each with an integer and adds three rows to one section. It then runs updateInfo, which
 * fills detail text from SPUtils and MMKV. Row clicks go to onClick, which picks its action from
 * the row's tag, while the switch rows save their state from their own change listeners.
 */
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
 * Implements View.OnClickListener so the activity itself can be passed as the click listener for
 * each row added to the section.
 */
public class WifiAboutActivity extends RxBaseActivity implements View.OnClickListener {

    @BindView(R.id.topbar)
    QMUITopBarLayout mTopBar;
    @BindView(R.id.groupListView)
    QMUIGroupListView mGroupListView;


    /**
     * Rows of the list, each created in initdata and identified in onClick by the integer tag set
     * there (0 to 7 and 9 to 15).
     */
    private QMUICommonListItemView alarmPushItem;
    private QMUICommonListItemView saveDeviceInfoItem;
    private QMUICommonListItemView autoOtaItem;
    private QMUICommonListItemView otaTimeItem;
    private QMUICommonListItemView showTypeItem;
    private QMUICommonListItemView userSafeItem;
    private QMUICommonListItemView userOperatorItem;
    private QMUICommonListItemView deviceUnbindItem;
    private QMUICommonListItemView sosItem;
    private QMUICommonListItemView iceItem;

    private QMUICommonListItemView resetPasswordItem;
    private QMUICommonListItemView languageItem;
    private QMUICommonListItemView helpItem;
    private QMUICommonListItemView versionItem;
    private QMUICommonListItemView mediaCodecItem;
    private QMUITipDialog tipDialog;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Calls CommonUtil.changeAppLanguage each time the configuration changes, after the
        // superclass has processed the new configuration.
        CommonUtil.changeAppLanguage(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_normal_setting;
    }

    /**
     * Left empty; the list is built from initToolBar instead.
     */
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
        // Order matters: calling updateInfo first would throw a NullPointerException on rows that
        // are still null.
        initdata();
        updateInfo();
    }

    /**
     * Detail text is set only here, and only initToolBar calls this, so later clicks that change
     * stored values do not refresh what is shown.
     */
    private void updateInfo() {
        // The result is cast to String, so a value of another type stored under this key would
        // throw ClassCastException.
        String alarmPush = (String) SPUtils.get(this, "alarmPushSw", "0");
        // Only the exact string "1" counts as on; "0", "" or any other value gives the second
        // label.
        boolean bAlarmPushSw = alarmPush.equals("1");
        alarmPushItem.setDetailText(bAlarmPushSw ? "开启" : "关闭");
        String sos = (String) SPUtils.get(this, "sos", "0");
        boolean sosOpen = sos.equals("1");
        sosItem.setDetailText(sosOpen ? "开启" : "关闭");
        // The stored ICE value is shown as is, so an empty string leaves the detail text blank.
        String ice = (String) SPUtils.get(this, "ice", "");
        iceItem.setDetailText(ice);

        // Values "0" to "3" each map to a label. Any other value leaves the language item's detail
        // text as it was. The key spelling must match wherever it is written.
        String language = MMKV.defaultMMKV().decodeString("launguage_index", "0");
        if (language.equals("0")) {
            languageItem.setDetailText(getString(R.string.launage_follow_system));
        } else if (language.equals("1")) {
            languageItem.setDetailText("简体中文");
        } else if (language.equals("2")) {
            languageItem.setDetailText("繁体中文");
        } else if (language.equals("3")) {
            languageItem.setDetailText("English");
        }
    }

    /**
     * Creates every item, but only the media codec, help and version items are added to the list.
     * The rest are still built because updateInfo dereferences the alarm push, SOS, ICE and
     * language items.
     */
    private void initdata() {
        alarmPushItem = mGroupListView.createItemView(null, getString(R.string.user_normal_warning), null, QMUICommonListItemView.HORIZONTAL, QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        alarmPushItem.setOrientation(QMUICommonListItemView.HORIZONTAL);
        alarmPushItem.setTag(0);

        sosItem = mGroupListView.createItemView(null, getString(R.string.user_normal_need_sos), null, QMUICommonListItemView.HORIZONTAL, QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        sosItem.setOrientation(QMUICommonListItemView.HORIZONTAL);
        sosItem.setTag(9);

        iceItem = mGroupListView.createItemView(null, getString(R.string.user_normal_ice), null, QMUICommonListItemView.HORIZONTAL, QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        iceItem.setOrientation(QMUICommonListItemView.HORIZONTAL);
        iceItem.setTag(10);

        resetPasswordItem = mGroupListView.createItemView(null, getString(R.string.user_resetpassword), null, QMUICommonListItemView.HORIZONTAL, QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        resetPasswordItem.setOrientation(QMUICommonListItemView.HORIZONTAL);
        resetPasswordItem.setTag(11);

        languageItem = mGroupListView.createItemView(null, getString(R.string.language_select_title), null, QMUICommonListItemView.HORIZONTAL, QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        languageItem.setOrientation(QMUICommonListItemView.HORIZONTAL);
        languageItem.setTag(12);

        helpItem = mGroupListView.createItemView(null, getString(R.string.wifi_use_help), null, QMUICommonListItemView.HORIZONTAL, QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        helpItem.setOrientation(QMUICommonListItemView.HORIZONTAL);
        helpItem.setTag(13);

        versionItem = mGroupListView.createItemView(null, getString(R.string.wifi_app_version), null, QMUICommonListItemView.HORIZONTAL, QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        versionItem.setOrientation(QMUICommonListItemView.HORIZONTAL);
        versionItem.setTag(14);

        // Uses the single-title createItemView form and turns the accessory into a switch, unlike
        // the chevron rows above.
        mediaCodecItem = mGroupListView.createItemView(getString(R.string.user_normal_mediacodec));
        mediaCodecItem.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_SWITCH);
        // The listener is attached before the switch is restored below, so restoring true makes
        // setChecked fire it and write true back; restoring false leaves the unchecked default and
        // fires nothing.
        mediaCodecItem.getSwitch().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A fresh Settings is built from the application context on each toggle, so no
                // Settings instance is kept in the activity.
                new Settings(getApplicationContext()).setUsingMediaCodec(isChecked);
            }
        });
        mediaCodecItem.setTag(15);
        Settings mSettings = new Settings(getApplicationContext());
        boolean selected = mSettings.getUsingMediaCodec();
        mediaCodecItem.getSwitch().setChecked(selected);

        saveDeviceInfoItem = mGroupListView.createItemView(getString(R.string.user_normal_save_deviceinfo));
        saveDeviceInfoItem.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_SWITCH);
        saveDeviceInfoItem.getSwitch().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stores a Boolean, unlike the "0"/"1" strings used for the alarmPushSw and sos
                // keys.
                SPUtils.put(WifiAboutActivity.this, "save_deviceinfo", isChecked);
            }
        });
        saveDeviceInfoItem.setTag(1);

        autoOtaItem = mGroupListView.createItemView(getString(R.string.user_normal_open_auto_ota));
        autoOtaItem.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_SWITCH);
        autoOtaItem.getSwitch().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SPUtils.put(WifiAboutActivity.this, "open_auto_ota", isChecked);
            }
        });
        autoOtaItem.setTag(2);
        otaTimeItem = mGroupListView.createItemView(null, getString(R.string.user_normal_ota_time), null, QMUICommonListItemView.HORIZONTAL, QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        otaTimeItem.setOrientation(QMUICommonListItemView.HORIZONTAL);
        otaTimeItem.setTag(3);

        showTypeItem = mGroupListView.createItemView(getString(R.string.user_normal_show_type));
        showTypeItem.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_SWITCH);
        showTypeItem.getSwitch().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SPUtils.put(WifiAboutActivity.this, "open_auto_ota", isChecked);
            }
        });
        showTypeItem.setTag(4);
        userSafeItem = mGroupListView.createItemView(null, getString(R.string.user_normal_user_safe), null, QMUICommonListItemView.HORIZONTAL, QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        userSafeItem.setOrientation(QMUICommonListItemView.HORIZONTAL);
        userSafeItem.setTag(5);

        userOperatorItem = mGroupListView.createItemView(null, getString(R.string.user_normal_user_operator), null, QMUICommonListItemView.HORIZONTAL, QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        userOperatorItem.setOrientation(QMUICommonListItemView.HORIZONTAL);
        userOperatorItem.setTag(6);

        deviceUnbindItem = mGroupListView.createItemView(null, getString(R.string.user_normal_deive_unbind), null, QMUICommonListItemView.HORIZONTAL, QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        deviceUnbindItem.setOrientation(QMUICommonListItemView.HORIZONTAL);
        deviceUnbindItem.setTag(7);

        // 20 dp converted to pixels for this screen's density, used as the width of the left icon
        // slot; its height wraps the content.
        int size = QMUIDisplayHelper.dp2px(this, 20);
        // Only the media codec, help and version items are shown
        QMUIGroupListView.Section section = QMUIGroupListView.newSection(this)
                .setTitle("")
                .setDescription("")
                .setLeftIconSize(size, ViewGroup.LayoutParams.WRAP_CONTENT)
                .addItemView(mediaCodecItem, this)
                .addItemView(helpItem, this)
                .addItemView(versionItem, this);
        // Adding the section puts its rows into mGroupListView; rows built above but not placed in
        // the section never appear on screen.
        section.addTo(mGroupListView);

    }

    @Override
    public void onClick(View v) {
        // Guards the cast below: only list rows carry the integer tags set in initdata.
        if (!(v instanceof QMUICommonListItemView)) {
            return;
        }
        // Unboxes the Integer set by setTag in initdata; a null tag would throw a
        // NullPointerException here.
        int tag = (int) v.getTag();
        // Tag 15, the media codec row, has no case, so clicking that row does nothing here; its
        // switch is handled by its own listener.
        switch (tag) {
            case 0: {
                String alarmPush = (String) SPUtils.get(this, "alarmPushSw", "0");
                // Toggles the stored string: "0" becomes "1", while "1" or any other value counts
                // as on and becomes "0". The row's detail text is not updated here.
                boolean bAlarmPushSw = !alarmPush.equals("0");
                SPUtils.put(WifiAboutActivity.this, "alarmPushSw", bAlarmPushSw ? "0" : "1");
                break;
            }
            case 9: {
                // Same toggle as case 0 for the "sos" key: "1" is stored as "0", "0" is stored as
                // "1".
                String sos = (String) SPUtils.get(this, "sos", "0");
                boolean sosOpen = !sos.equals("0");
                SPUtils.put(WifiAboutActivity.this, "sos", sosOpen ? "0" : "1");
                break;
            }
            case 13: {
                // Tags 13 and 14 are the help and version rows; each starts another activity and
                // leaves this one on the back stack.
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
