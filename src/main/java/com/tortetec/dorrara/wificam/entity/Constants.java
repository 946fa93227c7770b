/*
 * Holds a host name and the plain HTTP base URL built from it.
 */
package com.tortetec.dorrara.wificam.entity;

public class Constants {


    public static final String SIM_URL_2 = "h5.camvendor.example";
    public static final String SIM_URL = "http://" + SIM_URL_2;

}
