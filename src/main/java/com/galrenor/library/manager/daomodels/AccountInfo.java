/*
 * Maps one account to a row of the ORMLite table account_info, keyed by accountId.
 */
package com.galrenor.library.manager.daomodels;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The logged-in user's account.
 */
@DatabaseTable(tableName = "account_info")
public class AccountInfo {

    /**
     * The primary key is not generated by the database; the caller must supply it.
     */
    @DatabaseField(id = true)
    Integer accountId;
    @DatabaseField
    String accountName;

    /**
     * ORMLite needs this no-argument constructor to build objects when reading rows.
     */
    public AccountInfo() {
    }

    public AccountInfo(Integer accountId, String accountName) {
        this.accountId = accountId;
        this.accountName = accountName;
    }

    public String getAccountName() {
        return accountName;
    }
}
