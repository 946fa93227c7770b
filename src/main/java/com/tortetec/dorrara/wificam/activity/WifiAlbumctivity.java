/*
 * Lists the media files stored on a camera reached over Wi‑Fi as a four-column grid grouped by
 * day, with two tabs, and lets the user open, download or delete them. After a loading dialog and
 * a delayed fetch, the service returns a map keyed "photo" and "movie". Each file goes into a
 * WifiBean section per day: movie sections fill frontList and photo sections fill backList, and
 * the checked tab decides which list the adapter shows. Select-all, download and delete all read
 * the selected flag on the shared FileInfo objects. The adapter's selection mode decides whether a
 * tap opens a file or only toggles it.
 */
package com.tortetec.dorrara.wificam.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.tortetec.dorrara.wificam.R;
import com.tortetec.dorrara.wificam.adapter.WifiAlbumHeaderAdapter;
import com.tortetec.dorrara.wificam.entity.FileInfo;
import com.tortetec.dorrara.wificam.entity.WifiBean;
import com.tortetec.dorrara.wificam.network.ConnectService;
import com.tortetec.dorrara.wificam.network.ReplayService;
import com.tortetec.dorrara.wificam.utils.CommonUtil;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.dorrara.nvt.util.Util;
import com.truizlop.sectionedrecyclerview.SectionedSpanSizeLookup;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Receives the grid adapter's callbacks for taps, checkbox toggles and long presses. Each callback
 * gives a section index and a position inside that section.
 */
