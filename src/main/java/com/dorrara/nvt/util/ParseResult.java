/*
 * Holds what Util.parseRes reads from one reply, behind getters; the fields are package-private,
 * so only code in this package, such as Util, fills them.
 */
package com.dorrara.nvt.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One parsed camera reply. Util.parseRes fills every field the reply carries; a field the reply
 * lacks stays null (texts) or empty (lists and map).
 */
public class ParseResult {

    /**
     * One <File> of the 3015 file list, e.g. NAME "2024_0115_103045_001F.MP4",
     * FPATH "A:\CARDV\MOVIE\2024_0115_103045_001F.MP4", SIZE in bytes, TIME "2024/01/15 10:30:45".
     */
    public static class FileItem {
        public String NAME;
        public String FPATH;
        public String SIZE;
        public String TIME;
    }

    // first <Cmd>, <Status>, <Value>, <String> of the reply
    String cmd, status, value, string;
    /**
     * First <SSID> and <PASSPHRASE> of the reply, null when the reply lacks them.
     */
    String ssid, passphrase;
    // every <Cmd> paired in order with its <Status> (3014)
    final Map<String, String> deviceStatusMap = new LinkedHashMap<>();
    /**
     * One FileItem per <File> element, in document order.
     */
    final ArrayList<FileItem> fileItemList = new ArrayList<>();
    // <Index> and <Name> of each <Item> (3030)
    final ArrayList<String> recIndexList = new ArrayList<>();
    /**
     * Same length as recIndexList, because an Item goes into both lists or neither, so position i
     * in one matches position i in the other.
     */
    final ArrayList<String> recInfoList = new ArrayList<>();

    public String getCmd() {
        return cmd;
    }

    public String getStatus() {
        return status;
    }

    public String getValue() {
        return value;
    }

    public String getString() {
        return string;
    }

    /**
     * Returns the map itself rather than a copy, so changes made by a caller are seen by every
     * other holder of this result.
     */
    public Map<String, String> getDeviceStatusMap() {
        return deviceStatusMap;
    }

    public ArrayList<FileItem> getFileItemList() {
        return fileItemList;
    }

    public ArrayList<String> getRecIndexList() {
        return recIndexList;
    }

    public ArrayList<String> getRecInfoList() {
        return recInfoList;
    }

    public String getSSID() {
        return ssid;
    }

    public String getPASSPHRASE() {
        return passphrase;
    }
}
