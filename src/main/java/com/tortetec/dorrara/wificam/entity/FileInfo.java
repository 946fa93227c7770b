/*
 * Describes one camera card file with string fields plus per-row download and selection state;
 * identity rests on the camera path alone.
 */
package com.tortetec.dorrara.wificam.entity;

import java.io.Serializable;

/**
 * One file on the camera's card. Two entries are equal when they have the same camera path.
 */
public class FileInfo implements Serializable {
    private String name;
    private String fpath;
    private String url;
    private String time;
    private String size;

    /**
     * Public mutable row state, left out of equals and hashCode, so a download or selection change
     * never moves an entry within a hash set.
     */
    public boolean isDownloading;
    public int downloadProgress;
    public boolean selected;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFpath() {
        return fpath;
    }

    public void setFpath(String fpath) {
        this.fpath = fpath;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FileInfo)) return false;
        String other = ((FileInfo) o).fpath;
        // Two entries with a null fpath are equal and both hash to 0, matching hashCode; an entry
        // held in a hash set must keep its fpath.
        return fpath == null ? other == null : fpath.equals(other);
    }

    @Override
    public int hashCode() {
        return fpath == null ? 0 : fpath.hashCode();
    }
}
