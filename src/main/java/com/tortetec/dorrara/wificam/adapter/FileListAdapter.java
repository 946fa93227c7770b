/*
 * Shows camera files in a RecyclerView, one row per FileInfo, with a thumbnail loaded from the
 * file URL, the name, time and size, a lock icon, a download progress bar and a selection
 * checkbox. Row state lives in the shared FileInfo objects. Binding reads selected and
 * downloadProgress, and the holder's checkbox and long-click listeners write selected back into
 * the same list. Each holder keeps the position it was last bound to, and its listeners index
 * mFileLists with it, so a row must be bound before it is clicked. Changing selection mode or
 * replacing the list redraws all rows, while setSelection changes only the data.
 */
package com.tortetec.dorrara.wificam.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.tortetec.dorrara.wificam.R;
import com.tortetec.dorrara.wificam.entity.FileInfo;
import com.dorrara.nvt.util.Util;

import java.util.List;

public class FileListAdapter extends RecyclerView.Adapter {
    private static final String TAG = FileListAdapter.class.getCanonicalName();
    private final Context mContext;
    private List<FileInfo> mFileLists;
    private View.OnLongClickListener onLongClickListener;
    private View.OnClickListener onClickListener;
    /**
     * Unboxed when rows are bound, so it must be non-null. When true, rows whose file already
     * exists on the device show no progress bar.
     */
    private Boolean isLocal;
    /**
     * Starts false; while true, checkboxes are shown and plain clicks are not forwarded.
     */
    private Boolean selectedMode;

    public FileListAdapter(Context context, Boolean isLocal, List<FileInfo> fileLists, View.OnLongClickListener longClickListener, View.OnClickListener clickListener) {
        mContext = context;
        mFileLists = fileLists;
        onLongClickListener = longClickListener;
        onClickListener = clickListener;
        this.isLocal = isLocal;
        selectedMode = false;
    }

    /**
     * Rebinding every row shows or hides the checkbox column and restores each box from
     * FileInfo.selected.
     */
    public void setSelectMode(boolean is_select) {
        selectedMode = is_select;
        notifyDataSetChanged();
    }

    /**
     * The list is held by reference, so later edits the caller makes to it show up on the next
     * bind.
     */
    public void updateFileListItem(List<FileInfo> fileLists) {
        mFileLists = fileLists;
        notifyDataSetChanged();
    }


