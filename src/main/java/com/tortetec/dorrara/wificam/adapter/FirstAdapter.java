/*
 * Groups photos by date. Each row shows a date label above a four-column grid, whose PhotoAdapter
 * is built from that date's photo list. The outer list comes from the constructor or setList. The
 * needRefresh flag and the holder's tag decide whether a bind reuses the inner adapter or builds a
 * new one.
 */
package com.tortetec.dorrara.wificam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortetec.dorrara.wificam.R;
import com.tortetec.dorrara.wificam.entity.FirstDevicePhotoInfo;

import java.util.List;

public class FirstAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private List<FirstDevicePhotoInfo> list;

    public boolean needRefresh = false;

    public FirstAdapter(Context mContext, List<FirstDevicePhotoInfo> list) {
        this.mContext = mContext;
        this.list = list;
    }

    public List<FirstDevicePhotoInfo> getList() {
        return list;
    }

    /**
     * Replaces the reference without notifying, so rows change only after a notify call.
     */
    public void setList(List<FirstDevicePhotoInfo> list) {
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.device_item_recyclerview, parent, false);
        return new FirstViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FirstViewHolder firstViewHolder = (FirstViewHolder) holder;
        // The date text is set on every bind, even when the inner adapter is reused.
        firstViewHolder.tv_date.setText(list.get(position).getDate());
        // The inner adapter is created on the holder's first bind, when the holder is bound to
        // another date's photos (the tag holds the list shown), or whenever needRefresh is true.
        // Nothing here resets the flag, so while it stays true every bind builds a new adapter.
        if(firstViewHolder.recyclerView.getAdapter() == null || needRefresh
                || firstViewHolder.recyclerView.getTag() != list.get(position).getList()){
            PhotoAdapter adapter = new PhotoAdapter(firstViewHolder.itemView.getContext() ,false,list.get(position).getList(),null);
            firstViewHolder.recyclerView.setAdapter(adapter);
            // The tag is compared by reference, so a new list object holding the same photos still
            // leads to a new adapter on the next bind.
            firstViewHolder.recyclerView.setTag(list.get(position).getList());
        }
    }

    @Override
    public int getItemCount() {
        // The list is read with no null check, so it must be set before the view lays out.
        return list.size();
    }

    class FirstViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_date;
        private RecyclerView recyclerView;

        public FirstViewHolder(View view) {
            super(view);
            tv_date = view.findViewById(R.id.item_tv_date);
            recyclerView = view.findViewById(R.id.item_recyclerview);
            // Each holder gets its own vertical grid of four columns, and auto-measure is turned
            // off on its manager.
            GridLayoutManager manager = new GridLayoutManager(view.getContext(),4, GridLayoutManager.VERTICAL,false);
            manager.setAutoMeasureEnabled(false);
            recyclerView.setLayoutManager(manager);
        }
    }


    public void notifySecondData(){

    }

}