public class WifiAlbumctivity extends RxBaseActivity implements WifiAlbumHeaderAdapter.AdapterClickListener {
    private final String TAG = WifiAlbumctivity.class.getName();
    @BindView(R.id.recyclerview)
    RecyclerView recyclerView;
    @BindView(R.id.tv_select)
    CheckedTextView mCkTextSelectMode;
    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.bottom_layout)
    View mBottomLayout;
    @BindView(R.id.tv_delete)
    TextView mTvDelete;
    @BindView(R.id.tv_select_all)
    TextView mTvSelectAll;
    @BindView(R.id.cktv_front)
    CheckedTextView mCkTextFront;
    @BindView(R.id.cktv_back)
    CheckedTextView mCkTextBack;
    /**
     * Stays null until the first list arrives, so click handlers check it before touching the
     * grid.
     */
    WifiAlbumHeaderAdapter wifiAlbumHeaderAdapter;
    /**
     * The loading dialog shown in initData. It is closed when the list call succeeds or fails, and
     * again in onDestroy.
     */
    private QMUITipDialog mTipDialog;
    /**
     * Day sections built from the "movie" list. The adapter starts on this list.
     */
    private ArrayList<WifiBean> frontList = new ArrayList<>();
    /**
     * Day sections built from the "photo" list.
     */
    private ArrayList<WifiBean> backList = new ArrayList<>();
    /**
     * The raw lists as the service returned them, null until loaded. photoList is also what the
     * picture viewer receives.
     */
    private List<FileInfo> photoList = null, movieList = null;
    /**
     * Each subscription is kept so onDestroy can dispose it.
     */
    private Disposable mDeleteDisposable;
    private Disposable mDownlaodDisposable;
    private Disposable mListDisposable;
    /**
     * Created on the thread that builds the activity, so the delayed fetch runs on that thread's
     * looper.
     */
    private Handler mHandler = new Handler();

    @Override
    public void initViews(Bundle savedInstanceState) {
        CommonUtil.setTopStatusBarColor(this, R.color.background_blue_2);
        ConnectService.getInstance().bindWifiNetWork(getApplicationContext());
        tv_title.setText(R.string.text_mine_video);
        mBottomLayout.setVisibility(View.GONE);

        // Both local folders must exist before downloaded files and media broadcasts point into
        // them. playVideo also looks in the movie folder for a local copy.
        File videoFilePath = new File(Util.local_movie_path);
        if (!videoFilePath.exists()) {
            videoFilePath.mkdirs();
        }

        File photoFilePath = new File(Util.local_photo_path);
        if (!photoFilePath.exists()) {
            photoFilePath.mkdirs();
        }
    }

    @Override
    public void initToolBar() {
        // Loading starts from the toolbar setup hook rather than from initViews.
        initData();
    }

    private void initData() {
        mTipDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(getString(R.string.loading_data))
                .create();
        // The dialog is shown before the fetch is scheduled, so it stays up during both the
        // two-second wait and the request.
        mTipDialog.show();
        // The fetch runs two seconds after the dialog appears. onDestroy removes this runnable if
        // the activity closes first.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getRemoteFile();
            }
        }, 2000);

    }

    private void getRemoteFile() {
        // Results are observed on the main thread, so the lists and views below are changed there.
        mListDisposable = ReplayService.getRemoteFileList().observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Map<String, List<FileInfo>>>() {
                    @Override
                    public void accept(Map<String, List<FileInfo>> stringListMap) throws Exception {
                        Log.e(TAG, "getRemoteFileListok");
                        Log.e(TAG, "getRemoteFileList==>" + new Gson().toJson(stringListMap));
                        // If either key is missing, its list is null and the loop below throws.
                        // RxJava then passes the exception to the error consumer, which closes the
                        // dialog.
                        photoList = stringListMap.get("photo");
                        movieList = stringListMap.get("movie");

                        HashMap<String, List<FileInfo>> hashMap = new HashMap<>();

                        for (FileInfo fileInfo : photoList) {
                            // The day key is the first ten characters of the time, with every '/'
                            // turned into '-'. Files that share a key land in the same list. A
                            // time shorter than ten characters throws here.
                            String timeKey = fileInfo.getTime().substring(0, 10).replace("/", "-");
                            List<FileInfo> listValue = null;
                            if (hashMap.get(timeKey) == null) {
                                listValue = new ArrayList<>();
                            } else {
                                listValue = hashMap.get(timeKey);
                            }
                            listValue.add(fileInfo);
                            hashMap.put(timeKey, listValue);
                        }
                        Set<String> set = hashMap.keySet();

                        // Each distinct day becomes one section, with the day key as its header.
                        for (String item : set) {
                            WifiBean wifiBean = new WifiBean();
                            wifiBean.setHeader(item);
                            List<FileInfo> fileInfoList = hashMap.get(item);
                            // Files inside a day are sorted by name in descending string order, so
                            // "IMG002" comes before "IMG001".
                            Collections.sort(fileInfoList, new Comparator<FileInfo>() {
                                @Override
                                public int compare(FileInfo o1, FileInfo o2) {
                                    return o2.getName().compareTo(o1.getName());
                                }
                            });

                            if (fileInfoList.size() > 0) {
                                wifiBean.setList(hashMap.get(item));
                                // Photo sections go to backList.
                                backList.add(wifiBean);
                            }
                        }

                        // A fresh map keeps the movie grouping separate from the photo grouping.
                        hashMap = new HashMap<>();

                        for (FileInfo fileInfo : movieList) {
                            String timeKey = fileInfo.getTime().substring(0, 10).replace("/", "-");
                            List<FileInfo> listValue = null;
                            if (hashMap.get(timeKey) == null) {
                                listValue = new ArrayList<>();
                            } else {
                                listValue = hashMap.get(timeKey);
                            }
                            listValue.add(fileInfo);
                            hashMap.put(timeKey, listValue);
                        }

                        set = hashMap.keySet();
                        for (String item : set) {
                            WifiBean wifiBean = new WifiBean();
                            wifiBean.setHeader(item);
                            List<FileInfo> fileInfoList = hashMap.get(item);
                            Collections.sort(fileInfoList, new Comparator<FileInfo>() {
                                @Override
                                public int compare(FileInfo o1, FileInfo o2) {
                                    return o2.getName().compareTo(o1.getName());
                                }
                            });

                            if (fileInfoList.size() > 0) {
                                wifiBean.setList(hashMap.get(item));
                                // Movie sections go to frontList.
                                frontList.add(wifiBean);
                            }
                        }

                        if (frontList != null && frontList.size() > 0) {
                            // newest date first
                            Collections.sort(frontList, new Comparator<WifiBean>() {
                                @Override
                                public int compare(WifiBean o1, WifiBean o2) {
                                    return o2.getHeader().compareTo(o1.getHeader());
                                }
                            });

                        }
                        if (backList != null && backList.size() > 0) {
                            // Photo sections get the same descending header order as the movie
                            // sections.
                            Collections.sort(backList, new Comparator<WifiBean>() {
                                @Override
                                public int compare(WifiBean o1, WifiBean o2) {
                                    return o2.getHeader().compareTo(o1.getHeader());
                                }
                            });
                        }

                        // If the bound view is null, the method returns here and the loading
                        // dialog stays open.
                        if (recyclerView == null) return;
                        // The adapter first shows frontList, which holds the movie sections.
                        wifiAlbumHeaderAdapter = new WifiAlbumHeaderAdapter(WifiAlbumctivity.this, frontList);
                        recyclerView.setHasFixedSize(true);
                        // Four columns. The span lookup receives both the adapter and the manager,
                        // so each item's width can follow its row type.
                        GridLayoutManager gridLayoutManager = new GridLayoutManager(WifiAlbumctivity.this,
                                4);
                        gridLayoutManager.setSpanSizeLookup(new SectionedSpanSizeLookup(wifiAlbumHeaderAdapter, gridLayoutManager));
                        recyclerView.setLayoutManager(gridLayoutManager);
                        wifiAlbumHeaderAdapter.setAdapterClickListener(WifiAlbumctivity.this);
                        recyclerView.setItemAnimator(null);
                        recyclerView.setAdapter(wifiAlbumHeaderAdapter);

                        // The dialog closes only once the grid is fully set up.
                        if (mTipDialog != null) {
                            mTipDialog.dismiss();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On failure the error is only logged and the dialog closed. The adapter
                        // stays null, so the tab and select buttons do nothing.
                        Log.e(TAG, "getRemoteFileList" + throwable);
                        if (mTipDialog != null) {
                            mTipDialog.dismiss();
                        }
                    }
                });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_wifi_albumctivity;
    }


    /**
     * One handler serves all seven views and picks the action by view id.
     */
    @OnClick({R.id.tv_select, R.id.cktv_back, R.id.cktv_front, R.id.tv_close, R.id.tv_download, R.id.tv_delete, R.id.tv_select_all})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cktv_front:
                // The tab can't change during selection mode. A toast asks the user to leave
                // selection first.
                if (wifiAlbumHeaderAdapter != null && wifiAlbumHeaderAdapter.getSelectedMode()) {
                    Toast.makeText(this, R.string.tip_please_exit_edit, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only acts when this tab isn't already active. The active tab is drawn white and
                // the other gray.
                if (!mCkTextFront.isChecked()) {
                    mCkTextFront.setChecked(true);
                    mCkTextBack.setChecked(false);
                    mCkTextFront.setTextColor(mCkTextFront.isChecked() ? Color.WHITE : Color.GRAY);
                    mCkTextBack.setTextColor(mCkTextBack.isChecked() ? Color.WHITE : Color.GRAY);
                    if (wifiAlbumHeaderAdapter != null) {
                        // The recycled pool is cleared before the list is swapped, so holders
                        // bound to the other tab's items aren't reused.
                        recyclerView.getRecycledViewPool().clear();
                        wifiAlbumHeaderAdapter.setmList(frontList);
                        wifiAlbumHeaderAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case R.id.cktv_back:
                if (wifiAlbumHeaderAdapter != null && wifiAlbumHeaderAdapter.getSelectedMode()) {
                    Toast.makeText(this, R.string.tip_please_exit_edit, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!mCkTextBack.isChecked()) {
                    mCkTextBack.setChecked(true);
                    mCkTextFront.setChecked(false);
                    mCkTextFront.setTextColor(mCkTextFront.isChecked() ? Color.WHITE : Color.GRAY);
                    mCkTextBack.setTextColor(mCkTextBack.isChecked() ? Color.WHITE : Color.GRAY);
                    // Shows backList, the photo sections, in the same way the front tab shows
                    // frontList.
                    if (wifiAlbumHeaderAdapter != null && backList != null) {
                        recyclerView.getRecycledViewPool().clear();
                        wifiAlbumHeaderAdapter.setmList(backList);
                        wifiAlbumHeaderAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case R.id.tv_select:
                if (wifiAlbumHeaderAdapter != null) {
                    // Toggles selection mode. While it is on, the button reads Cancel and the
                    // bottom bar with delete, download and select-all is visible.
                    mCkTextSelectMode.setChecked(!mCkTextSelectMode.isChecked());
                    // Leaving selection mode clears every selected flag in both lists and resets the
                    // select-all label, so no stale choice carries into the next session.
                    boolean isEditMode = mCkTextSelectMode.isChecked();
                    mCkTextSelectMode.setText(getString(isEditMode ? R.string.action_cancel : R.string.text_select));
                    mBottomLayout.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
                    CommonUtil.log("tv_select==" + isEditMode);
                    if (!isEditMode) {
                        clearDataCheckStatus();
                        mTvSelectAll.setText(R.string.action_select_all);
                    }
                    // The adapter is told the new mode and then fully redrawn, so every cell shows
                    // or hides its checkbox.
                    wifiAlbumHeaderAdapter.setSelectedMode(isEditMode);
                    wifiAlbumHeaderAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.tv_delete:
                // Deletion first asks for confirmation; see deleteCheckdeData.
                deleteCheckdeData();
                break;
            case R.id.tv_download:

                //下载文件
                downloadWifiFile();
                break;
            case R.id.tv_select_all:
                // The label decides the direction. If it reads select-all, every file in the
                // active tab becomes selected and the label turns to select-none; the next tap
                // clears them all and turns it back.
                String actionSelect = mTvSelectAll.getText().toString();
                boolean isSelectAll = actionSelect.equals(getString(R.string.action_select_all));
                if (mCkTextFront.isChecked()) {
                    for (WifiBean item : frontList) {
                        for (FileInfo fileInfo : item.getList()) {
                            fileInfo.selected = isSelectAll;
                        }
                    }
                } else {
                    for (WifiBean item : backList) {
                        for (FileInfo fileInfo : item.getList()) {
                            fileInfo.selected = isSelectAll;
                        }
                    }
                }
                wifiAlbumHeaderAdapter.notifyDataSetChanged();
                mTvSelectAll.setText(isSelectAll ? R.string.action_select_non : R.string.action_select_all);
                break;
            case R.id.tv_close:
                // Close behaves like the back key.
                onBackPressed();
                break;
        }
    }

    /**
     * Collects every selected file from both tabs, frontList first, whichever tab is shown, and
     * clears each flag as it goes. It then downloads them in sequence.
     */
    private void downloadWifiFile() {
        List<FileInfo> fileInfoList = new ArrayList<>();
        for (WifiBean bean : frontList) {
            for (FileInfo item : bean.getList()) {
                if (item.selected) {
                    fileInfoList.add(item);
                    item.selected = false;
                }
            }
        }

        for (WifiBean bean : backList) {
            for (FileInfo item : bean.getList()) {
                if (item.selected) {
                    fileInfoList.add(item);
                    item.selected = false;
                }
            }
        }

        CommonUtil.log("ready to download file count =  " + fileInfoList.size());
        // Selected files from both tabs are downloaded one at a time, in list order. Each one's
        // flags are cleared above before the run starts. A file that fails is no longer marked as
        // downloading, the user is told, and the rest still download.
        Observable.fromArray(fileInfoList.toArray()).doOnNext(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                ((FileInfo) o).isDownloading = true;
            }
        }).concatMap(new Function<Object, ObservableSource<FileInfo>>() {
            @Override
            public ObservableSource<FileInfo> apply(final Object o) throws Exception {
                // Each download runs on the io scheduler. Its Integer values are written into the
                // same FileInfo as progress, so the observer gets that file once per progress
                // update.
                return ReplayService.downloadMediaFile(((FileInfo) o))
                        .subscribeOn(Schedulers.io()).map(new Function<Integer, FileInfo>() {
                            @Override
                            public FileInfo apply(Integer integer) throws Exception {
                                FileInfo fileInfo = (FileInfo) o;
                                fileInfo.downloadProgress = integer;
                                return fileInfo;
                            }
                        }).onErrorReturn(new Function<Throwable, FileInfo>() {
                            @Override
                            public FileInfo apply(Throwable throwable) throws Exception {
                                FileInfo fileInfo = (FileInfo) o;
                                fileInfo.isDownloading = false;
                                return fileInfo;
                            }
                        });
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<FileInfo>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // onSubscribe runs before any item arrives. It takes the screen out of
                        // selection mode and hides the bottom bar; the selected flags were already
                        // cleared during collection.
                        mDownlaodDisposable = d;
                        mCkTextSelectMode.setChecked(false);
                        mCkTextSelectMode.setText(R.string.text_select);
                        mBottomLayout.setVisibility(View.GONE);
                        wifiAlbumHeaderAdapter.setSelectedMode(false);
                        wifiAlbumHeaderAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onNext(FileInfo fileInfo) {
                        CommonUtil.log("listItem=" + fileInfo.downloadProgress);
                        // The row is searched only in the active tab's list. A file from the other
                        // tab gives null and no row refresh.
                        int[] index = null;
                        if (mCkTextFront.isChecked()) {
                            index = indexOfList(frontList, fileInfo);
                        } else {
                            index = indexOfList(backList, fileInfo);
                        }

                        if (index != null) {
                            CommonUtil.log("listItem 2=" + index[0] + "---" + index[1]);
                            wifiAlbumHeaderAdapter.notifyItemChange(index[0], index[1]);
                        }
                        // An item with isDownloading false is a failure and shows a toast. At
                        // progress 100 the local file is announced with a media broadcast.
                        if (!fileInfo.isDownloading) {
                            Toast.makeText(WifiAlbumctivity.this, R.string.tip_failed, Toast.LENGTH_SHORT).show();
                        } else if (fileInfo.downloadProgress == 100) {
                            String fileName = fileInfo.getName();
                            String downloadPath = "";
                            // The photo folder is used when Util.isContainExactWord matches the
                            // name against "JPG". Every other name uses the movie folder.
                            if (Util.isContainExactWord(fileName, "JPG")) {
                                downloadPath = Util.local_photo_path + "/" + fileName;
                            } else {
                                downloadPath = Util.local_movie_path + "/" + fileName;
                            }
                            CommonUtil.sendMeidaBroadcast(WifiAlbumctivity.this, downloadPath);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only logged. Per-file failures have already been turned into items
                        // above.
                        CommonUtil.log("onerror ====");
                    }

                    @Override
                    public void onComplete() {
                        CommonUtil.log("onComplete ====");
                    }
                });
    }

    @Override
    public void adapterOnClickListener(int section, int relativePosition) {
        if (wifiAlbumHeaderAdapter == null || wifiAlbumHeaderAdapter.getSelectedMode()) {
            return;
        }

        FileInfo fileInfo = wifiAlbumHeaderAdapter.getmList().get(section).getList().get(relativePosition);
        if (Util.isContainExactWord(fileInfo.getName(), "JPG")) {
            playPicture(fileInfo);
        } else {
            playVideo(fileInfo);
        }
    }

    @Override
    public void adapterCheckBoxListener(int section, int relativePosition) {
        if (mCkTextFront.isChecked()) {
            frontList.get(section).getList().get(relativePosition).selected = !frontList.get(section).getList().get(relativePosition).selected;
            isSelectAllStatus(frontList);
        } else {
            backList.get(section).getList().get(relativePosition).selected = !backList.get(section).getList().get(relativePosition).selected;
            isSelectAllStatus(backList);
        }
    }

    @Override
    public void adapterOnLongClickListener(int section, int relativePosition) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDeleteDisposable != null) {
            mDeleteDisposable.dispose();
        }

        // Disposing the download chain also stops the files still waiting in the concatMap queue.
        if (mDownlaodDisposable != null) {
            mDownlaodDisposable.dispose();
        }
        // A list still on its way is dropped with its loading dialog.
        mHandler.removeCallbacksAndMessages(null);
        if (mListDisposable != null) {
            mListDisposable.dispose();
        }
        mTipDialog.dismiss();
    }

    /**
     * Clears the selected flag on every file in both tabs, so neither tab keeps stale choices.
     * Both lists are created with the activity and are never null.
     */
    private void clearDataCheckStatus() {
        if (frontList != null && frontList.size() > 0) {
            for (int i = 0, len = frontList.size(); i < len; i++) {
                for (int k = 0, len1 = frontList.get(i).getList().size(); k < len1; k++) {
                    frontList.get(i).getList().get(k).selected = false;
                }
            }
        }

        if (backList != null && backList.size() > 0) {
            for (int i = 0, len = backList.size(); i < len; i++) {
                for (int k = 0, len1 = backList.get(i).getList().size(); k < len1; k++) {
                    backList.get(i).getList().get(k).selected = false;
                }
            }
        }
    }

    /**
     * Shows a confirmation dialog. Cancel only closes it; confirm closes it and then starts the
     * deletion.
     */
    private void deleteCheckdeData() {
        QMUIDialog.MessageDialogBuilder dialogBuilder = new QMUIDialog.MessageDialogBuilder(this);
        dialogBuilder.setTitle("")
                .setMessage(R.string.tip_sure_to_delect)
                .addAction(getString(R.string.action_cancel), new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();
                    }
                })
                .addAction(0, R.string.action_confirm, QMUIDialogAction.ACTION_PROP_NEGATIVE,
                        new QMUIDialogAction.ActionListener() {
                            @Override
                            public void onClick(QMUIDialog dialog, int index) {
                                dialog.dismiss();
                                deleteSelectedFile();
                            }
                        });

        QMUIDialog messageDialog = dialogBuilder.create(R.style.QMUI_Dialog);
        messageDialog.show();
    }

    private void deleteSelectedFile() {
        // Only the active tab's selected files are collected.
        List<FileInfo> selectedList = new ArrayList<>();
        ArrayList<WifiBean> temp;
        if (mCkTextFront.isChecked()) {
            temp = frontList;
        } else {
            temp = backList;
        }
        for (WifiBean wiFiBean : temp) {
            for (FileInfo fileInfo : wiFiBean.getList()) {
                // A selected file whose path contains "RO" is skipped with a toast, once per such
                // file, and stays selected.
                if (fileInfo.getFpath().contains("RO") && fileInfo.selected) {
                    Toast.makeText(getApplicationContext(), R.string.skip_readonly_file, Toast.LENGTH_SHORT).show();
                    continue;
                }

                if (fileInfo.selected) {
                    selectedList.add(fileInfo);
                }
            }
        }
        // A separate dialog from mTipDialog, held by the final callbacks so they can close it.
        QMUITipDialog tipDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(getResources().getString(R.string.please_wait))
                .create();
        tipDialog.show();
        // Deletes run one after another through concatMap. Each success removes the file from the
        // photo list and the active tab's list before the main thread rebuilds the sections.
        mDeleteDisposable = Observable.fromArray(selectedList.toArray())
                .concatMap(new Function<Object, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(final Object o) throws Exception {
                        // Deletes run one after another. observeOn sits before doOnNext, so the
                        // list edits below happen on the main thread; the log at the end checks
                        // this.
                        return ReplayService.deleteRemoteFile(((FileInfo) o))
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnNext(new Consumer<Boolean>() {
                                    @Override
                                    public void accept(Boolean aBoolean)
                                            throws Exception {
                                        CommonUtil.log("deleteRemoteFile==" + aBoolean);
                                        // drop the deleted file from the current list
                                        try {
                                            if (aBoolean) {
                                                // Removing the file from photoList keeps the picture
                                                // viewer from receiving it.
                                                photoList.remove(o);
                                                // A file is found by name and removed from its day
                                                // section in the active tab. Any exception in this
                                                // block is logged and swallowed, so the chain keeps
                                                // going.
                                                if (mCkTextFront.isChecked()) {
                                                    for (WifiBean bean : frontList) {
                                                        for (FileInfo inBean : bean.getList()) {
                                                            if (inBean.getName().equals(((FileInfo) o).getName())) {
                                                                bean.getList().remove(o);
                                                            }
                                                        }
                                                    }
                                                } else {
                                                    for (WifiBean bean : backList) {
                                                        for (FileInfo inBean : bean.getList()) {
                                                            if (inBean.getName().equals(((FileInfo) o).getName())) {
                                                                bean.getList().remove(o);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            CommonUtil.log("eee==" + e.toString());
                                        }
                                        CommonUtil.log("deleteRemoteFile 2==" + (Looper.getMainLooper() == Looper.myLooper()));
                                    }
                                });
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        CommonUtil.log("111111==" + aBoolean);
                        // Only a successful delete refreshes the grid. Sections left empty are
                        // removed, the adapter is given an empty list and redrawn, then the real
                        // list is put back and redrawn again. Together with the cleared pool, this
                        // makes every row rebuild. A false result leaves the grid as it was.
                        if (aBoolean) {
                            //这里刷新列表
                            if (mCkTextFront.isChecked()) {
                                Iterator<WifiBean> tempIt = frontList.iterator();
                                while (tempIt.hasNext()) {
                                    WifiBean wifiBean = tempIt.next();
                                    if (wifiBean.getList() == null || wifiBean.getList().size() <= 0)
                                        tempIt.remove();
                                }

                                recyclerView.getRecycledViewPool().clear();
                                wifiAlbumHeaderAdapter.setmList(new ArrayList<WifiBean>());
                                wifiAlbumHeaderAdapter.notifyDataSetChanged();
                                wifiAlbumHeaderAdapter.setmList(frontList);
                            } else {
                                Iterator<WifiBean> tempIt = backList.iterator();
                                while (tempIt.hasNext()) {
                                    WifiBean wifiBean = tempIt.next();

                                    if (wifiBean.getList() == null || wifiBean.getList().size() <= 0)
                                        tempIt.remove();
                                }
                                recyclerView.getRecycledViewPool().clear();
                                wifiAlbumHeaderAdapter.setmList(new ArrayList<WifiBean>());
                                wifiAlbumHeaderAdapter.notifyDataSetChanged();
                                wifiAlbumHeaderAdapter.setmList(backList);
                            }
                            wifiAlbumHeaderAdapter.notifyDataSetChanged();
                        }
                    }
                })
                .toList().toObservable()
                .map(new Function<List<Boolean>, Boolean>() {
                    @Override
                    public Boolean apply(List<Boolean> booleans) throws Exception {
                        return true;
                    }
                }).subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean o) throws Exception {
                        tipDialog.dismiss();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        tipDialog.dismiss();
                    }
                });
    }


    private void playVideo(FileInfo listItem) {
        // If a copy exists in the local movie folder, it is played with MapVideoActivity from its
        // local path. Otherwise PlaybackIjkActivity streams the remote URL. Both get the same
        // "url" and "name" extras.
        File movieFile = new File(Util.local_movie_path + "/" + listItem.getName());
        if (movieFile.exists()) {
            Intent intent = new Intent(this, MapVideoActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("url", Util.local_movie_path + "/" + listItem.getName());
            bundle.putString("name", listItem.getName());
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, PlaybackIjkActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("url", listItem.getUrl());
            bundle.putString("name", listItem.getName());
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    private void playPicture(FileInfo listItem) {
        // The position starts from indexOf and is then replaced by the last entry with the same
        // name. If nothing matches, -1 is passed on.
        int index = photoList.indexOf(listItem);
        CommonUtil.log("index==" + index);
        for (int i = 0; i < photoList.size(); i++) {
            if (listItem.getName().equals(photoList.get(i).getName())) {
                index = i;
            }
        }
        CommonUtil.log("index 2==" + index);
        Intent intent = new Intent(WifiAlbumctivity.this, PlayPictureActivity.class);
        Bundle bundle = new Bundle();
        // The viewer receives the whole photo list in server order, less the files deleted here,
        // not the grouped and sorted view. The cast requires the service to have returned an
        // ArrayList.
        bundle.putSerializable("picList", (ArrayList<FileInfo>) photoList);
        bundle.putInt("position", index);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Returns true only when every file in every section is selected, and sets the select-all
     * label to match. An empty list counts as all selected. The break only leaves the inner loop,
     * but once the flag is false it can't turn back to true.
     */
    private boolean isSelectAllStatus(ArrayList<WifiBean> beans) {
        boolean isAllSelect = true;
        for (WifiBean bean : beans) {
            for (FileInfo fileInfo : bean.getList()) {
                if (!fileInfo.selected) {
                    isAllSelect = false;
                    break;
                }
            }
        }
        if (mTvSelectAll != null) {
            mTvSelectAll.setText(isAllSelect ? R.string.action_select_non : R.string.action_select_all);
        }
        return isAllSelect;
    }

    /**
     * Finds the first file with the same name and returns {section index, position in section},
     * using indexOf on the matched section and file. Returns null when no name matches, for
     * example a file that sits only in the other tab.
     */
    private int[] indexOfList(List<WifiBean> beanList, FileInfo fileInfo) {
        int[] index = new int[2];
        for (WifiBean item : beanList) {
            for (FileInfo itemDetail : item.getList()) {
                if (fileInfo.getName().equals(itemDetail.getName())) {
                    index[0] = beanList.indexOf(item);
                    index[1] = item.getList().indexOf(itemDetail);
                    return index;
                }
            }
        }
        return null;
    }

}
