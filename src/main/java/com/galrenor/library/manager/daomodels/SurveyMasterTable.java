/*
 * ORMLite row of one survey's stored settings, keyed by the supplied survey id and read only
 * through getters: its language, whether it is a sub-form, the auto-next and location-capture
 * switches, and two theme strings. theme1 and theme2 are returned as raw text, and this class does
 * no parsing of them.
 */
package com.galrenor.library.manager.daomodels;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A survey of the stored definition, with its settings and theme (JSON of ThemeOne/ThemeTwo).
 */
@DatabaseTable(tableName = "survey_master")
public class SurveyMasterTable {

    @DatabaseField(id = true)
    Integer id;
    @DatabaseField
    Integer languageId;
    @DatabaseField
    boolean subForm;
    @DatabaseField
    boolean autoNext;
    @DatabaseField
    boolean backgroundLocationCapture;
    @DatabaseField
    boolean captureLocationMandatory;
    @DatabaseField
    String theme1;
    @DatabaseField
    String theme2;

    public Integer getId() {
        return id;
    }

    public Integer getLanguageId() {
        return languageId;
    }

    public boolean isSubForm() {
        return subForm;
    }

    public boolean isAutoNext() {
        return autoNext;
    }

    public boolean isBackgroundLocationCapture() {
        return backgroundLocationCapture;
    }

    public boolean isCaptureLocationMandatory() {
        return captureLocationMandatory;
    }

    public String getTheme1() {
        return theme1;
    }

    public String getTheme2() {
        return theme2;
    }
}
