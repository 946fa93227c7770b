/*
 * Shows the settings of a camera reached over Wi-Fi as a grouped list and sends each change back
 * through DeviceSerivce. On create, one loading request fills the shared DeviceSerivce fields, and
 * only when it reports true are the rows built (initMenu, then initListView) and filled
 * (updateInfo). Switch rows act in their own change listeners; chevron rows route through onClick
 * by the integer tag each row carries. Each change writes the new value into a DeviceSerivce
 * field, then chains switchRecordState(false) with the matching setter. Success refreshes the
 * rows, and every stop saves all settings on the device.
 */
package com.tortetec.dorrara.wificam.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tortetec.dorrara.wificam.R;
import com.tortetec.dorrara.wificam.network.ConnectService;
import com.tortetec.dorrara.wificam.network.DeviceSerivce;
import com.tortetec.dorrara.wificam.utils.CommonUtil;
import com.tortetec.dorrara.wificam.views.CustomDialog;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;
import com.dorrara.nvt.NvtSDK;
import com.dorrara.nvt.util.ProfileItem;

import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Registers itself as the click listener for every list row, so onClick tells rows apart only by
 * their integer tags, not by view identity.
 */
public class WifiSettingsActivity extends BaseAppCompatActivity implements View.OnClickListener {

    private static final String TAG = WifiSettingsActivity.class.getName();

    /**
     * Filled by ButterKnife.bind in onCreate. Like the group list below, it must stay non-private
     * so the generated binder can assign it.
     */
    @BindView(R.id.topbar)
    QMUITopBarLayout mTopBar;
    @BindView(R.id.groupListView)
    QMUIGroupListView mGroupListView;

    /**
     * Optional rows stay null unless initMenuItem met their menu id. updateInfo and initListView
     * test each one for null before use.
     */
    private QMUICommonListItemView audioItem;
    private QMUICommonListItemView wdrItem;
    private QMUICommonListItemView dateStampItem;
    private QMUICommonListItemView photoSizeItem;
    private QMUICommonListItemView resolutionItem;
    private QMUICommonListItemView loopRecordItem;
    private QMUICommonListItemView gSensorItem;
    private QMUICommonListItemView formatItem;
    private QMUICommonListItemView versionItem;
    private QMUICommonListItemView wifiPasswordItem;
    private QMUICommonListItemView parkGsensorItem;
    private QMUICommonListItemView resetItem;
    private QMUICommonListItemView wifiNameItem;
    private QMUICommonListItemView shiquItem;

    private boolean isChanged = false;

    /**
     * Holds only the initial settings load. The subscriptions made for individual changes are not
     * stored here.
     */
    private Disposable mDisposableSettings;


