/*
 * Binds the album screen's grouped list: each WifiBean in mList is one section with a header
 * title, and its getList() of FileInfo supplies that section's item rows. For each item, binding
 * does several things. It checks whether a local copy already exists, loads a preview from the
 * file URL with Glide, builds an hh:mm:ss-style label from characters of the file name, and shows
 * the F/R tag, lock icon and download progress from the item's fields. Taps and checkbox clicks go
 * to AdapterClickListener as a section plus in-section position. notifyItemChange turns that pair
 * back into a flat adapter position.
 */
package com.tortetec.dorrara.wificam.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.tortetec.dorrara.wificam.R;
import com.tortetec.dorrara.wificam.entity.FileInfo;
import com.tortetec.dorrara.wificam.entity.WifiBean;
import com.tortetec.dorrara.wificam.utils.CommonUtil;
import com.qmuiteam.qmui.widget.QMUIProgressBar;
import com.dorrara.nvt.util.Util;
import com.truizlop.sectionedrecyclerview.SimpleSectionedAdapter;

import java.io.File;
import java.util.List;

/**
 * Section order follows mList and item order follows each bean's list; getmList returns the same
 * list object the adapter reads, so edits to it show after the caller notifies.
 */
public class WifiAlbumHeaderAdapter extends SimpleSectionedAdapter<WifiAlbumHeaderAdapter.MyItemViewHolder>  {
    private List<WifiBean> mList;
    private Context mContext;
    /**
     * Checkbox visibility follows this only when rows rebind, but item taps read it live, so a tap
     * toggles selection as soon as it is set.
     */
    private boolean selectedMode = false;
    private AdapterClickListener adapterClickListener;


    public WifiAlbumHeaderAdapter(Context context, List<WifiBean> list) {
        mContext = context;
        mList = list;
    }

    public AdapterClickListener getAdapterClickListener() {
        return adapterClickListener;
    }

    public void setAdapterClickListener(AdapterClickListener adapterClickListener) {
        this.adapterClickListener = adapterClickListener;
    }

    public boolean getSelectedMode() {
        return selectedMode;
    }

    public void setSelectedMode(boolean selectedMode) {
        this.selectedMode = selectedMode;
    }

    public List<WifiBean> getmList() {
        return mList;
    }

    public void setmList(List<WifiBean> mList) {
        this.mList = mList;
    }

    @Override
    protected String getSectionHeaderTitle(int section) {
        return mList.get(section).getHeader();
    }

    @Override
    protected int getSectionCount() {
        return mList.size();
    }

    @Override
    protected int getItemCountForSection(int section) {
        return mList.get(section).getList().size();
    }

