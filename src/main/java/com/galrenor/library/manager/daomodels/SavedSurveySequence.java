/*
 * ORMLite row recording a saved survey's UUID and form id, built through the two-argument
 * constructor; the empty one serves ORMLite when reading rows.
 */
package com.galrenor.library.manager.daomodels;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The order in which surveys were saved (id).
 */
@DatabaseTable(tableName = "saved_survey_sequence")
public class SavedSurveySequence {

    /**
     * Generated by the database on insert, so callers leave it unset.
     */
    @DatabaseField(generatedId = true)
    int id;
    @DatabaseField
    String surveyUUID;
    @DatabaseField
    Integer formId;

    public SavedSurveySequence() {
    }

    public SavedSurveySequence(String surveyUUID, Integer formId) {
        this.surveyUUID = surveyUUID;
        this.formId = formId;
    }
}
