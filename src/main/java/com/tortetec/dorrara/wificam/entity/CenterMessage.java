/*
 * Holds one entry of the message list: time, title and content as unchecked strings and a read
 * flag, with plain accessors and no behaviour of its own.
 */
package com.tortetec.dorrara.wificam.entity;

/**
 * One message of the message list.
 */
public class CenterMessage {
    private String time;
    private String title;
    private String content;
    /**
     * Starts false, so a new message counts as unread until setHasRead(true) is called.
     */
    private boolean hasRead;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isHasRead() {
        return hasRead;
    }

    public void setHasRead(boolean hasRead) {
        this.hasRead = hasRead;
    }
}