    @NonNull
    @Override
    protected MyItemViewHolder onCreateItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.item_photo_content, parent, false);

        return new MyItemViewHolder(view);
    }

    @Override
    protected void onBindItemViewHolder(@NonNull MyItemViewHolder holder, final int section, final int position) {
        // position is the index inside this section's own list, not the flat adapter position.
        final WifiBean info = mList.get(section);
        if (info == null) {
            return;
        }

        if (info.getList() == null) {
            return;
        }

        if (info.getList().size() > 0) {

            if (position < info.getList().size()) {
                final FileInfo itemFileInfo = info.getList().get(position);

                File file;
                // Names that Util.isContainExactWord matches with "JPG" are looked up in the local
                // photo folder, all others in the local movie folder.
                if (Util.isContainExactWord(itemFileInfo.getName(), "JPG")) {
                    file = new File(Util.local_photo_path + "/" + itemFileInfo.getName());
                } else {
                    file = new File(Util.local_movie_path + "/" + itemFileInfo.getName());

                }
                // The download-complete marker shows only when a local file with the same name
                // exists in the chosen folder.
                if (file.exists()) {
                    holder.iv_download_complete.setVisibility(View.VISIBLE);
                } else {
                    holder.iv_download_complete.setVisibility(View.GONE);
                }
                CommonUtil.log("itemFileInfo.getUrl()==" + itemFileInfo.getUrl() + "?custom=1&cmd=4001");
                // Glide first shows a tenth-size preview, uses the placeholder until loading ends
                // and decodes at 320 by 320.
                Glide.with(mContext)
                        .load(Uri.parse(itemFileInfo.getUrl() + "?custom=1&cmd=4001"))
                        .thumbnail(0.1f)
                        .apply(RequestOptions.placeholderOf(R.drawable.placeholder))
                        .apply(RequestOptions.overrideOf(320, 320))
                        .into(holder.iv_head);
                String time = itemFileInfo.getName();
                // Characters 10–15 of the name become the label, so a name shorter than 16
                // characters throws; for example digits "143025" there show as "14:30:25".
                holder.tv_title.setText(time.substring(10, 12) + ":" + time.substring(12, 14) + ":" + time.substring(14, 16));
                holder.tv_F.setVisibility(time.contains("F.") || time.contains("A.") ? View.VISIBLE : View.GONE);

                // "F." or "A." is checked before "R." or "B.", so a name holding both kinds shows
                // "F"; names with none hide the tag.
                if (time.contains("F.") || time.contains("A.")) {
                    holder.tv_F.setVisibility(View.VISIBLE);
                    holder.tv_F.setText("F");
                } else if (time.contains("R.") || time.contains("B.")) {
                    holder.tv_F.setVisibility(View.VISIBLE);
                    holder.tv_F.setText("R");
                } else {
                    holder.tv_F.setVisibility(View.GONE);
                }


                // The checkbox listener only reports the click; the CheckBox flips its own checked
                // state, and the selected flag on FileInfo is left for the listener to update.
                holder.cb_select.setVisibility(selectedMode ? View.VISIBLE : View.GONE);
                if (holder.cb_select.getVisibility() == View.VISIBLE) {
                    holder.cb_select.setChecked(itemFileInfo.selected);
                    holder.cb_select.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (adapterClickListener != null) {
                                adapterClickListener.adapterCheckBoxListener(section,position);
                            }
                        }
                    });
                }
                // The lock icon shows when the file's path contains "RO".
                if (itemFileInfo.getFpath().contains("RO")) {
                    holder.iv_lock.setVisibility(View.VISIBLE);
                } else {
                    holder.iv_lock.setVisibility(View.GONE);

                }

                // In selection mode a tap on the row flips the checkbox by hand and reports it
                // like a checkbox click; otherwise it reports an open.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (selectedMode) {
                            holder.cb_select.setChecked(!holder.cb_select.isChecked());
                            if (adapterClickListener != null) {
                                adapterClickListener.adapterCheckBoxListener(section,position);
                            }
                        } else {
                            if (adapterClickListener != null) {
                                adapterClickListener.adapterOnClickListener(section,position);
                            }
                        }
                    }
                });


                // Progress 0 shows the wait text, 1–99 show the percent and bar, and 100 hides
                // both; when not downloading both stay hidden.
                if (itemFileInfo.isDownloading) {

                    holder.progressBar.setVisibility(View.VISIBLE);

                    holder.progressnum.setVisibility(itemFileInfo.downloadProgress == 100 ? View.GONE : View.VISIBLE);

                    holder.progressBar.setVisibility(itemFileInfo.downloadProgress == 100 ? View.GONE : View.VISIBLE);

                    if (itemFileInfo.downloadProgress == 0) {
                        holder.progressnum.setText(R.string.action_wait);
                    } else {
                        holder.progressnum.setText(itemFileInfo.downloadProgress + "%");

                    }

                    holder.progressBar.setProgress(itemFileInfo.downloadProgress);
                } else {
                    holder.progressnum.setVisibility(View.GONE);

                    holder.progressBar.setVisibility(View.GONE);

                }
            }
        }

    }


    /**
     * Caches the child views of item_photo_content once, so binding does not search the layout
     * again.
     */
    public class MyItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_head;
        private TextView tv_title;
        private TextView tv_F;
        private CheckBox cb_select;

        private ImageView iv_lock;

        private ImageView iv_download_complete;

        private QMUIProgressBar progressBar;

        private TextView progressnum;

        public MyItemViewHolder(View itemView) {
            super(itemView);
            iv_head = itemView.findViewById(R.id.item_iv);
            tv_title = itemView.findViewById(R.id.item_tv_title);

            tv_F = itemView.findViewById(R.id.tv_F);
            cb_select = itemView.findViewById(R.id.item_cb);

            iv_lock = itemView.findViewById(R.id.isLocked);
            iv_download_complete = itemView.findViewById(R.id.isDownloadComplete);

            progressBar = itemView.findViewById(R.id.download_progress_bar);

            progressnum = itemView.findViewById(R.id.download_progress_num);

        }
    }

    /**
     * Each earlier section adds its item count plus one header row, and the final +1 skips this
     * section's header. With sections of 3 and 2 items, section 1 position 0 gives 3+1+0+1 = 5.
     */
    public void notifyItemChange(int section, int position){
        int flatIndex = 0;
        for(int i =0;i<section;i++){
            flatIndex += mList.get(i).getList().size()+1;
        }
        notifyItemChanged(flatIndex+position+1);
    }


    /**
     * Every callback gets the section index and the index inside that section's list.
     */
    public interface AdapterClickListener {
        void adapterOnClickListener(int section, int postion);
        void adapterOnLongClickListener(int section, int postion);

        void adapterCheckBoxListener(int section, int postion);
    }
}
