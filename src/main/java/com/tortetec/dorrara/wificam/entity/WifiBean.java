/*
 * Holds one day of camera files: a header and FileInfo entries; unlike MyLocalBean the list starts
 * null and setList keeps the caller's list itself.
 */
package com.tortetec.dorrara.wificam.entity;

import java.util.List;

/**
 * One day of camera files: the date header and the files of that day.
 */
public class WifiBean {
    private String header;
    private List<FileInfo> list;

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public List<FileInfo> getList() {
        return list;
    }

    public void setList(List<FileInfo> list) {
        this.list = list;
    }
}
