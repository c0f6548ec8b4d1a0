package com.galrenor.library.res;

import com.google.gson.annotations.SerializedName;

/**
 * The login's data: the user and the settings the server gives the app.
 */
public class LoginRes {

    @SerializedName("UserId")
    private Integer userId;
    @SerializedName("EnableAnalytics")
    private boolean enableAnalytics;

    public Integer getUserId() {
        return userId;
    }

    public boolean getEnableAnalytics() {
        return enableAnalytics;
    }
}
