/*
 * ORMLite row linking a form id to its survey id; formId is the supplied primary key, so each form
 * appears at most once, and the empty constructor serves ORMLite when reading rows.
 */
package com.galrenor.library.manager.daomodels;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A form (section) of a survey.
 */
@DatabaseTable(tableName = "sections")
public class SectionsTable {

    @DatabaseField(id = true)
    Integer formId;
    @DatabaseField
    Integer surveyId;

    public SectionsTable() {
    }

    public SectionsTable(Integer formId, Integer surveyId) {
        this.formId = formId;
        this.surveyId = surveyId;
    }

    public Integer getFormId() {
        return formId;
    }
}
