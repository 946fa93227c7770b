/*
 * Holds one day of downloaded files for a grouped list: a date header and its ItemBean rows, each
 * a file name, path and checked flag.
 */
package com.tortetec.dorrara.wificam.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * One day of downloaded files: the date header and its items.
 */
public class MyLocalBean {
    private String header;
    /**
     * Created empty with no setter, so it is never null and callers add rows through getList,
     * which returns this same live list.
     */
    private List<ItemBean> list = new ArrayList<>();

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public List<ItemBean> getList() {
        return list;
    }

    public static class ItemBean {
        private String name;
        private String path;
        private boolean checked;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }
}
