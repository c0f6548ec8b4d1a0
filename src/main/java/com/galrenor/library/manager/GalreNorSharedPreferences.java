package com.galrenor.library.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.galrenor.library.R;
import com.galrenor.library.res.LoginRes;
import com.google.gson.Gson;
import com.ralvanix.application.TGApplication;

/**
 * The app's settings and the values it keeps between runs.
 */
public class GalreNorSharedPreferences {

    public static final String NAME = "galrenor";
    public static final String FONT_ZOOM_LEVEL = "fontZoomLevel";
    public static final String ADVERTISING_ID = "advertisingId";
    public static final String DEVICE_UUID = "deviceUUID";
    public static final String LOGIN_RES = "loginRes";
    public static final String TOKEN = "token";
    public static final String APP_VERSION = "appVersion";
    public static final String APP_VERSION_CODE = "appVersionCode";
    public static final String BASE_URL = "baseUrl";

    private static SharedPreferences preferences() {
        return TGApplication.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    private static String getString(String key) {
        return preferences().getString(key, null);
    }

    private static void putString(String key, String value) {
        preferences().edit().putString(key, value).apply();
    }

    /**
     * The app's server; by default (R.string.base_url) the server replacement on this machine.
     */
    public static String getBaseUrl() {
        return preferences().getString(BASE_URL, TGApplication.getContext().getString(R.string.base_url));
    }

    public static float getFontZoomLevel() {
        return preferences().getFloat(FONT_ZOOM_LEVEL, 1f);
    }

    public static String getAdvertisingId() {
        return getString(ADVERTISING_ID);
    }

    public static void storeAdvertisingId(String advertisingId) {
        putString(ADVERTISING_ID, advertisingId);
    }

    public static String getDeviceUUID() {
        return getString(DEVICE_UUID);
    }

    public static void storeDeviceUUID(String deviceUUID) {
        putString(DEVICE_UUID, deviceUUID);
    }

    public static LoginRes getLoginRes() {
        return new Gson().fromJson(getString(LOGIN_RES), LoginRes.class);
    }

    public static void storeLoginRes(LoginRes loginRes) {
        putString(LOGIN_RES, new Gson().toJson(loginRes));
    }

    public static void storeToken(String token) {
        putString(TOKEN, token);
    }

    public static String getAppVersionCode() {
        return preferences().getString(APP_VERSION_CODE, "");
    }

    public static String getAppVersion(String defaultVersionName) {
        return preferences().getString(APP_VERSION, defaultVersionName);
    }
}