    /**
     * Marks every item in place without notifying, so visible checkboxes change only after the
     * next bind, for example through setSelectMode. A null list is a no-op.
     */
    public void setSelection(boolean flag) {
        if (mFileLists == null) {
            return;
        }
        for (int i = mFileLists.size() - 1; i >= 0; i--) {
            mFileLists.get(i).selected = flag;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View eachItemContainer = LayoutInflater.from(mContext).inflate(R.layout.listview_item_file, parent, false);
        return new MyViewHolder(eachItemContainer);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FileInfo bean = mFileLists.get(position);

        if (bean != null) {
            MyViewHolder myViewHolder = (MyViewHolder) holder;
            // The lock icon shows when the letters RO appear anywhere in the path.
            if (bean.getFpath().contains("RO")) {
                myViewHolder.isLocked.setVisibility(View.VISIBLE);
            } else {
                myViewHolder.isLocked.setVisibility(View.GONE);
            }

            myViewHolder.name.setText(bean.getName());
            myViewHolder.time.setText(bean.getTime());
            myViewHolder.size.setText(bean.getSize());

            // The position must be stored before the checkbox is set below, because setChecked
            // fires the holder's change listener, which writes to mFileLists.get(position).
            myViewHolder.position = position;
            myViewHolder.listItem = bean;

            myViewHolder.thumbnail.setTag(null);

            String url = bean.getUrl() + "?custom=1&cmd=4001";

            // Glide shows the placeholder until the image arrives, first loads a version at a
            // tenth of the size, and requests a 480 by 320 image from the URL with its added
            // query.
            Glide.with(mContext)
                    .load(Uri.parse(url))
                    .thumbnail(0.1f)
                    .apply(RequestOptions.placeholderOf(R.drawable.placeholder))
                    .apply(RequestOptions.overrideOf(480, 320))
                    .into(myViewHolder.thumbnail);

            // A name containing the exact word JPG is looked up in the local photo folder, and any
            // other name in the movie folder. Finding the file counts as fully downloaded, so
            // progress is forced to 100.
            Boolean flag = false;
            if (Util.isContainExactWord(bean.getName(), "JPG")) {
                flag = Util.checkIsFileExist(Util.local_photo_path + "/" + bean.getName());
                if(flag) {
                    bean.downloadProgress = 100;
                }
            } else {
                flag = Util.checkIsFileExist(Util.local_movie_path + "/" + bean.getName());
                if(flag) {
                    bean.downloadProgress = 100;
                }
            }

            // The bar is hidden when no download is running and either the file is absent or this
            // list is local. Example: in a remote list, a saved file that is not downloading gives
            // flag true and isLocal false, so the bar shows 100%. A running download always shows
            // its stored progress.
            if (!bean.isDownloading && ((flag == true && isLocal == true) || flag == false)) {
                myViewHolder.progress.setVisibility(View.GONE);
                myViewHolder.progress_num.setVisibility(View.GONE);
            } else {
                myViewHolder.progress.setProgress(bean.downloadProgress);
                myViewHolder.progress_num.setText(bean.downloadProgress + "%");
                myViewHolder.progress.setVisibility(View.VISIBLE);
                myViewHolder.progress_num.setVisibility(View.VISIBLE);
            }

            if (selectedMode == true) {
                myViewHolder.checkBox.setVisibility(View.VISIBLE);
                if (bean.selected == true) {
                    myViewHolder.checkBox.setChecked(true);
                } else {
                    myViewHolder.checkBox.setChecked(false);
                }
            } else {
                // INVISIBLE rather than GONE keeps the checkbox's space in the row layout.
                myViewHolder.checkBox.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        if (mFileLists != null) {
            return mFileLists.size();
        } else {
            return 0;
        }
    }

    public void setOnClickListener(View.OnClickListener listener) {
        onClickListener = listener;
    }

    public void setOnLongClickListener(View.OnLongClickListener listener) {
        onLongClickListener = listener;
    }

    /**
     * Returning the position gives every row its own view type, so a holder is only reused for the
     * same position and a new one is inflated for each distinct row.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * Written on each bind and read by all three listeners. It is -1 until the first bind.
         */
        public int position = -1;
        public FileInfo listItem;
        View rootView;
        ImageView isLocked;
        TextView name;
        TextView time;
        TextView size;
        ImageView thumbnail;
        ProgressBar progress;
        TextView progress_num;
        CheckBox checkBox;

        public MyViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            isLocked = itemView.findViewById(R.id.isLocked);
            name = itemView.findViewById(R.id.name);
            time = itemView.findViewById(R.id.time);
            size = itemView.findViewById(R.id.size);
            thumbnail = itemView.findViewById(R.id.thumbnail);
            progress = itemView.findViewById(R.id.download_progress);
            progress_num = itemView.findViewById(R.id.progress_txt);

            checkBox = itemView.findViewById(R.id.checkbox_id);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // This also runs when onBindViewHolder calls setChecked, so binding writes the
                    // same value back.
                    mFileLists.get(position).selected = isChecked; //record checked item
                }
            });

            rootView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // selected is set before and again after the callback, so the item stays
                    // selected even if the listener clears it. The view tag carries the FileInfo
                    // at the current adapter position for the listener to read.
                    mFileLists.get(position).selected = true;
                    if (mFileLists.size() > 0) {
                        v.setTag(mFileLists.get(getAdapterPosition()));
                        onLongClickListener.onLongClick(v);
                        mFileLists.get(position).selected = true;
                    }
                    return true;
                }
            });

            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Plain clicks are dropped in selection mode. Otherwise the row's FileInfo is
                    // passed to the listener through the view tag.
                    if (selectedMode == false) {
                        v.setTag(mFileLists.get(position));
                        onClickListener.onClick(v);
                    }

                }
            });
        }

        /**
         * Updates the bar and percent text in place, for live progress without a rebind.
         * Visibility and the FileInfo are left unchanged.
         */
        public void updateProgress(int progress_value) {
            progress.setProgress(progress_value);
            progress_num.setText(progress_value + "%");
        }
    }

}
