/*
 * Reads the device's default locale at each call: its language code, and whether its script runs
 * right to left, turned into a View text direction.
 */
package com.galrenor.library.utils;

import android.text.TextUtils;
import android.view.View;

import java.util.Locale;

public class LocaleHelper {

    public static String getSelectedLocaleCodeLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static int getDirection() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL
                ? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR;
    }
}
