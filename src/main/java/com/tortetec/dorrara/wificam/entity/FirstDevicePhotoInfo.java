/*
 * Groups the DevicePhotoInfo entries of one date under that date string; setList stores the
 * caller's list itself, not a copy, and the list stays null until then.
 */
package com.tortetec.dorrara.wificam.entity;

import java.util.List;

/**
 * One date of device photos and the photos of that date.
 */
public class FirstDevicePhotoInfo {
    private String date;
    private List<DevicePhotoInfo> list;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public List<DevicePhotoInfo> getList() {
        return list;
    }

    public void setList(List<DevicePhotoInfo> list) {
        this.list = list;
    }
}
