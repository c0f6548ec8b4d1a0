/*
 * Keeps app settings and session values in one private SharedPreferences file named by NAME,
 * opened through the application context on every call. String values go through getString and
 * putString, which read null for a missing key and write with apply(). The login response is kept
 * as Gson JSON, and coordinates as decimal text parsed back to Double. Some readers check
 * contains() first so they can return null for a key that was never written, unlike a stored false
 * or zero.
 */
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
    public static final String AUTO_UPLOAD = "autoUpload";
    public static final String FILTER_COLUMN_ID = "filterColumnId";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";

    private static SharedPreferences preferences() {
        return TGApplication.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    private static String getString(String key) {
        // A missing key yields null, so every string reader built on this can return null.
        return preferences().getString(key, null);
    }

    private static void putString(String key, String value) {
        // apply() updates the in-memory copy at once, so a later read in this process sees the
        // value, and writes to disk in the background without reporting failure.
        preferences().edit().putString(key, value).apply();
    }

    /**
     * The app's server; by default (R.string.base_url) the server replacement on this machine.
     */
    public static String getBaseUrl() {
        // The string resource is read only when no URL has been stored under BASE_URL.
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
        // With nothing stored, getString gives null and Gson's fromJson returns null for null
        // input, so the result is null rather than an empty LoginRes.
        return new Gson().fromJson(getString(LOGIN_RES), LoginRes.class);
    }

    public static void storeLoginRes(LoginRes loginRes) {
        putString(LOGIN_RES, new Gson().toJson(loginRes));
    }

    public static void storeToken(String token) {
        putString(TOKEN, token);
    }

    public static String getAppVersionCode() {
        // Unlike the other string readers, a missing key gives an empty string, not null.
        return preferences().getString(APP_VERSION_CODE, "");
    }

    public static String getAppVersion(String defaultVersionName) {
        return preferences().getString(APP_VERSION, defaultVersionName);
    }

    /** Upload each survey once saved; null when never set. */
    public static Boolean getAutoUpload() {
        // The contains() check makes the false default unreachable, so callers get true, false or
        // null for never set.
        return preferences().contains(AUTO_UPLOAD) ? preferences().getBoolean(AUTO_UPLOAD, false) : null;
    }

    public static Integer getFilterColumnId() {
        // As with auto upload, 0 is never returned for a missing key; the result is null instead.
        return preferences().contains(FILTER_COLUMN_ID) ? preferences().getInt(FILTER_COLUMN_ID, 0) : null;
    }

    /**
     * The survey's coordinates: the last GPS fix, or the location answer given since.
     */
    public static void storeSurveyLatitude(Double latitude) {
        // The Double is unboxed to double when passed on, so the argument must not be null.
        storeLatitude(latitude);
    }

    public static void storeSurveyLongitude(Double longitude) {
        storeLongitude(longitude);
    }

    public static void storeLatitude(double latitude) {
        // Stored as text from String.valueOf, which round-trips through Double.valueOf exactly;
        // for example 51.5074 is stored as "51.5074" and read back as 51.5074.
        putString(LATITUDE, String.valueOf(latitude));
    }

    public static void storeLongitude(double longitude) {
        putString(LONGITUDE, String.valueOf(longitude));
    }

    public static Double getLatitude() {
        String latitude = getString(LATITUDE);
        // Null when never stored; otherwise the text written by storeLatitude is parsed back.
        return latitude == null ? null : Double.valueOf(latitude);
    }

    public static Double getLongitude() {
        String longitude = getString(LONGITUDE);
        return longitude == null ? null : Double.valueOf(longitude);
    }
}
