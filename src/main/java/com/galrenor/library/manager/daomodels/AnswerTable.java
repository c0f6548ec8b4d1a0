/*
 * Maps one answer to a row of the ORMLite table answers, with a database-generated id and columns
 * naming the question, survey, form instance and form. The column-name constants let query code
 * use the same strings the annotations use.
 */
package com.galrenor.library.manager.daomodels;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A stored answer: one question of one form of one survey.
 */
@DatabaseTable(tableName = "answers")
public class AnswerTable {

    public static final String QUESTION_ID = "questionId";
    public static final String SURVEY_UUID = "surveyUUID";
    public static final String FORM_UUID = "formUUID";
    public static final String FORM_NO = "formNo";
    public static final String FORM_ID = "formId";

    /**
     * Left at 0 until ORMLite creates the row and fills in the value the database assigned.
     */
    @DatabaseField(generatedId = true)
    int id;
    @DatabaseField(columnName = QUESTION_ID)
    Integer questionId;
    @DatabaseField(columnName = SURVEY_UUID)
    String surveyUUID;
    @DatabaseField(columnName = FORM_UUID)
    String formUUID;
    @DatabaseField(columnName = FORM_NO)
    Integer formNo;
    @DatabaseField(columnName = FORM_ID)
    Integer formId;
    @DatabaseField
    String answer;
    @DatabaseField
    String metaData;

    public AnswerTable() {
    }

    /**
     * The answer and its metadata stay null until their setters are called.
     */
    public AnswerTable(Integer questionId, String surveyUUID, String formUUID, Integer formNo, Integer formId) {
        this.questionId = questionId;
        this.surveyUUID = surveyUUID;
        this.formUUID = formUUID;
        this.formNo = formNo;
        this.formId = formId;
    }

    public String getFormUUID() {
        return formUUID;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getMetaData() {
        return metaData;
    }

    public void setMetaData(String metaData) {
        this.metaData = metaData;
    }
}
