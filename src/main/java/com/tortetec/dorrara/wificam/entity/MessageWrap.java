/*
 * Serializable message with an integer code, taken from the constants below for known events, plus
 * one optional payload: a ret number, a text message or any object. Each constructor sets the code
 * and at most one payload, so the other fields keep their defaults of 0 or null.
 */
package com.tortetec.dorrara.wificam.entity;

import java.io.Serializable;

public class MessageWrap implements Serializable {

    public  static final int EXIT_ALLSCREEN = 16;
    public  static final int SEND_DOWNLOAD = 17;

    public  static final int DOWNLOAD_COMPLETE = 18;

    public  static final int EDIT_COMPELETE = 19;

    public static final int CONNECT_WIFI_SUCCESS = 20;

    public int ret;

    public int code;

    public String message;

    public Object object;

    public MessageWrap(int _code){
        code = _code;
    }

    public MessageWrap(int _code,String _message){
        code = _code;
        message = _message;
    }

    public MessageWrap(int _code,int _ret){
        code = _code;
        ret = _ret;
    }

    public MessageWrap(int _code,Object _object){
        code = _code;
        object = _object;
    }



}
