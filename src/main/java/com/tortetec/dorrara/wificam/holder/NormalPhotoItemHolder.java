/*
 * Photo item row holder that keeps the click listener passed to it; bindView has an empty body, so
 * binding sets nothing on the row.
 */
package com.tortetec.dorrara.wificam.holder;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tortetec.dorrara.wificam.adapter.PhotoAdapter;

public class NormalPhotoItemHolder extends RecyclerView.ViewHolder {

    private PhotoAdapter.DevicePhotoClickListener devicePhotoClickListener;

    /**
     * This constructor leaves the listener null.
     */
    public NormalPhotoItemHolder(@NonNull View itemView) {
        super(itemView);
    }

    public NormalPhotoItemHolder(@NonNull View itemView, PhotoAdapter.DevicePhotoClickListener devicePhotoClickListener) {
        super(itemView);
        this.devicePhotoClickListener = devicePhotoClickListener;
    }

    public void bindView() {

    }

}
