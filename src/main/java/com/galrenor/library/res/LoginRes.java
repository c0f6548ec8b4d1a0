/*
 * Gson model of the login call's Data: user and account ids and names, an analytics switch, the
 * project list, and an error message for failed logins. Fields are filled only by Gson through
 * their SerializedName keys.
 */
package com.galrenor.library.res;

import com.galrenor.library.model.Project;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The login's data: the user, the account, the projects and the settings the server gives the
 * app; on failure, the error message.
 */
public class LoginRes {

    @SerializedName("UserId")
    private Integer userId;
    @SerializedName("UserName")
    private String userName;
    @SerializedName("AccountId")
    private Integer accountId;
    @SerializedName("AccountName")
    private String accountName;
    /**
     * Primitive boolean, so a missing EnableAnalytics key reads as false.
     */
    @SerializedName("EnableAnalytics")
    private boolean enableAnalytics;
    /**
     * Null rather than empty when the key is absent, so callers must check before iterating.
     */
    @SerializedName("Projects")
    private List<Project> projects;
    @SerializedName("ErrorMessage")
    private String errorMessage;

    public Integer getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public Integer getAccountId() {
        return accountId;
    }

    public String getAccountName() {
        return accountName;
    }

    public boolean getEnableAnalytics() {
        return enableAnalytics;
    }

    public List<Project> getProjects() {
        return projects;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
