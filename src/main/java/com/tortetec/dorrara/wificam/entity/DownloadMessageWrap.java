/*
 * Serializable value pairing an integer ret with the section and in-section position that locate
 * an album item.
 */
package com.tortetec.dorrara.wificam.entity;

import java.io.Serializable;

public class DownloadMessageWrap implements Serializable {

    public int ret;

    public int section;

    public int position;

    public DownloadMessageWrap(int _ret, int _section, int _position){
        ret = _ret;
        section = _section;
        position = _position;
    }
}
