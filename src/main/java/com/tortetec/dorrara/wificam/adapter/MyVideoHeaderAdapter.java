/*
 * Drives a sectioned RecyclerView of videos with the same section model as the photo adapter: one
 * MyLocalBean per section, with its header as the title and its inner list as the rows. Each bound
 * row shows a downscaled Glide thumbnail, the item name, and a one-letter F or R tag derived from
 * the file path. While selectedMode is on, a check box is shown, and tapping the row toggles it
 * instead of opening the item. Events reach AdapterClickListener as section/position pairs, and
 * notifyItemChange maps a pair to its flat index so that only that row is redrawn.
 */
package com.tortetec.dorrara.wificam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.tortetec.dorrara.wificam.R;
import com.tortetec.dorrara.wificam.entity.MyLocalBean;
import com.tortetec.dorrara.wificam.utils.CommonUtil;
import com.truizlop.sectionedrecyclerview.SimpleSectionedAdapter;

import java.util.List;

public class MyVideoHeaderAdapter extends SimpleSectionedAdapter<MyVideoHeaderAdapter.MyItemViewHolder> {

    private AdapterClickListener adapterClickListener;
    /**
     * Read both when binding and when a row is clicked, so a mode change affects clicks at once
     * but check-box visibility only after rows are rebound.
     */
    private boolean selectedMode;
    private List<MyLocalBean> mList;
    private Context mContext;

    public MyVideoHeaderAdapter(Context context, List<MyLocalBean> list) {
        this.selectedMode = false;
        this.mContext = context;
        this.mList = list;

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

    public List<MyLocalBean> getmList() {
        return mList;
    }

    /**
     * Swaps the backing list without notifying the adapter; the caller must refresh the list
     * afterwards.
     */
    public void setmList(List<MyLocalBean> mList) {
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

    public class MyItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_head;
        private TextView tv_name;
        private CheckBox cb_select;
        private ProgressBar progressBar;
        /**
         * Shows the single-letter tag chosen from the item path in onBindItemViewHolder.
         */
        private TextView tv_F;

        public MyItemViewHolder(View itemView) {
            super(itemView);
            iv_head = itemView.findViewById(R.id.item_iv);
            tv_name = itemView.findViewById(R.id.item_tv_title);
            tv_F = itemView.findViewById(R.id.tv_F);
            cb_select = itemView.findViewById(R.id.item_cb);
            progressBar = itemView.findViewById(R.id.download_progress_bar);
        }
    }

    @Override
    protected MyItemViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View mView = LayoutInflater.from(mContext).inflate(R.layout.item_video_content, parent, false);

        return new MyItemViewHolder(mView);
    }

    @Override
    protected void onBindItemViewHolder(MyItemViewHolder holder, final int section, final int position) {
        final MyLocalBean sectionData = mList.get(section);
        if (sectionData == null)
            return;

        // thumbnail(0.1f) first shows a tenth-size version while the full request runs, and
        // overrideOf(320, 320) decodes at 320×320 pixels instead of at the view's measured size.
        Glide.with(mContext)
                .load(sectionData.getList().get(position).getPath()).thumbnail(0.1f)
                .apply(RequestOptions.placeholderOf(R.drawable.placeholder))
                .apply(RequestOptions.overrideOf(320, 320))
                .into(holder.iv_head);


        // Logs the name and path on every bind, so scrolling produces log output for each row
        // shown.
        CommonUtil.log("name=>" + sectionData.getList().get(position).getName());
        CommonUtil.log("path=>" + sectionData.getList().get(position).getPath());
        holder.tv_name.setText(sectionData.getList().get(position).getName());

        // Matching is case-sensitive and may hit anywhere in the path, directories included, and
        // the F test runs first; a path ending in "0001A.mp4" contains "A." and gets F, while one
        // containing both "F." and "R." also gets F.
        if (sectionData.getList().get(position).getPath().contains("F.") || sectionData.getList().get(position).getPath().contains("A.")) {
            holder.tv_F.setVisibility(View.VISIBLE);
            holder.tv_F.setText("F");
        } else if (sectionData.getList().get(position).getPath().contains("R.") || sectionData.getList().get(position).getPath().contains("B.")) {
            holder.tv_F.setVisibility(View.VISIBLE);
            holder.tv_F.setText("R");
        } else {
            // Hiding the tag explicitly matters because a recycled holder would otherwise keep the
            // previous row's tag.
            holder.tv_F.setVisibility(View.GONE);
        }
        holder.cb_select.setVisibility(selectedMode ? View.VISIBLE : View.GONE);
        if (holder.cb_select.getVisibility() == View.VISIBLE) {
            // The check box takes its state from the bean, so a recycled holder does not carry
            // over a previous row's tick.
            holder.cb_select.setChecked(sectionData.getList().get(position).isChecked());
            holder.cb_select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adapterClickListener != null) {
                        adapterClickListener.adapterCheckBoxListener(section, position);
                    }
                }
            });

        }
        // In selection mode, a row tap flips the check-box view and then sends the same
        // adapterCheckBoxListener call as a direct check-box tap; outside selection mode it sends
        // adapterOnClickListener.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedMode) {
                    holder.cb_select.setChecked(!holder.cb_select.isChecked());
                    if (adapterClickListener != null) {
                        adapterClickListener.adapterCheckBoxListener(section, position);
                    }
                } else {
                    if (adapterClickListener != null) {
                        adapterClickListener.adapterOnClickListener(section, position);
                    }
                }
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so no tap is delivered after it.
                adapterClickListener.adapterOnLongClickListener(section, position);
                return true;
            }
        });
        // INVISIBLE rather than GONE keeps the bar's space, so rows keep a fixed height.
        holder.progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Flattens a section/position pair into one adapter index, counting one header row before
     * each section. For example, if sections 0 and 1 hold 3 and 4 items, then section 2,
     * position 0 gives 4 + 5 + 0 + 1 = 10.
     */
    public void notifyItemChange(final int section, final int position) {
        int index = 0;
        for (int i = 0; i < section; i++)
            index += mList.get(i).getList().size() + 1;
        index += position + 1;

        notifyItemChanged(index);
    }

    /**
     * Every callback gets the section index and the position inside that section, not a flat
     * adapter index.
     */
    public interface AdapterClickListener {
        void adapterOnClickListener(int section, int position);

        void adapterOnLongClickListener(int section, int position);

        void adapterCheckBoxListener(int section, int position);
    }
}
