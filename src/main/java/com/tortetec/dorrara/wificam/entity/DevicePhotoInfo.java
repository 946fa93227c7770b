/*
 * Holds one device photo's date as an unchecked string, null until setDate runs.
 */
package com.tortetec.dorrara.wificam.entity;

/**
 * One device photo, known by its date.
 */
public class DevicePhotoInfo {
    private String date;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
