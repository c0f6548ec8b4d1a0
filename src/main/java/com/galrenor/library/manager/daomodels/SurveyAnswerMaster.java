/*
 * ORMLite row for one survey run or sub-form entry, filled through setters as the survey proceeds
 * and read back for upload. A run is identified by surveyUUID, and a sub-form entry also carries a
 * formUUID. The four public constants are the exact column names of the queried columns, so
 * queries can name them without repeating string literals.
 */
package com.galrenor.library.manager.daomodels;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One taken survey (or one sub-form entry of it): who took it, when and where, and whether it
 * was uploaded. It waits for upload once it has an end time.
 */
@DatabaseTable(tableName = "survey_answer_master")
public class SurveyAnswerMaster {

    /**
     * Each constant is reused as the columnName of its field below, tying query strings to the
     * stored column; the other fields keep ORMLite's default column name, the field name.
     */
    public static final String SURVEY_UUID = "surveyUUID";
    public static final String FORM_UUID = "formUUID";
    public static final String SURVEY_ENDED_ON = "surveyEndedOn";
    public static final String UPLOADED = "uploaded";

    @DatabaseField(generatedId = true)
    int id;
    @DatabaseField(columnName = SURVEY_UUID)
    String surveyUUID;
    @DatabaseField(columnName = FORM_UUID)
    String formUUID;
    @DatabaseField
    Integer surveyId;
    @DatabaseField
    Integer localeId;
    @DatabaseField
    Integer userId;
    @DatabaseField
    String userName;
    @DatabaseField
    Integer projectLanguageId;
    @DatabaseField
    Integer filterColumnId;
    /**
     * Start and end times are stored as strings, so any comparison or sorting on them works on the
     * text, not on a parsed time.
     */
    @DatabaseField
    String surveyStartedOn;
    /**
     * Null until setSurveyEndedOn is called; per the class comment, a non-null value is what marks
     * the row as waiting for upload.
     */
    @DatabaseField(columnName = SURVEY_ENDED_ON)
    String surveyEndedOn;
    /**
     * Primitive doubles default to 0.0, so a run saved before a location is set reads as 0,0
     * rather than as missing.
     */
    @DatabaseField
    double latitude;
    @DatabaseField
    double longitude;
    @DatabaseField
    boolean subForm;
    /**
     * Primitive boolean, false for a new row; there is no getter, so reading it back means
     * querying on the UPLOADED column.
     */
    @DatabaseField(columnName = UPLOADED)
    boolean uploaded;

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

    public void setSurveyId(Integer surveyId) {
        this.surveyId = surveyId;
    }

    public void setLocaleId(Integer localeId) {
        this.localeId = localeId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setProjectLanguageId(Integer projectLanguageId) {
        this.projectLanguageId = projectLanguageId;
    }

    public void setFilterColumnId(Integer filterColumnId) {
        this.filterColumnId = filterColumnId;
    }

    public void setSurveyStartedOn(String surveyStartedOn) {
        this.surveyStartedOn = surveyStartedOn;
    }

    public String getSurveyEndedOn() {
        return surveyEndedOn;
    }

    public void setSurveyEndedOn(String surveyEndedOn) {
        this.surveyEndedOn = surveyEndedOn;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public boolean getSubForm() {
        return subForm;
    }

    public void setSubForm(boolean subForm) {
        this.subForm = subForm;
    }

    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }
}
