package com.galrenor.library.constants;

public class Constants {

    /**
     * Debug builds log to logcat; release builds (false) log to Crashlytics.
     */
    public static boolean IS_DEBUG = false;

    public static final String TAG = "GalreNor";
}