    /**
     * Binding has to come before initData, because a successful load calls initMenu, which creates
     * rows from mGroupListView. bindWifiNetWork runs before the first device request is issued.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_wifi_setting);
        ButterKnife.bind(this);
        ConnectService.getInstance().bindWifiNetWork(getApplicationContext());
        initData();
        initTopBar();
    }

    /**
     * Runs every time the screen stops, whether or not anything changed. The device is told to
     * save all settings once per stop.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // devSaveAllSettings returns its answer synchronously, so it runs on a throwaway thread to
        // keep the main thread free. The returned string is only logged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String info = NvtSDK.Instance().devSaveAllSettings();
                Log.i(TAG, "devSaveAllSettings = " + info);
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A settings request still pending must not build the menu on this screen once it is gone.
        if (mDisposableSettings != null) {
            mDisposableSettings.dispose();
        }
    }

    /**
     * Makes the status bar translucent and adds a back button that finishes the activity; the
     * title comes from a string resource.
     */
    private void initTopBar() {
        QMUIStatusBarHelper.translucent(this);
        mTopBar.setTitle(getString(R.string.setting_title));
        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Shows a loading tip while the device settings are fetched. A true result builds and fills
     * the list. A false result or an error only dismisses the tip, leaving the list empty.
     */
    private void initData() {
        final QMUITipDialog tipDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(getString(R.string.tip_waiting))
                .create();
        tipDialog.show();
        Log.e(TAG, "initData");
        // observeOn moves the result to the main thread, because initMenu and updateInfo touch
        // views. Keeping the Disposable lets onDestroy drop a reply that arrives after the screen
        // is gone.
        mDisposableSettings = DeviceSerivce.getInstance().getSettingValue().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                // initMenu must run before updateInfo. updateInfo writes into the row fields that
                // initMenu creates, and the unguarded wifiNameItem call would fail on a null row.
                if (aBoolean) {
                    initMenu();
                    updateInfo();
                }
                tipDialog.dismiss();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                tipDialog.dismiss();
                throwable.printStackTrace();
            }
        });
    }

    /**
     * Copies the cached values from DeviceSerivce into the rows: boolean flags set the switches,
     * and index fields pick the detail text from the ProfileItem lists. It runs after the first
     * load and after every successful change.
     */
    private void updateInfo() {

        // setChecked fires the switch listener. Each listener returns early when the service flag
        // already equals the new state, so a refresh sends no request back to the device.
        if (audioItem != null) {
            audioItem.getSwitch().setChecked(DeviceSerivce.getInstance().isAudio);
        }
        if (wdrItem != null) {
            wdrItem.getSwitch().setChecked(DeviceSerivce.getInstance().isWDR);
        }
        if (dateStampItem != null) {
            dateStampItem.getSwitch().setChecked(DeviceSerivce.getInstance().isTime);
        }
        // Each stored index must lie inside its list, or get throws. For example, captureSizeIndex
        // 2 shows the third entry of list_capturesize.
        if (photoSizeItem != null) {
            photoSizeItem.setDetailText(ProfileItem.list_capturesize.get(DeviceSerivce.getInstance().captureSizeIndex));
        }
        if (resolutionItem != null) {
            resolutionItem.setDetailText(ProfileItem.list_movie_rec_size.get(DeviceSerivce.getInstance().movie_rec_size_index));
        }
        if (loopRecordItem != null) {
            loopRecordItem.setDetailText(ProfileItem.list_cyclic_rec.get(DeviceSerivce.getInstance().cyclicRecord));
        }
        if (gSensorItem != null) {
            gSensorItem.setDetailText(ProfileItem.list_movie_gsensor_sens.get(DeviceSerivce.getInstance().gSensor));
        }
        if (formatItem != null) {
            formatItem.setDetailText("");
        }
        if (versionItem != null) {
            versionItem.setDetailText(DeviceSerivce.getInstance().fmVersion);
        }

        // The detail shows the SSID the phone is connected to now, as CommonUtil reports it; a
        // null SSID becomes an empty string.
        String wifiName = CommonUtil.getConnectWifiSsid(this);
        // This line has no null check because initListView always creates wifiNameItem. updateInfo
        // is only reached after initMenu, which ends by calling initListView.
        wifiNameItem.setDetailText(wifiName != null ? wifiName : "");


        // The size test keeps get from running on an empty list; an empty park list is treated as
        // unsupported in showChooseDialog too.
        if (parkGsensorItem != null && ProfileItem.list_parkgsensor.size() > 0) {
            parkGsensorItem.setDetailText(ProfileItem.list_parkgsensor.get(DeviceSerivce.getInstance().partGsonsorIndex));
        }
    }

    /**
     * Creates a row for each id in ProfileItem.menuList, then adds the rows into sections.
     * Iteration order does not matter, because initListView places the rows in a fixed order.
     */
    private void initMenu() {
        Iterator<String> it = ProfileItem.menuList.keySet().iterator();
        while (it.hasNext()) {

            String id = it.next();
            initMenuItem(id);
        }
        initListView();
    }

    /**
     * Matches menu ids as exact strings; ids with no branch create nothing. Switch rows and most
     * chevron rows take their titles from string resources, while ids 1002, 2010 and 8010 use the
     * text that menuList maps them to. Each row is tagged with the number onClick switches on.
     */
    private void initMenuItem(String id) {
        if (id.equals("2007")) {
            audioItem = mGroupListView.createItemView(getString(R.string.record_switch));
            audioItem.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_SWITCH);
            audioItem.getSwitch().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Both the update from updateInfo and a real toggle land here. Comparing with
                    // the cached flag filters out the first kind, so only a true user change goes
                    // on to the device.
                    if (DeviceSerivce.getInstance().isAudio == isChecked) {
                        return;
                    }
                    // The cached flag is written before the request chain is built, and
                    // setMovieAudio receives no argument.
                    isChanged = true;
                    DeviceSerivce.getInstance().isAudio = isChecked;
                    final QMUITipDialog tipDialog = new QMUITipDialog.Builder(WifiSettingsActivity.this)
                            .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                            .setTipWord(getString(R.string.tip_waiting))
                            .create();
                    tipDialog.show();
                    // concatMap subscribes to setMovieAudio only after switchRecordState(false)
                    // emits, so the two device calls run one after the other. An error in either
                    // one skips to the error consumer.
                    DeviceSerivce.getInstance().switchRecordState(false).concatMap(new Function<Boolean, ObservableSource<Boolean>>() {
                        @Override
                        public ObservableSource<Boolean> apply(Boolean aBoolean) throws Exception {
                            return DeviceSerivce.getInstance().setMovieAudio();
                        }
                    }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) throws Exception {
                            CommonUtil.toastLog(WifiSettingsActivity.this, getString(R.string.tip_setting_success));
                            updateInfo();
                            tipDialog.dismiss();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            CommonUtil.toastLog(WifiSettingsActivity.this, getString(R.string.tip_setting_error));
                            tipDialog.dismiss();
                            throwable.printStackTrace();
                        }
                    });
                }
            });
            // Tags 0, 1 and 2 have no case in onClick; these rows act only through their switch
            // listeners.
            audioItem.setTag(0);
        } else if (id.equals("2004")) {
            wdrItem = mGroupListView.createItemView("WDR");
            wdrItem.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_SWITCH);
            // Same pattern as the audio switch: guard against echo, update isWDR, then stop
            // recording and send setMovieWDR.
            wdrItem.getSwitch().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (DeviceSerivce.getInstance().isWDR == isChecked) {
                        return;
                    }
                    isChanged = true;
                    DeviceSerivce.getInstance().isWDR = isChecked;
                    final QMUITipDialog tipDialog = new QMUITipDialog.Builder(WifiSettingsActivity.this)
                            .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                            .setTipWord(getString(R.string.tip_waiting))
                            .create();
                    tipDialog.show();
                    DeviceSerivce.getInstance().switchRecordState(false).concatMap(new Function<Boolean, ObservableSource<Boolean>>() {
                        @Override
                        public ObservableSource<Boolean> apply(Boolean aBoolean) throws Exception {
                            return DeviceSerivce.getInstance().setMovieWDR();
                        }
                    }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) throws Exception {
                            CommonUtil.toastLog(WifiSettingsActivity.this, getString(R.string.tip_setting_success));
                            updateInfo();
                            tipDialog.dismiss();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            CommonUtil.toastLog(WifiSettingsActivity.this, getString(R.string.tip_setting_error));
                            tipDialog.dismiss();
                            throwable.printStackTrace();
                        }
                    });
                }
            });
            wdrItem.setTag(1);
        } else if (id.equals("2008")) {
            dateStampItem = mGroupListView.createItemView(getString(R.string.time_water));
            dateStampItem.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_SWITCH);
            // Same pattern for the date stamp: the cached isTime flag is updated, then
            // setMovieTimeWater runs after switchRecordState(false).
            dateStampItem.getSwitch().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (DeviceSerivce.getInstance().isTime == isChecked) {
                        return;
                    }
                    isChanged = true;
                    DeviceSerivce.getInstance().isTime = isChecked;
                    final QMUITipDialog tipDialog = new QMUITipDialog.Builder(WifiSettingsActivity.this)
                            .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                            .setTipWord(getString(R.string.tip_waiting))
                            .create();
                    tipDialog.show();
                    DeviceSerivce.getInstance().switchRecordState(false).concatMap(new Function<Boolean, ObservableSource<Boolean>>() {
                        @Override
                        public ObservableSource<Boolean> apply(Boolean aBoolean) throws Exception {
                            return DeviceSerivce.getInstance().setMovieTimeWater();
                        }
                    }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) throws Exception {
                            CommonUtil.toastLog(WifiSettingsActivity.this, getString(R.string.tip_setting_success));
                            updateInfo();
                            tipDialog.dismiss();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            CommonUtil.toastLog(WifiSettingsActivity.this, getString(R.string.tip_setting_error));
                            tipDialog.dismiss();
                            throwable.printStackTrace();
                        }
                    });
                }
            });
            dateStampItem.setTag(2);
        } else if (id.equals("1002")) {
            // Photo size uses the menuList text for its title, while the other chevron rows use
            // localized string resources.
            photoSizeItem = mGroupListView.createItemView(null, ProfileItem.menuList.get(id), null, QMUICommonListItemView.HORIZONTAL, QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
            photoSizeItem.setOrientation(QMUICommonListItemView.HORIZONTAL);
            photoSizeItem.setTag(3);
        } else if (id.equals("2002")) {
            resolutionItem = mGroupListView.createItemView(null, getString(R.string.setting_resolution), null, QMUICommonListItemView.HORIZONTAL, QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
            resolutionItem.setOrientation(QMUICommonListItemView.HORIZONTAL);
            resolutionItem.setTag(4);
        } else if (id.equals("2003")) {
            loopRecordItem = mGroupListView.createItemView(null, getString(R.string.setting_circle), null, QMUICommonListItemView.HORIZONTAL, QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
            loopRecordItem.setOrientation(QMUICommonListItemView.HORIZONTAL);
            loopRecordItem.setTag(5);
        } else if (id.equals("2011")) {
            gSensorItem = mGroupListView.createItemView(null, getString(R.string.setting_lock_gsensor), null, QMUICommonListItemView.HORIZONTAL, QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
            gSensorItem.setOrientation(QMUICommonListItemView.HORIZONTAL);
            gSensorItem.setTag(6);
        } else if (id.equals("8005")) {
            // Tag 10 makes onClick check partGsonsorIndex for null before opening the chooser.
            parkGsensorItem = mGroupListView.createItemView(null, getString(R.string.setting_park_gsonsor), null, QMUICommonListItemView.HORIZONTAL, QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
            parkGsensorItem.setOrientation(QMUICommonListItemView.HORIZONTAL);
            parkGsensorItem.setTag(10);
        } else if (id.equals("2010")) {
            // This row is replaced by the one initListView creates, and only that later instance
            // is added to a section.
            wifiNameItem = mGroupListView.createItemView(null, ProfileItem.menuList.get(id), null, QMUICommonListItemView.HORIZONTAL, QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
            wifiNameItem.setOrientation(QMUICommonListItemView.HORIZONTAL);
            wifiNameItem.setTag(12);
        } else if (id.equals("8010")) {
            shiquItem = mGroupListView.createItemView(null, ProfileItem.menuList.get(id), null, QMUICommonListItemView.HORIZONTAL, QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
            shiquItem.setOrientation(QMUICommonListItemView.HORIZONTAL);
            shiquItem.setTag(13);
        }
    }

    /**
     * Creates the rows shown on every device (format, version, Wi-Fi password, reset and Wi-Fi
     * name), then builds three sections. The first holds Wi-Fi name and password. The second holds
     * whichever optional recording rows exist, in a fixed order. The third holds format, reset and
     * version.
     */
    private void initListView() {
        formatItem = mGroupListView.createItemView(null, getString(R.string.setting_format), null, QMUICommonListItemView.HORIZONTAL, QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        formatItem.setOrientation(QMUICommonListItemView.HORIZONTAL);
        formatItem.setTag(7);
        versionItem = mGroupListView.createItemView(null, getString(R.string.setting_version), null, QMUICommonListItemView.HORIZONTAL, QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        versionItem.setOrientation(QMUICommonListItemView.HORIZONTAL);
        versionItem.setTag(8);

        wifiPasswordItem = mGroupListView.createItemView(null, getString(R.string.setting_wifi), null, QMUICommonListItemView.HORIZONTAL, QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        wifiPasswordItem.setOrientation(QMUICommonListItemView.HORIZONTAL);
        wifiPasswordItem.setTag(9);

        resetItem = mGroupListView.createItemView(null, getString(R.string.setting_reset), null, QMUICommonListItemView.HORIZONTAL, QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        resetItem.setOrientation(QMUICommonListItemView.HORIZONTAL);
        resetItem.setTag(11);

        // Assigned after initMenuItem, so the row made here is the one that updateInfo writes to
        // and the first section shows.
        wifiNameItem = mGroupListView.createItemView(null, getString(R.string.setting_wifi_name), null, QMUICommonListItemView.HORIZONTAL, QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        wifiNameItem.setOrientation(QMUICommonListItemView.HORIZONTAL);
        wifiNameItem.setTag(12);


        // Converts 20 dp to pixels for the left icon slot; on a density of 3.0 that gives 60 px.
        int size = QMUIDisplayHelper.dp2px(getActivity(), 20);

        // Passing this as the listener for each row sends its clicks to onClick, where the row tag
        // picks the action.
        QMUIGroupListView.newSection(getActivity())
                .setTitle("")
                .setDescription("")
                .setLeftIconSize(size, ViewGroup.LayoutParams.WRAP_CONTENT)
                .addItemView(wifiNameItem, this)
                .addItemView(wifiPasswordItem, this)
                .addTo(mGroupListView);

        // The section is kept in a variable so that optional rows can be added one by one. A row
        // is added only when its menu id was present.
        QMUIGroupListView.Section section1 = QMUIGroupListView.newSection(getActivity())
                .setTitle("")
                .setDescription("")
                .setLeftIconSize(size, ViewGroup.LayoutParams.WRAP_CONTENT);

        if (resolutionItem != null) {
            section1.addItemView(resolutionItem, this);
        }

        if (loopRecordItem != null) {
            section1.addItemView(loopRecordItem, this);
        }
        if (photoSizeItem != null) {
            section1.addItemView(photoSizeItem, this);
        }
        if (audioItem != null) {
            section1.addItemView(audioItem, this);
        }
        if (wdrItem != null) {
            section1.addItemView(wdrItem, this);
        }
        if (dateStampItem != null) {
            section1.addItemView(dateStampItem, this);
        }
        if (gSensorItem != null) {
            section1.addItemView(gSensorItem, this);
        }
        if (parkGsensorItem != null) {
            section1.addItemView(parkGsensorItem, this);
        }
        section1.addTo(mGroupListView);

        // Items in this section are created unconditionally just above.
        QMUIGroupListView.Section section2 = QMUIGroupListView.newSection(getActivity())
                .setTitle("")
                .setDescription("")
                .setLeftIconSize(size, ViewGroup.LayoutParams.WRAP_CONTENT);

        if (formatItem != null) {
            section2.addItemView(formatItem, this);
        }

        if (resetItem != null) {
            section2.addItemView(resetItem, this);
        }

        if (versionItem != null) {
            section2.addItemView(versionItem, this);
        }
        section2.addTo(mGroupListView);
    }


    /**
     * Reads the row tag and opens the matching chooser, confirmation or password dialog. Tags
     * without a case (0, 1, 2, 8, 12 and 13) fall through the switch, and nothing is shown.
     */
    @Override
    public void onClick(View v) {

        // The cast unboxes the Integer that setTag stored; every row added to a section was given
        // one.
        int tag = (int) v.getTag();

        // partGsonsorIndex is a boxed value that can be null. Returning here keeps the later
        // unboxing, when it is passed to showChooseDialog, from throwing.
        if (tag == 10) {
            if (DeviceSerivce.getInstance().partGsonsorIndex == null) {
                return;
            }
        }

        // Built once per click and captured by the chosen case's callbacks. It is shown only after
        // the user picks a value and is dismissed on both success and error.
        final QMUITipDialog tipDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(getString(R.string.tip_waiting))
                .create();
        if (v instanceof QMUICommonListItemView) {
            switch (tag) {
                // Photo size goes straight to setPictureReSolution. Unlike the other choosers, it
                // does not call switchRecordState(false) first.
                case 3:
                    // The current index preselects the matching entry. The listener stores which
                    // in the shared field before sending it.
                    showChooseDialog(ProfileItem.list_capturesize, DeviceSerivce.getInstance().captureSizeIndex, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            isChanged = true;
                            DeviceSerivce.getInstance().captureSizeIndex = which;
                            dialog.dismiss();
                            tipDialog.show();
                            DeviceSerivce.getInstance().setPictureReSolution().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean aBoolean) throws Exception {
                                    CommonUtil.toastLog(WifiSettingsActivity.this, getString(R.string.tip_setting_success));
                                    updateInfo();
                                    tipDialog.dismiss();
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    CommonUtil.toastLog(WifiSettingsActivity.this, getString(R.string.tip_setting_error));
                                    tipDialog.dismiss();
                                }
                            });
                        }
                    });
                    break;
                // The same chooser pattern for video resolution: store the picked index in
                // movie_rec_size_index, stop recording, then send setMovieReSolution.
                case 4:
                    showChooseDialog(ProfileItem.list_movie_rec_size, DeviceSerivce.getInstance().movie_rec_size_index, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            isChanged = true;
                            DeviceSerivce.getInstance().movie_rec_size_index = which;
                            dialog.dismiss();
                            tipDialog.show();
                            DeviceSerivce.getInstance().switchRecordState(false).concatMap(new Function<Boolean, ObservableSource<Boolean>>() {
                                @Override
                                public ObservableSource<Boolean> apply(Boolean aBoolean) throws Exception {
                                    return DeviceSerivce.getInstance().setMovieReSolution();
                                }
                            }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean aBoolean) throws Exception {
                                    CommonUtil.toastLog(WifiSettingsActivity.this, getString(R.string.tip_setting_success));
                                    updateInfo();
                                    tipDialog.dismiss();
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    CommonUtil.toastLog(WifiSettingsActivity.this, getString(R.string.tip_setting_error));
                                    tipDialog.dismiss();
                                    throwable.printStackTrace();
                                }
                            });
                        }
                    });
                    break;
                // The loop recording length follows the same chain, stored in cyclicRecord and
                // sent by setMovieCycliRec.
                case 5:
                    showChooseDialog(ProfileItem.list_cyclic_rec, DeviceSerivce.getInstance().cyclicRecord, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            isChanged = true;
                            DeviceSerivce.getInstance().cyclicRecord = which;
                            dialog.dismiss();
                            tipDialog.show();
                            DeviceSerivce.getInstance().switchRecordState(false).concatMap(new Function<Boolean, ObservableSource<Boolean>>() {
                                @Override
                                public ObservableSource<Boolean> apply(Boolean aBoolean) throws Exception {
                                    return DeviceSerivce.getInstance().setMovieCycliRec();
                                }
                            }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean aBoolean) throws Exception {
                                    CommonUtil.toastLog(WifiSettingsActivity.this, getString(R.string.tip_setting_success));
                                    updateInfo();
                                    tipDialog.dismiss();
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    CommonUtil.toastLog(WifiSettingsActivity.this, getString(R.string.tip_setting_error));
                                    tipDialog.dismiss();
                                }
                            });
                        }
                    });
                    break;
                // The lock G-sensor sensitivity is stored in gSensor and sent by
                // setMovieGSensorSens after recording stops.
                case 6:
                    showChooseDialog(ProfileItem.list_movie_gsensor_sens, DeviceSerivce.getInstance().gSensor, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            isChanged = true;
                            DeviceSerivce.getInstance().gSensor = which;
                            dialog.dismiss();
                            tipDialog.show();
                            DeviceSerivce.getInstance().switchRecordState(false).concatMap(new Function<Boolean, ObservableSource<Boolean>>() {
                                @Override
                                public ObservableSource<Boolean> apply(Boolean aBoolean) throws Exception {
                                    return DeviceSerivce.getInstance().setMovieGSensorSens();
                                }
                            }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean aBoolean) throws Exception {
                                    CommonUtil.toastLog(WifiSettingsActivity.this, getString(R.string.tip_setting_success));
                                    updateInfo();
                                    tipDialog.dismiss();
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    CommonUtil.toastLog(WifiSettingsActivity.this, getString(R.string.tip_setting_error));
                                    tipDialog.dismiss();
                                }
                            });
                        }
                    });
                    break;
                case 7:
                    doFormatSDCard((QMUICommonListItemView) v);
                    break;
                // Password change uses its own dialog with input checks, not a chooser.
                case 9:
                    showWifiSetDialog();
                    break;
                case 10:
                    // A non-null index is known here because of the early return above. If
                    // list_parkgsensor is empty, showChooseDialog shows a toast and no request is
                    // made.
                    showChooseDialog(ProfileItem.list_parkgsensor, DeviceSerivce.getInstance().partGsonsorIndex, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            isChanged = true;
                            DeviceSerivce.getInstance().partGsonsorIndex = which;
                            dialog.dismiss();
                            tipDialog.show();
                            DeviceSerivce.getInstance().switchRecordState(false).concatMap(new Function<Boolean, ObservableSource<Boolean>>() {
                                @Override
                                public ObservableSource<Boolean> apply(Boolean aBoolean) throws Exception {
                                    return DeviceSerivce.getInstance().setParkGseonor();
                                }
                            }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean aBoolean) throws Exception {
                                    CommonUtil.toastLog(WifiSettingsActivity.this, getString(R.string.tip_setting_success));
                                    updateInfo();
                                    tipDialog.dismiss();
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    CommonUtil.toastLog(WifiSettingsActivity.this, getString(R.string.tip_setting_error));
                                    tipDialog.dismiss();
                                }
                            });
                        }
                    });
                    break;
                // Reset asks for confirmation first. The confirm action is styled as negative, and
                // only it leads to showResetSystemDialog.
                case 11:
                    new QMUIDialog.MessageDialogBuilder(WifiSettingsActivity.this)
                            .setTitle("")
                            .setMessage(getString(R.string.tip_sure_to_reset))
                            .addAction(getString(R.string.action_cancel), new QMUIDialogAction.ActionListener() {
                                @Override
                                public void onClick(QMUIDialog dialog, int index) {
                                    dialog.dismiss();
                                }
                            })
                            .addAction(0, getString(R.string.action_confirm), QMUIDialogAction.ACTION_PROP_NEGATIVE, new QMUIDialogAction.ActionListener() {
                                @Override
                                public void onClick(QMUIDialog dialog, int index) {
                                    dialog.dismiss();
                                    showResetSystemDialog();
                                }
                            })
                            .create(R.style.QMUI_Dialog).show();

                    break;
            }
        }
    }

    /**
     * Stops recording, then asks the device to reset. On success it refreshes the rows and
     * navigates up to WifiMainActivity; on error it only shows a toast and stays.
     */
    private void showResetSystemDialog() {
        final QMUITipDialog tipDialog = new QMUITipDialog.Builder(WifiSettingsActivity.this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(getString(R.string.tip_waiting))
                .create();
        tipDialog.show();
        // resetSystem is subscribed only after switchRecordState(false) emits, through concatMap.
        DeviceSerivce.getInstance().switchRecordState(false).concatMap(new Function<Boolean, ObservableSource<Boolean>>() {
            @Override
            public ObservableSource<Boolean> apply(Boolean aBoolean) throws Exception {
                return DeviceSerivce.getInstance().resetSystem();
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                tipDialog.dismiss();
                CommonUtil.toastLog(WifiSettingsActivity.this, getString(R.string.tip_setting_success));
                updateInfo();
                // navigateUpTo returns to WifiMainActivity, which ends this screen after a reset.
                Intent intent = new Intent(getApplicationContext(), WifiMainActivity.class);
                navigateUpTo(intent);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                CommonUtil.toastLog(WifiSettingsActivity.this, getString(R.string.tip_setting_error));
                tipDialog.dismiss();
            }
        });
    }

    /**
     * Asks for a new Wi-Fi password, checks its length and sends it to the device after recording
     * stops. Success sends the user back to WifiMainActivity with a reconnect message.
     */
    private void showWifiSetDialog() {
        final CustomDialog.Builder builder = new CustomDialog.Builder(WifiSettingsActivity.this);
        builder.setTitle("Set WiFi Password");
        builder.setNegativeButton(getString(R.string.action_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(getString(R.string.action_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                final Editable text = builder.getEditText().getText();
                // Accepts 8 to 20 characters inclusive. For example, a 7-character entry gets a
                // toast, and dismiss is called only in the valid branch.
                if (text == null || text.length() < 8 || text.length() > 20) {
                    Toast.makeText(WifiSettingsActivity.this.getActivity(), getString(R.string.tip_pleast_input_correctpassword), Toast.LENGTH_SHORT).show();
                } else {
                    dialog.dismiss();
                    final QMUITipDialog tipDialog = new QMUITipDialog.Builder(WifiSettingsActivity.this)
                            .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                            .setTipWord(getString(R.string.tip_waiting))
                            .create();
                    tipDialog.show();
                    // text is read when concatMap runs, after switchRecordState(false) emits, not
                    // when the button is pressed.
                    DeviceSerivce.getInstance().switchRecordState(false).concatMap(new Function<Boolean, ObservableSource<Boolean>>() {
                        @Override
                        public ObservableSource<Boolean> apply(Boolean aBoolean) throws Exception {
                            return DeviceSerivce.getInstance().resetWifiPassword(text.toString());
                        }
                    }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
                        // The result boolean is not checked; any emitted value is treated as
                        // success.
                        @Override
                        public void accept(Boolean aBoolean) throws Exception {
                            tipDialog.dismiss();
                            CommonUtil.toastLog(WifiSettingsActivity.this, getString(R.string.tip_need_reconnect_wifi));
                            Intent intent = new Intent(getApplicationContext(), WifiMainActivity.class);
                            navigateUpTo(intent);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            CommonUtil.toastLog(WifiSettingsActivity.this, getString(R.string.tip_setting_error));
                            tipDialog.dismiss();
                        }
                    });
                }
            }
        });
        builder.create().show();
    }


    /**
     * The home button goes through onBackPressed, and the item is still passed to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Confirms first, then stops recording and formats the card. The emitted boolean chooses
     * between success and failure toasts, and an error shows the failure toast too.
     */
    private void doFormatSDCard(final QMUICommonListItemView v) {


        new QMUIDialog.MessageDialogBuilder(WifiSettingsActivity.this)
                .setTitle("")
                .setMessage(getString(R.string.tip_sure_to_format))
                .addAction(getString(R.string.action_cancel), new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();
                    }
                })
                .addAction(0, getString(R.string.action_confirm), QMUIDialogAction.ACTION_PROP_NEGATIVE, new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();
                        // The loading tip is created only after confirmation, so cancelling shows
                        // nothing.
                        final QMUITipDialog tipDialog = new QMUITipDialog.Builder(WifiSettingsActivity.this)
                                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                                .setTipWord(getString(R.string.tip_waiting))
                                .create();
                        tipDialog.show();
                        DeviceSerivce.getInstance().switchRecordState(false).concatMap(new Function<Boolean, ObservableSource<Boolean>>() {
                            @Override
                            public ObservableSource<Boolean> apply(Boolean aBoolean) throws Exception {
                                return DeviceSerivce.getInstance().formatSDCard();
                            }
                        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean aBoolean) throws Exception {
                                tipDialog.dismiss();
                                // Unlike the setting changes, formatting checks the emitted value:
                                // false reports failure even though the chain completed.
                                if (aBoolean) {
                                    Toast.makeText(WifiSettingsActivity.this.getActivity(), R.string.tip_format_seccessed, Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(WifiSettingsActivity.this.getActivity(), R.string.tip_format_failed, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                tipDialog.dismiss();
                                Toast.makeText(WifiSettingsActivity.this.getActivity(), R.string.tip_format_failed, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                })
                .create(R.style.QMUI_Dialog).show();

    }

    /**
     * Shows a single-choice list with reSolitionIndex preselected and forwards the tapped position
     * to onClickListener. For example, a list of three with index 1 opens with the second entry
     * checked.
     */
    private void showChooseDialog(ArrayList<String> items, int reSolitionIndex, final DialogInterface.OnClickListener onClickListener) {
        // Any empty list gets the park-mode-not-supported toast, whichever setting asked for it.
        if (items.size() == 0) {
            Toast.makeText(getActivity(), R.string.wifi_not_support_parkmode, Toast.LENGTH_SHORT).show();
            return;
        }
        // The dialog builder takes an array, so the list is copied into one of exactly its size.
        final String[] array = items.toArray(new String[items.size()]);
        new QMUIDialog.CheckableDialogBuilder(getActivity())
                .setCheckedIndex(reSolitionIndex)
                .addItems(array, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The caller's listener runs first, storing the choice and starting its
                        // request. The dialog is dismissed after it.
                        onClickListener.onClick(dialog, which);
                        dialog.dismiss();

                    }
                })
                .create(R.style.QMUI_Dialog).show();
    }

    /**
     * Returns this activity as an Activity. The dialogs and toasts here use it as their Context.
     */
    Activity getActivity() {
        return WifiSettingsActivity.this;
    }
}
