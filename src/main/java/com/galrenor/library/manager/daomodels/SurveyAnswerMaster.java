package com.galrenor.library.manager.daomodels;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One taken survey: who took it, when and where, and whether it waits for upload.
 */
@DatabaseTable(tableName = "survey_answer_master")
public class SurveyAnswerMaster {

    @DatabaseField(generatedId = true)
    int id;
    @DatabaseField
    String surveyUUID;
    @DatabaseField
    String formUUID;

    public String getSurveyUUID() {
        return surveyUUID;
    }

    public void setSurveyUUID(String surveyUUID) {
        this.surveyUUID = surveyUUID;
    }

    public String getFormUUID() {
        return formUUID;
    }

    public void setFormUUID(String formUUID) {
        this.formUUID = formUUID;
    }
}
