/*
 * Header row holder that shows a date string in item_tv_date.
 */
package com.tortetec.dorrara.wificam.holder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tortetec.dorrara.wificam.R;
import com.tortetec.dorrara.wificam.adapter.PhotoAdapter;

public class GroupPhotoItemHolder extends RecyclerView.ViewHolder {

    private PhotoAdapter.DevicePhotoClickListener devicePhotoClickListener;

    private TextView tvDate;

    /**
     * This constructor leaves tvDate null, so bindViewData works only on holders made with the
     * two-argument constructor.
     */
    public GroupPhotoItemHolder(@NonNull View itemView) {
        super(itemView);
    }

    public GroupPhotoItemHolder(@NonNull View itemView, PhotoAdapter.DevicePhotoClickListener devicePhotoClickListener) {
        super(itemView);
        this.devicePhotoClickListener = devicePhotoClickListener;
        tvDate = itemView.findViewById(R.id.item_tv_date);
    }

    /**
     * The date is shown exactly as given, with no formatting.
     */
    public void bindViewData(String date) {

        tvDate.setText(date);
    }


}
