/*
 * Feeds a sectioned RecyclerView of photos in which each MyLocalBean is one section: its header
 * text becomes the section title and its inner list holds the rows. The SimpleSectionedAdapter
 * base sizes the list through getSectionCount, getItemCountForSection and getSectionHeaderTitle,
 * then calls onCreateItemViewHolder and onBindItemViewHolder for each item row. Binding loads the
 * item path through Glide, shows the name, and shows a check box only while selectedMode is on.
 * Taps, long presses and check-box clicks go to AdapterClickListener as section/position pairs,
 * and notifyItemChange turns such a pair back into a flat adapter index so one row can be redrawn.
 */
package com.tortetec.dorrara.wificam.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.tortetec.dorrara.wificam.R;
import com.tortetec.dorrara.wificam.entity.MyLocalBean;
import com.qmuiteam.qmui.widget.QMUIProgressBar;
import com.truizlop.sectionedrecyclerview.SimpleSectionedAdapter;

import java.util.List;

public class MyPhotoHeaderAdapter extends SimpleSectionedAdapter<MyPhotoHeaderAdapter.MyItemViewHolder> {

    private AdapterClickListener adapterClickListener;
    /**
     * setSelectedMode only stores the flag, so rows already on screen keep their old check-box
     * visibility until they are bound again.
     */
    private boolean selectedMode;
    /**
     * Each element is one section and its getList() entries are that section's rows, so the order
     * here decides both header order and the flat indexes computed in notifyItemChange.
     */
    private List<MyLocalBean> mList;
    private Context mContext;

    public MyPhotoHeaderAdapter(Context context, List<MyLocalBean> list) {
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
     * Replaces the backing list without notifying the adapter, so the caller must trigger a
     * refresh itself.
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
        // A section whose inner list is empty still gets a header row, but no item rows.
        return mList.get(section).getList().size();
    }

    public class MyItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_head;
        private TextView tv_name;
        private CheckBox cb_select;
        private QMUIProgressBar progressBar;
        public MyItemViewHolder(View itemView) {
            super(itemView);
            iv_head = itemView.findViewById(R.id.item_iv);
            tv_name = itemView.findViewById(R.id.item_tv_title);
            cb_select = itemView.findViewById(R.id.item_cb);
            progressBar = itemView.findViewById(R.id.download_progress_bar);
        }
    }
    @Override
    protected MyItemViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the root's layout params are resolved.
        View mView = LayoutInflater.from(mContext).inflate(R.layout.item_photo_content, parent, false);

        return new MyItemViewHolder(mView);
    }

    @Override
    protected void onBindItemViewHolder(MyItemViewHolder holder, final int section, final int position) {
        final MyLocalBean sectionData = mList.get(section);
        if(sectionData == null)
            return;

        // Glide ties the request to mContext's lifecycle, and loading into a recycled ImageView
        // replaces any earlier request still pending for that view.
        RequestBuilder<Drawable> requestBuilder = Glide.with(mContext)
                .load(sectionData.getList().get(position).getPath())
                .placeholder(R.drawable.test_item_group)//默认加载的图标
                .error(R.drawable.test_item_group)//错误加载的图标
                .centerCrop();                      //设置ImageView的scaleType属性
        requestBuilder.into(holder.iv_head);

        holder.tv_name.setText(sectionData.getList().get(position).getName());

        // Visibility is decided again on every bind, because holders are recycled between rows
        // that were bound in different modes.
        holder.cb_select.setVisibility(selectedMode? View.VISIBLE : View.GONE);
        if(holder.cb_select.getVisibility()==View.VISIBLE) {
            // The checked state is read from the bean rather than kept in the view, so a recycled
            // check box shows the state of its current item; the click below only reports the pair
            // and does not write to the bean.
            holder.cb_select.setChecked(sectionData.getList().get(position).isChecked());
            holder.cb_select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(adapterClickListener!=null) {
                        adapterClickListener.adapterCheckBoxListener(section, position);
                    }
                }
            });

        }
        // section and position are the values from this bind, and the listener is replaced on each
        // bind, so a recycled holder reports the item it currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(adapterClickListener!=null) {
                    adapterClickListener.adapterOnClickListener(section, position);
                }
            }
        });

        // Returning true consumes the long press, so no ordinary click is delivered after it.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                adapterClickListener.adapterOnLongClickListener(section, position);
                return true;
            }
        });
        // INVISIBLE keeps the progress bar's space in the layout, so row height does not change.
        holder.progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Flattens a section/position pair into one adapter index, counting one header row before
     * each section. For example, if sections 0 and 1 hold 3 and 4 items, then section 2,
     * position 0 gives 4 + 5 + 0 + 1 = 10.
     */
    public void notifyItemChange(final int section, final int position){
        int index = 0;
        for(int i=0; i<section; i++)
            index += mList.get(i).getList().size() + 1;
        index += position+1;

        notifyItemChanged(index);
    }
    /**
     * All three callbacks take a section index and a position inside that section, not a flat
     * adapter position.
     */
    public interface AdapterClickListener {
        void adapterOnClickListener(int section, int position);
        void adapterOnLongClickListener(int section, int position);
        void adapterCheckBoxListener(int section, int position);
    }
}
