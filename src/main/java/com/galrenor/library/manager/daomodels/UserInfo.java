/*
 * ORMLite row for the logged-in user, keyed by the supplied userId; the empty constructor lets
 * ORMLite build rows when reading, and the other fills both columns.
 */
package com.galrenor.library.manager.daomodels;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The logged-in user.
 */
@DatabaseTable(tableName = "user_info")
public class UserInfo {

    @DatabaseField(id = true)
    Integer userId;
    @DatabaseField
    String loginName;

    public UserInfo() {
    }

    public UserInfo(Integer userId, String loginName) {
        this.userId = userId;
        this.loginName = loginName;
    }

    public Integer getUserId() {
        return userId;
    }

    public String getLoginName() {
        return loginName;
    }
}
