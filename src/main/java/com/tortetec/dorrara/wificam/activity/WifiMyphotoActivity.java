/*
 * Shows the files found in two local folders, a movie folder and a photo folder, as a 4-column
 * grid split into sections, one section per date-like key cut from each file name. initToolBar
 * reads the movie folder into frontList and builds the single adapter. The back tab calls
 * getPhotoFile the first time it is opened; that fills backList and hands it to the same adapter.
 * Both lists and that one adapter are shared by every handler, and the checked state of the two
 * tab views decides which list a click acts on. Select mode lets items be ticked one by one or all
 * at once, then deleted from the list and from disk.
 */
package com.tortetec.dorrara.wificam.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.tortetec.dorrara.wificam.R;
import com.tortetec.dorrara.wificam.adapter.MyVideoHeaderAdapter;
import com.tortetec.dorrara.wificam.entity.MyLocalBean;
import com.tortetec.dorrara.wificam.utils.CommonUtil;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.dorrara.nvt.util.Util;
import com.truizlop.sectionedrecyclerview.SectionedSpanSizeLookup;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Receives tap, long-press and checkbox callbacks from the adapter through AdapterClickListener,
 * with section and position indexes into whichever list the adapter is showing.
 */
public class WifiMyphotoActivity extends RxBaseActivity implements MyVideoHeaderAdapter.AdapterClickListener {
    @BindView(R.id.recyclerview)
    RecyclerView recyclerView;
    @BindView(R.id.tv_title)
    TextView tv_title;
    MyVideoHeaderAdapter videoHeaderAdapter;

    /**
     * Sections built from the movie folder, newest key first; starts empty and is filled once by
     * initToolBar.
     */
    private List<MyLocalBean> frontList = new ArrayList<>();
    /**
     * Sections built from the photo folder; null means that folder has not been listed yet.
     */
    private List<MyLocalBean> backList = null;

    @BindView(R.id.cktv_front)
    CheckedTextView mCkTextFront;

    @BindView(R.id.cktv_back)
    CheckedTextView mCkTextBack;

    @BindView(R.id.tv_select)
    CheckedTextView mCkTextSelectMode;

    @BindView(R.id.tv_delete)
    TextView mTvDelete;

    @BindView(R.id.tv_select_all)
    TextView mTvSelectAll;

    @BindView(R.id.bottom_layout)
    View mBottomLayout;

    /**
     * Loading dialog, created on the first dialogShow and reused after that.
     */
    private QMUITipDialog tipDialog;

