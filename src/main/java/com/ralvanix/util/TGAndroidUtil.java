package com.ralvanix.util;

import android.content.Context;
import android.content.res.Configuration;
import android.telephony.TelephonyManager;

import com.ralvanix.application.TGApplication;

public class TGAndroidUtil {

    /**
     * A large or extra-large screen counts as a tablet.
     */
    public static boolean isTablet() {
        int size = TGApplication.getContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Needs READ_PHONE_STATE; Android Q and later refuse it.
     */
    public static String getIMEI() {
        TelephonyManager telephonyManager = (TelephonyManager) TGApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getDeviceId();
    }
}
