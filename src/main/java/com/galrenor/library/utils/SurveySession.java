/*
 * Holds, in one shared instance, the state of the survey now being filled: its master record, the
 * form's sections, the answer master and the form number. It also holds the same three for the
 * parent when a sub-form is open. Values stay until set again, and no method here clears them. The
 * derived getters read through the held objects and return null while the object they read is
 * unset.
 */
package com.galrenor.library.utils;

import com.galrenor.library.manager.daomodels.SectionsTable;
import com.galrenor.library.manager.daomodels.SurveyAnswerMaster;
import com.galrenor.library.manager.daomodels.SurveyMasterTable;

/**
 * The running survey: the library's caller puts the chosen survey and its form here before it
 * starts a survey screen; a sub-form also gets its parent survey.
 */
public class SurveySession {

    private static final SurveySession INSTANCE = new SurveySession();

    private SurveyMasterTable surveyMasterTable;
    private SectionsTable sectionsTable;
    private SurveyAnswerMaster surveyAnswerMaster;
    private Integer formNo;
    private SectionsTable parentSectionsTable;
    private SurveyAnswerMaster parentSurveyAnswerMaster;
    private Integer parentFormNo;

    public static SurveySession instance() {
        return INSTANCE;
    }

    public SurveyMasterTable getSurveyMasterTable() {
        return surveyMasterTable;
    }

    public void setSurveyMasterTable(SurveyMasterTable surveyMasterTable) {
        this.surveyMasterTable = surveyMasterTable;
    }

    /**
     * False while no survey master is set, so callers need no null check before asking.
     */
    public boolean isSubForm() {
        return surveyMasterTable != null && surveyMasterTable.isSubForm();
    }

    public SectionsTable getSectionsTable() {
        return sectionsTable;
    }

    public void setSectionsTable(SectionsTable sectionsTable) {
        this.sectionsTable = sectionsTable;
    }

    public SurveyAnswerMaster getSurveyAnswerMaster() {
        return surveyAnswerMaster;
    }

    public void setSurveyAnswerMaster(SurveyAnswerMaster surveyAnswerMaster) {
        this.surveyAnswerMaster = surveyAnswerMaster;
    }

    public Integer getFormNo() {
        return formNo;
    }

    public void setFormNo(Integer formNo) {
        this.formNo = formNo;
    }

    public Integer getFormId() {
        return sectionsTable == null ? null : sectionsTable.getFormId();
    }

    public String getSurveyUUID() {
        return surveyAnswerMaster == null ? null : surveyAnswerMaster.getSurveyUUID();
    }

    /**
     * The survey and form UUIDs both come from the current answer master, the same pair
     * UploadDataProcess uses to find a survey's answers.
     */
    public String getFormUUID() {
        return surveyAnswerMaster == null ? null : surveyAnswerMaster.getFormUUID();
    }

    public SectionsTable getParentSectionsTable() {
        return parentSectionsTable;
    }

    public SurveyAnswerMaster getParentSurveyAnswerMaster() {
        return parentSurveyAnswerMaster;
    }

    public Integer getParentFormNo() {
        return parentFormNo;
    }

    /**
     * The parent's form UUID comes from the parent answer master, not from the parent sections
     * record.
     */
    public String getParentFormUUID() {
        return parentSurveyAnswerMaster == null ? null : parentSurveyAnswerMaster.getFormUUID();
    }

    /**
     * For a sub-form: the survey, form number and form it was opened from.
     */
    public void setParent(SurveyAnswerMaster parentSurveyAnswerMaster, Integer parentFormNo, SectionsTable parentSectionsTable) {
        // The three parent values have no separate setters, so they always change together here.
        this.parentSurveyAnswerMaster = parentSurveyAnswerMaster;
        this.parentFormNo = parentFormNo;
        this.parentSectionsTable = parentSectionsTable;
    }
}
