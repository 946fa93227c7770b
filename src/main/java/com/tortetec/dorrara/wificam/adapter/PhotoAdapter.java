/*
 * Adapts a flat list of DevicePhotoInfo to a RecyclerView with one row per list entry and no
 * header rows. Every row is inflated from device_photo_item and wrapped in a NormalPhotoItemHolder
 * that receives the adapter's DevicePhotoClickListener. Binding passes the entry's date only to a
 * GroupPhotoItemHolder; other holders get no data from this class.
 */
package com.tortetec.dorrara.wificam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tortetec.dorrara.wificam.R;
import com.tortetec.dorrara.wificam.entity.DevicePhotoInfo;
import com.tortetec.dorrara.wificam.holder.GroupPhotoItemHolder;
import com.tortetec.dorrara.wificam.holder.NormalPhotoItemHolder;

import java.util.List;

public class PhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<DevicePhotoInfo> devicePhotoInfoList;

    private final Context mContext;
    private Boolean isLocal; //是否为本地相册
    private Boolean selectedMode; //是否为多选模式
    private DevicePhotoClickListener devicePhotoClickListener;

    /**
     * getItemViewType returns the base RecyclerView value, which defaults to 0 and so matches
     * NORMAL_ITEM.
     */
    public static final int NORMAL_ITEM = 0;
    public static final int GROUP_ITEM = 1;

    public PhotoAdapter(Context context, Boolean isLocal, List<DevicePhotoInfo> list, DevicePhotoClickListener devicePhotoClickListener) {
        this.mContext = context;
        this.devicePhotoInfoList = list;
        this.devicePhotoClickListener = devicePhotoClickListener;
        this.isLocal = isLocal;
        selectedMode = false;
    }

    /**
     * The callbacks receive the clicked View rather than a position, so the receiver has to work
     * out the item from that view.
     */
    public interface DevicePhotoClickListener {
        void PhotoClickListener(View v);

        void PhotoLongClickListener(View v);
    }

    public DevicePhotoClickListener getDevicePhotoClickListener() {
        return devicePhotoClickListener;
    }

    /**
     * onCreateViewHolder hands the current value to each new holder, so holders created earlier
     * were built with whatever listener was set then.
     */
    public void setDevicePhotoClickListener(DevicePhotoClickListener devicePhotoClickListener) {
        this.devicePhotoClickListener = devicePhotoClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.device_photo_item, parent, false);
        return new NormalPhotoItemHolder(view, devicePhotoClickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A null entry skips binding, so the holder keeps whatever an earlier bind left in it.
        DevicePhotoInfo tempItem = devicePhotoInfoList.get(position);
        if (tempItem == null)
            return;

        if (holder instanceof GroupPhotoItemHolder){
            GroupPhotoItemHolder groupPhotoItemHolder = (GroupPhotoItemHolder) holder;
            groupPhotoItemHolder.bindViewData(devicePhotoInfoList.get(position).getDate());
        }else{
            NormalPhotoItemHolder mItemHolder = (NormalPhotoItemHolder) holder;
        }
    }
    @Override
    public int getItemCount() {
        // Adapter positions map one-to-one onto list indexes, because there are no extra header
        // rows.
        return devicePhotoInfoList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }
}