    @Override
    public void initViews(Bundle savedInstanceState) {
        CommonUtil.setTopStatusBarColor(this, R.color.background_blue_2);
        tv_title.setText(R.string.text_mine_video);
        mBottomLayout.setVisibility(View.GONE);
        // Both folders are created here so that a first run finds them when they are listed later.
        File videoFile = new File(Util.local_movie_path);
        if (!videoFile.exists()) {
            videoFile.mkdirs();
        }

        File photoFile = new File(Util.local_photo_path);
        if (!photoFile.exists()) {
            photoFile.mkdirs();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_wifi_video;
    }

    @Override
    public void initToolBar() {

        // Every branch below ends with dialogDismiss, so the loading dialog closes whether or not
        // any files are found.
        dialogShow();
        File file = new File(Util.local_movie_path);
        // Listing happens only when the folder exists and is non-empty; otherwise no adapter is
        // created and videoHeaderAdapter stays null.
        if (file.exists() && file.listFiles().length > 0) {
            // With no subscribeOn, the callable runs on the thread that subscribes, and the result
            // is then delivered on the main thread, where the views are touched.
            Observable.fromCallable(new Callable<File[]>() {
                @Override
                public File[] call() throws Exception {
                    File file = new File(Util.local_movie_path);
                    return file.listFiles();
                }
            }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<File[]>() {
                @Override
                public void accept(File[] files) throws Exception {
                    if (files.length <= 0) {
                        dialogDismiss();
                        return;
                    }
                    // Maps each "AAAA-BB-CC" key to every file whose name starts with it; HashMap
                    // order is arbitrary, so the sections are sorted at the end.
                    Map<String, List<File>> maps = new HashMap<>();
                    List<File> fileDirList = null;
                    // Entries inside a subdirectory are grouped as if they sat directly in the
                    // folder. Only one level below the folder is opened, and a subdirectory that
                    // cannot be listed is skipped.
                    for (File f : files) { //////// 按文件名中的日期分组
                        if (f.isDirectory()) {
                            File[] dirs = f.listFiles();
                            if (dirs == null) continue;
                            for (File dirFile : dirs) {
                                // File names must follow a fixed layout. Characters 0-3, 5-6 and
                                // 7-8 form the group key, and characters 4 and 9 are skipped. For
                                // a name "AAAA_BBCC_DDEEFF.x" the key is "AAAA-BB-CC". A name
                                // shorter than 16 characters is skipped.
                                if (dirFile.getName().length() < 16) continue;
                                String folderHead = dirFile.getName().substring(0, 4) + "-" +
                                        dirFile.getName().substring(5, 7) + "-" + dirFile.getName().substring(7, 9);
                                // The same fileDirList variable is reused; it either starts a new
                                // list for an unseen key or picks up that key's existing list.
                                if (maps.get(folderHead) == null) {
                                    fileDirList = new ArrayList<>();
                                } else {
                                    fileDirList = maps.get(folderHead);
                                }
                                fileDirList.add(dirFile);
                                maps.put(folderHead, fileDirList);
                            }
                        } else {
                            // Plain files follow the same 16-character rule and key layout as
                            // files inside subdirectories.
                            if (f.getName().length() < 16) continue;
                            String folderHead = f.getName().substring(0, 4) + "-" +
                                    f.getName().substring(5, 7) + "-" + f.getName().substring(7, 9);
                            if (maps.get(folderHead) == null) {
                                fileDirList = new ArrayList<>();
                            } else {
                                fileDirList = maps.get(folderHead);
                            }
                            fileDirList.add(f);
                            maps.put(folderHead, fileDirList);
                        }

                    }

                    // Each key becomes one MyLocalBean section whose header is the key text
                    // itself.
                    for (String key : maps.keySet()) {
                        MyLocalBean bean = new MyLocalBean();
                        bean.setHeader(key);
                        List<File> itemFileList = maps.get(key);
                        Collections.sort(itemFileList, new Comparator<File>() {
                            @Override
                            public int compare(File o1, File o2) {
                                // Reverse name order within a section, so a file ending
                                // "_235959.x" comes before one ending "_000001.x" when the rest of
                                // the name matches.
                                return o2.getName().compareTo(o1.getName());
                            }
                        });                        ///////// 对文件列表进行排序
                        for (File f : itemFileList) {
                            // Zero-length files are left out, and a section whose files are all
                            // empty gets no items.
                            if (f.length() <= 0) continue;
                            MyLocalBean.ItemBean itemBean = new MyLocalBean.ItemBean();
                            // Characters 10-15 become the item label, split into pairs, so
                            // "AAAA_BBCC_DDEEFF.x" shows as "DD:EE:FF".
                            String date = f.getName().substring(10, 16);
                            date = date.substring(0, 2) + ":" + date.substring(2, 4) + ":" + date.substring(4, 6);
                            itemBean.setName(date);
                            itemBean.setPath(f.getAbsolutePath());
                            bean.getList().add(itemBean);
                        }
                        // A section is added only if it has at least one item, so the grid never
                        // shows a header with nothing under it.
                        if (bean.getList().size() > 0) {   ////////// 非空分组保存到列表
                            frontList.add(bean);
                        }

                    }
                    ////// 文件按日期分类完成
                    if (frontList != null && frontList.size() > 0) {
                        // Headers are compared as strings in reverse, so "AAAA-BB-CD" sorts before
                        // "AAAA-BB-CC".
                        Collections.sort(frontList, new Comparator<MyLocalBean>() {
                            @Override
                            public int compare(MyLocalBean o1, MyLocalBean o2) {
                                String top1Str = o1.getHeader();
                                String top2Str = o2.getHeader();
                                return top2Str.compareTo(top1Str);
                            }
                        });
                    }
                    ////////// 分类加入列表
                    if (recyclerView == null) return;
                    // The adapter starts on frontList, matching the front tab; the tab handlers
                    // later swap its list with setmList.
                    videoHeaderAdapter = new MyVideoHeaderAdapter(WifiMyphotoActivity.this, frontList);
                    recyclerView.setHasFixedSize(true);
                    GridLayoutManager manager = new GridLayoutManager(WifiMyphotoActivity.this, 4);
                    // The sectioned span lookup lets headers fill a whole row of 4 while each item
                    // takes one cell.
                    manager.setSpanSizeLookup(new SectionedSpanSizeLookup(videoHeaderAdapter, manager));
                    recyclerView.setLayoutManager(manager);
                    videoHeaderAdapter.setAdapterClickListener(WifiMyphotoActivity.this);
                    // Item animations are turned off, so the frequent notifyDataSetChanged calls
                    // redraw without animating.
                    recyclerView.setItemAnimator(null);
                    recyclerView.setAdapter(videoHeaderAdapter);
                    dialogDismiss();
                }
            });

        } else {
            dialogDismiss();
        }
    }


    /**
     * Same grouping as initToolBar, but it reads the photo folder into backList and reuses the
     * adapter if one exists.
     */
    private void getPhotoFile() {
        dialogShow();
        File file = new File(Util.local_photo_path);
        if (file.exists() && file.listFiles().length > 0) {
            Observable.fromCallable(new Callable<File[]>() {
                @Override
                public File[] call() throws Exception {
                    File file = new File(Util.local_photo_path);
                    return file.listFiles();
                }
            }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<File[]>() {
                @Override
                public void accept(File[] files) throws Exception {
                    if (files.length <= 0) {
                        dialogDismiss();
                        return;
                    }
                    // backList stays null until the photo folder has been listed once, empty or
                    // not. The back tab checks that null to decide whether to load.
                    backList = new ArrayList<>();
                    // Logs how many entries the photo folder listing returned.
                    CommonUtil.xxxlog("files length====" + files.length);
                    Map<String, List<File>> maps = new HashMap<>();
                    List<File> fileDirList = null;
                    for (File f : files) { //////// 按文件名中的日期分组
                        if (f.isDirectory()) {
                            File[] dirs = f.listFiles();
                            if (dirs == null) continue;
                            for (File dirFile : dirs) {
                                if (dirFile.getName().length() < 16) continue;
                                String folderHead = dirFile.getName().substring(0, 4) + "-" +
                                        dirFile.getName().substring(5, 7) + "-" + dirFile.getName().substring(7, 9);
                                if (maps.get(folderHead) == null) {
                                    fileDirList = new ArrayList<>();
                                } else {
                                    fileDirList = maps.get(folderHead);
                                }
                                fileDirList.add(dirFile);
                                maps.put(folderHead, fileDirList);
                            }
                        } else {
                            if (f.getName().length() < 16) continue;
                            String folderHead = f.getName().substring(0, 4) + "-" +
                                    f.getName().substring(5, 7) + "-" + f.getName().substring(7, 9);
                            if (maps.get(folderHead) == null) {
                                fileDirList = new ArrayList<>();
                            } else {
                                fileDirList = maps.get(folderHead);
                            }
                            fileDirList.add(f);
                            maps.put(folderHead, fileDirList);
                        }

                    }

                    for (String key : maps.keySet()) {
                        MyLocalBean bean = new MyLocalBean();
                        bean.setHeader(key);
                        List<File> itemFileList = maps.get(key);
                        Collections.sort(itemFileList, new Comparator<File>() {
                            @Override
                            public int compare(File o1, File o2) {
                                return o2.getName().compareTo(o1.getName());
                            }
                        });                        ///////// 对文件列表进行排序
                        for (File f : itemFileList) {
                            if (f.length() <= 0) continue;
                            MyLocalBean.ItemBean itemBean = new MyLocalBean.ItemBean();
                            String date = f.getName().substring(10, 16);
                            date = date.substring(0, 2) + ":" + date.substring(2, 4) + ":" + date.substring(4, 6);
                            itemBean.setName(date);
                            itemBean.setPath(f.getAbsolutePath());
                            bean.getList().add(itemBean);
                        }
                        if (bean.getList().size() > 0) {   ////////// 非空分组保存到列表
                            backList.add(bean);
                        }

                    }
                    ////// 文件按日期分类完成
                    if (backList != null && backList.size() > 0) {
                        Collections.sort(backList, new Comparator<MyLocalBean>() {
                            @Override
                            public int compare(MyLocalBean o1, MyLocalBean o2) {
                                String top1Str = o1.getHeader();
                                String top2Str = o2.getHeader();
                                return top2Str.compareTo(top1Str);
                            }
                        });
                    }
                    ////////// 分类加入列表
                    if (recyclerView == null) return;
                    // The adapter is still null when the movie folder was missing or empty, so the
                    // grid is built here from backList instead.
                    if (videoHeaderAdapter == null) {
                        videoHeaderAdapter = new MyVideoHeaderAdapter(WifiMyphotoActivity.this, backList);
                        recyclerView.setHasFixedSize(true);
                        GridLayoutManager manager = new GridLayoutManager(WifiMyphotoActivity.this, 4);
                        manager.setSpanSizeLookup(new SectionedSpanSizeLookup(videoHeaderAdapter, manager));
                        recyclerView.setLayoutManager(manager);
                        videoHeaderAdapter.setAdapterClickListener(WifiMyphotoActivity.this);
                        recyclerView.setItemAnimator(null);
                        recyclerView.setAdapter(videoHeaderAdapter);
                    } else {
                        // Otherwise the existing adapter simply switches to backList.
                        videoHeaderAdapter.setmList(backList);
                        videoHeaderAdapter.notifyDataSetChanged();
                    }

                    dialogDismiss();
                }
            });

        } else {
            // An empty photo folder still gives the back tab its own, empty list.
            backList = new ArrayList<>();
            // If no adapter exists, nothing is drawn, and the back tab can show nothing until one
            // is built.
            if (videoHeaderAdapter != null) {
                videoHeaderAdapter.setmList(backList);
                videoHeaderAdapter.notifyDataSetChanged();
            }
            dialogDismiss();
        }
    }

    /**
     * One handler for close, both tabs, select mode, delete and select-all; tabs and select mode
     * share the checked state of their views.
     */
    @OnClick({R.id.tv_close, R.id.cktv_front, R.id.cktv_back, R.id.tv_delete, R.id.tv_select, R.id.tv_select_all})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_close:
                onBackPressed();
                break;
            case R.id.cktv_front:
                // Tab switching is refused while select mode is on, because ticks, select-all and
                // delete all act on the list of the current tab.
                if (videoHeaderAdapter != null && videoHeaderAdapter.getSelectedMode()) {
                    Toast.makeText(this, R.string.tip_please_exit_edit, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Clicking the tab that is already active does nothing.
                if (!mCkTextFront.isChecked()) {
                    mCkTextFront.setChecked(true);
                    mCkTextBack.setChecked(false);

                    // The active tab is drawn white and the other gray, based on the checked
                    // states just set.
                    mCkTextFront.setTextColor(mCkTextFront.isChecked() ? Color.WHITE : Color.GRAY);
                    mCkTextBack.setTextColor(mCkTextBack.isChecked() ? Color.WHITE : Color.GRAY);
                    if (videoHeaderAdapter != null) {
                        videoHeaderAdapter.setmList(frontList);
                        videoHeaderAdapter.notifyDataSetChanged();
                    }

                }
                break;

            case R.id.cktv_back:
                if (videoHeaderAdapter != null && videoHeaderAdapter.getSelectedMode()) {
                    Toast.makeText(this, R.string.tip_please_exit_edit, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!mCkTextBack.isChecked()) {
                    mCkTextBack.setChecked(true);
                    mCkTextFront.setChecked(false);

                    mCkTextFront.setTextColor(mCkTextFront.isChecked() ? Color.WHITE : Color.GRAY);
                    mCkTextBack.setTextColor(mCkTextBack.isChecked() ? Color.WHITE : Color.GRAY);
                    // Cases: adapter present and backList loaded, so it swaps lists; backList
                    // null, so it loads the folder whether or not an adapter exists; adapter null
                    // and backList already set, so the photo folder was listed before and nothing
                    // happens.
                    if (videoHeaderAdapter != null || backList == null) {
                        if (backList != null) {
                            videoHeaderAdapter.setmList(backList);
                            videoHeaderAdapter.notifyDataSetChanged();
                        } else {
                            getPhotoFile();
                        }

                    }

                }
                break;
            case R.id.tv_select:
                if (videoHeaderAdapter == null) return;
                // The view's checked state is the select-mode flag; each click flips it.
                mCkTextSelectMode.setChecked(!mCkTextSelectMode.isChecked());
                boolean selectMode = mCkTextSelectMode.isChecked();
                // While in select mode the same button reads as a cancel action.
                mCkTextSelectMode.setText(getString(selectMode ? R.string.action_cancel : R.string.text_select));
                mBottomLayout.setVisibility(selectMode ? View.VISIBLE : View.GONE);
                CommonUtil.log("tv_select==" + selectMode);
                // Leaving select mode clears the check marks in both lists and resets the select-all
                // label, so the next selection starts empty.
                if (!selectMode) {
                    clearDataCheckStatus();
                    mTvSelectAll.setText(R.string.action_select_all);
                }
                // The adapter is told the mode and redrawn, so it can show or hide selection state
                // for the items.
                videoHeaderAdapter.setSelectedMode(selectMode);
                videoHeaderAdapter.notifyDataSetChanged();

                break;

            case R.id.tv_delete:
                // Deletion runs only from the confirm action; cancel just closes the dialog.
                new QMUIDialog.MessageDialogBuilder(this)
                        .setTitle("")
                        .setMessage(R.string.tip_sure_to_delect)
                        .addAction(getString(R.string.action_cancel), new QMUIDialogAction.ActionListener() {
                            @Override
                            public void onClick(QMUIDialog dialog, int index) {
                                dialog.dismiss();
                            }
                        })
                        .addAction(0, R.string.action_confirm, QMUIDialogAction.ACTION_PROP_NEGATIVE, new QMUIDialogAction.ActionListener() {
                            @Override
                            public void onClick(QMUIDialog dialog, int index) {
                                dialog.dismiss();
                                // Checked items are removed from the list first, then the grid is
                                // redrawn over the shortened list.
                                deleteCheckdeData();
                                if (videoHeaderAdapter != null)
                                    videoHeaderAdapter.notifyDataSetChanged();
                            }
                        })
                        .create(R.style.QMUI_Dialog).show();
                break;

            case R.id.tv_select_all:
                // The current label picks the direction: if it reads "select all", every item in
                // the active tab's list is ticked; otherwise every item is cleared.
                String str = mTvSelectAll.getText().toString();
                boolean selectAll = str.equals(getString(R.string.action_select_all));
                // The front tab's check state decides which list is changed; the other list's
                // ticks stay as they were.
                if (mCkTextFront.isChecked()) {
                    for (MyLocalBean tBean : frontList) {
                        for (MyLocalBean.ItemBean itemBean : tBean.getList()) {
                            itemBean.setChecked(selectAll);
                        }
                    }
                } else {
                    for (MyLocalBean tBean : backList) {
                        for (MyLocalBean.ItemBean itemBean : tBean.getList()) {
                            itemBean.setChecked(selectAll);
                        }
                    }
                }
                videoHeaderAdapter.notifyDataSetChanged();
                // The label then flips to the opposite action.
                mTvSelectAll.setText(selectAll ? R.string.action_select_non : R.string.action_select_all);
                break;
        }
    }


    /**
     * A plain tap opens the file, but only outside select mode; in select mode ticks arrive
     * through adapterCheckBoxListener instead.
     */
    @Override
    public void adapterOnClickListener(int section, int position) {
        if (videoHeaderAdapter == null || videoHeaderAdapter.getSelectedMode()) return;
        // Indexes into the list the adapter currently shows, which is the active tab's list.
        File videoFile = new File(videoHeaderAdapter.getmList().get(section).getList().get(position).getPath());

        if (videoFile.exists()) {
            // Front-tab files are opened in MapVideoActivity with the path, the file name and type
            // 1; back-tab files go to an outside viewer through startFile.
            if (mCkTextFront.isChecked()) {
                Intent intent = new Intent(this, MapVideoActivity.class);
                Bundle mBundle = new Bundle();
                mBundle.putString("url", videoFile.getAbsolutePath());
                mBundle.putString("name", videoFile.getName());
                mBundle.putInt("type", 1);
                intent.putExtras(mBundle);
                startActivity(intent);
            } else {
                startFile(videoFile);
            }
        }
    }

    /**
     * Long-press shares the file, and only on the back tab; on the front tab it returns at once.
     */
    @Override
    public void adapterOnLongClickListener(int section, int position) {
        if (mCkTextFront.isChecked()) return;
        File file = new File(videoHeaderAdapter.getmList().get(section).getList().get(position).getPath());
        CommonUtil.shareFile(this, file);
    }

    /**************************
     * 删除/勾选模式
     **********************************/
    @Override
    public void adapterCheckBoxListener(int section, int position) {
        // Flips the tick on the item in the active tab's list, then rechecks whether every item is
        // ticked so the select-all label matches.
        if (mCkTextFront.isChecked()) {
            frontList.get(section).getList().get(position).setChecked(!frontList.get(section).getList().get(position).isChecked());
            isSelectAllStatus(frontList);
        } else {
            backList.get(section).getList().get(position).setChecked(!backList.get(section).getList().get(position).isChecked());
            isSelectAllStatus(backList);
        }
    }

    /**
     * 将所有ItemBean状态都设置为false
     */
    private void clearDataCheckStatus() {
        // Clears ticks in both lists, not just the active one; backList is skipped while it is
        // still null.
        if (frontList != null && frontList.size() > 0) {
            int len = frontList.size();
            for (int x = 0; x < len; x++) {
                int num = frontList.get(x).getList().size();
                for (int y = 0; y < num; y++) {
                    frontList.get(x).getList().get(y).setChecked(false);
                }
            }
        }

        if (backList != null && backList.size() > 0) {
            int len = backList.size();
            for (int x = 0; x < len; x++) {
                int num = backList.get(x).getList().size();
                for (int y = 0; y < num; y++) {
                    backList.get(x).getList().get(y).setChecked(false);
                }
            }
        }

    }

    /**
     * 删除勾选的文件
     */
    private void deleteCheckdeData() {
        // Only the active tab's list is changed, and only when delete is confirmed.
        if (mCkTextFront.isChecked()) {
            Iterator<MyLocalBean> beanIterator = frontList.iterator();
            while (beanIterator.hasNext()) {
                MyLocalBean bean = beanIterator.next();
                // Iterator.remove lets items and sections be dropped during the walk without a
                // ConcurrentModificationException.
                Iterator<MyLocalBean.ItemBean> beanItemIterator = bean.getList().iterator();
                while (beanItemIterator.hasNext()) {
                    MyLocalBean.ItemBean itemBean = beanItemIterator.next();
                    if (itemBean.isChecked()) {
                        // The entry leaves the list at once, whether or not the file on disk is
                        // later removed.
                        beanItemIterator.remove();
                        ///////////////// 异步删除文件
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                File file = new File(itemBean.getPath());
                                if (file.exists()) {
                                    file.delete();
                                }
                            }
                        }).start();
                    }
                }
                CommonUtil.log("MyLocalBean.getList().size()==0==" + bean.getList().size());
                // A section left with no items is removed too, so its header goes away with its
                // last file.
                if (bean.getList().size() == 0) {
                    beanIterator.remove();
                }

            }

        } else {
            // Same removal for the back tab's list.
            Iterator<MyLocalBean> beanIterator = backList.iterator();
            while (beanIterator.hasNext()) {
                MyLocalBean bean = beanIterator.next();
                Iterator<MyLocalBean.ItemBean> beanItemIterator = bean.getList().iterator();
                while (beanItemIterator.hasNext()) {
                    MyLocalBean.ItemBean itemBean = beanItemIterator.next();
                    if (itemBean.isChecked()) {
                        beanItemIterator.remove();
                        ///////////////// 异步删除文件
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                File file = new File(itemBean.getPath());
                                if (file.exists()) {
                                    file.delete();
                                }
                            }
                        }).start();
                    }
                }
                CommonUtil.log("MyLocalBean.getList().size()==0==" + bean.getList().size());
                if (bean.getList().size() == 0) {
                    beanIterator.remove();
                }

            }
        }
    }

    /**
     * The dialog is built on the first call only; later calls show the same instance again.
     */
    private void dialogShow() {
        if (tipDialog == null) {
            tipDialog = new QMUITipDialog.Builder(this)
                    .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                    .setTipWord(getString(R.string.tip_waiting_video))
                    .create();
        }
        tipDialog.show();
        CommonUtil.log("dialog show");
    }

    /**
     * Relies on dialogShow having run first, since tipDialog is created only there; every dismiss
     * in this class follows a show.
     */
    private void dialogDismiss() {
        tipDialog.dismiss();
    }

    /**
     * Opens an image with an outside app through a FileProvider content URI.
     */
    private void startFile(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = FileProvider.getUriForFile(this, "com.tortetec.wifiexample.fileprovider", file);

        // NEW_TASK together with CLEAR_TASK starts the viewer in a fresh task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Read permission on the content URI is granted to the app that handles the intent.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        intent.setDataAndType(uri, "image/*");
        startActivity(intent);
    }

    /**
     * 判断是否已经全选
     */
    private boolean isSelectAllStatus(List<MyLocalBean> list) {
        // The break leaves only the inner loop, but once selectAll is false it stays false, so the
        // result is correct. An empty list, or one with only empty sections, gives true.
        boolean selectAll = true;
        for (MyLocalBean bean : list) {
            for (MyLocalBean.ItemBean itemBean : bean.getList()) {
                if (!itemBean.isChecked()) {
                    selectAll = false;
                    break;
                }
            }
        }
        // The label is set to "select none" when everything is ticked and to "select all"
        // otherwise, which is the state the select-all handler reads next.
        if (mTvSelectAll != null) {
            mTvSelectAll.setText(selectAll ? R.string.action_select_non : R.string.action_select_all);
        }
        return selectAll;
    }

}
