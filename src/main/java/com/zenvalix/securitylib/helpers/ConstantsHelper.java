package com.zenvalix.securitylib.helpers;

/**
 * Permission lists, store installer names and the settings that an app may change before a call.
 */
public class ConstantsHelper {

    /**
     * Base URL of the server that InfoAppThreat posts to. It must end with a slash.
     */
    public static String BASE_URL = "http://localhost:9201/";

    /**
     * Host and port that HaveInternetConnection opens a connection to.
     */
    public static String INTERNET_CHECK_HOST = "www.google.com";
    public static int INTERNET_CHECK_PORT = 80;

    public static final String GOOGLE_PLAY = "com.android.vending";
    public static final String AMAZON_APP_STORE = "com.amazon.venezia";
    public static final String GALAXY_APPS = "com.sec.android.app.samsungapps";

    /**
     * Runtime permissions that Android marks as dangerous.
     */
    public static final String[] DangerousPermission = {
            "android.permission.READ_CALENDAR",
            "android.permission.WRITE_CALENDAR",
            "android.permission.CAMERA",
            "android.permission.READ_CONTACTS",
            "android.permission.WRITE_CONTACTS",
            "android.permission.GET_ACCOUNTS",
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.RECORD_AUDIO",
            "android.permission.READ_PHONE_STATE",
            "android.permission.CALL_PHONE",
            "android.permission.READ_CALL_LOG",
            "android.permission.WRITE_CALL_LOG",
            "android.permission.ADD_VOICEMAIL",
            "android.permission.USE_SIP",
            "android.permission.PROCESS_OUTGOING_CALLS",
            "android.permission.BODY_SENSORS",
            "android.permission.SEND_SMS",
            "android.permission.RECEIVE_SMS",
            "android.permission.READ_SMS",
            "android.permission.RECEIVE_WAP_PUSH",
            "android.permission.RECEIVE_MMS",
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };

    /**
     * Permissions that let an app draw over others, read the screen or control the device.
     */
    public static final String[] ExtraDangerousPermission = {
            "android.permission.SYSTEM_ALERT_WINDOW",
            "android.permission.BIND_ACCESSIBILITY_SERVICE",
            "android.permission.BIND_DEVICE_ADMIN",
            "android.permission.BIND_NOTIFICATION_LISTENER_SERVICE",
            "android.permission.WRITE_SETTINGS",
            "android.permission.REQUEST_INSTALL_PACKAGES"
    };
}
