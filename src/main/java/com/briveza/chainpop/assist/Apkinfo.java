/*
 * Holds app-wide settings as static fields: fixed constants for the app ID, version and server
 * addresses, plus mutable strings shared across screens.
 */
package com.briveza.chainpop.assist;

import android.app.Activity;

public class Apkinfo extends Activity {
    public static final String mAPPLICATION_ID = "com.briveza.chainpop";
    public static final String APPVERSION = "1.8";
    public static final String IPADDRESS = "http://m.sample-server.example/apk";
    public static final String APKNAME = "picsave";
    public static final String mPostUrl = "http://m.sample-server.example/bfsynergy";

    public static String mToken = "";
    /**
     * An empty mVendor makes SaleActivity show an alert instead of sending a request; mPhone and
     * mAdmin go into that request's body.
     */
    public static String mVendor = "";
    public static String mVendorName = "";
    public static String mPhone = "";
    public static String mAdmin = "";
    public static String mNotice = "0";
    public static String mArea = "";
    public static String mAreaName = "";
    public static String mUserID = "";
    public static String mUserName = "";
    public static String mJasaName = "";
    public static String mClosed = "";
}
