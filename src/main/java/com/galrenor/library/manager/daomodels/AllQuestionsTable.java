/*
 * Holds one question of a survey definition as a row of the ORMLite table all_questions, keyed by
 * questionId and placed by formId, pageId and sequence. List and map fields are stored as
 * serialized Java objects, and several getters replace null with an empty list, map or string, or
 * with zero, so callers need no null checks. Two fields live only in memory: filteredOptions
 * narrows the options a control shows, and answer carries the current answer for rule evaluation.
 * Because filteredOptions is transient, Gson skips it, while answer, not being transient, is still
 * read and written by Gson.
 */
package com.galrenor.library.manager.daomodels;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A question of the stored survey definition, in any form. The library's caller builds it from
 * the definition's JSON (Gson) and stores it.
 */
@DatabaseTable(tableName = "all_questions")
public class AllQuestionsTable {

    /**
     * The primary key comes from the definition and is not generated by the database.
     */
    @DatabaseField(id = true)
    Integer questionId;
    @DatabaseField
    Integer formId;
    @DatabaseField
    Integer pageId;
    @DatabaseField
    Integer sequence;
    @DatabaseField
    String variableName;
    @DatabaseField
    String questionText;
    @DatabaseField
    Integer answerTypeCodeId;
    @DatabaseField
    boolean audioBackground;
    /**
     * SERIALIZABLE stores the list as a Java-serialized blob, so the field type must stay a
     * Serializable class such as ArrayList rather than the List interface.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    ArrayList<String> options;
    @DatabaseField
    Integer templateType;
    @DatabaseField
    String templateBlock;
    @DatabaseField
    String templateTitle;
    @DatabaseField
    String templateMinVal;
    @DatabaseField
    Integer infoFieldType;
    @DatabaseField
    String formula;
    /**
     * The initializer runs in the implicit no-argument constructor, so a question whose JSON omits
     * display stays visible.
     */
    @DatabaseField
    boolean display = true;
    @DatabaseField
    String maxLength;
    @DatabaseField
    String minLength;
    @DatabaseField
    boolean randomizeOptions;
    @DatabaseField
    boolean randomizeQuestion;
    @DatabaseField
    boolean required;
    @DatabaseField
    String errorMessage;
    @DatabaseField
    boolean autoComplete;
    @DatabaseField
    boolean dataLookup;
    /** The "Other" option, added last to the options of a question with an other box. */
    @DatabaseField
    String lastOptionText = "";
    @DatabaseField
    boolean isReadOnly;
    @DatabaseField
    boolean multipleText;
    @DatabaseField
    boolean otherBox;
    @DatabaseField
    String questionShortDescription;
    /**
     * Defaults to empty, and its getter also maps a stored null to empty.
     */
    @DatabaseField
    String checkAllOptions = "";
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    ArrayList<String> uniqueOptions;
    @DatabaseField
    String orientation;
    @DatabaseField
    String mediaUrl;
    @DatabaseField
    String audioUrl;
    /** Option text to the URL of its image. */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    HashMap<String, String> optionsMedia;

    /** The options a control shows now (filtered, forwarded or looked up); null: all of them. */
    transient List<String> filteredOptions;

    /** The answer, read for the rules; not stored with the question. */
    String answer;

    public Integer getQuestionId() {
        return questionId;
    }

    public String getQuestionText() {
        return questionText;
    }

    public Integer getAnswerTypeCodeId() {
        return answerTypeCodeId;
    }

    public Integer getFormId() {
        return formId;
    }

    public Integer getPageId() {
        return pageId;
    }

    public String getTemplateBlock() {
        return templateBlock;
    }

    public List<String> getOptions() {
        // When no options are stored, a new empty list is returned and adding to it does not
        // change the question; otherwise the stored list itself is returned and changes to it do.
        return options != null ? options : new ArrayList<>();
    }

    public void forceUpdateOptionList(List<String> options) {
        // Copies the argument, so later changes to the caller's list have no effect, and keeps the
        // field an ArrayList that SERIALIZABLE can store; a null argument throws
        // NullPointerException.
        this.options = new ArrayList<>(options);
    }

    public List<String> getFilteredOptionsList(Integer questionId) {
        // With no filter set this falls back to getOptions(), so all stored options or an empty
        // list are returned.
        return filteredOptions != null ? filteredOptions : getOptions();
    }

    public void setFilteredOptionsList(List<String> filteredOptions) {
        // The list is kept by reference, and passing null clears the filter so all options show
        // again.
        this.filteredOptions = filteredOptions;
    }

    public Integer getTemplateType() {
        // A null template type reads as 0, so callers can unbox without a null check;
        // getInfoFieldType does the same.
        return templateType == null ? 0 : templateType;
    }

    public String getTemplateTitle() {
        return templateTitle;
    }

    public String getTemplateMinVal() {
        return templateMinVal;
    }

    public Integer getInfoFieldType() {
        return infoFieldType == null ? 0 : infoFieldType;
    }

    public String getFormula() {
        return formula;
    }

    public boolean getDisplay() {
        return display;
    }

    public String getMaxLength() {
        return maxLength;
    }

    public String getMinLength() {
        return minLength;
    }

    public boolean getRandomizeOptions() {
        return randomizeOptions;
    }

    public boolean getRequired() {
        return required;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public boolean getAutoComplete() {
        return autoComplete;
    }

    public boolean getDataLookup() {
        return dataLookup;
    }

    public String getLastOptionText() {
        // A row can hold null here, which is read as an empty string like the field's default.
        return lastOptionText == null ? "" : lastOptionText;
    }

    public boolean getIsReadOnly() {
        return isReadOnly;
    }

    public boolean hasMultipleText() {
        return multipleText;
    }

    public boolean hasOtherBox() {
        return otherBox;
    }

    public String getQuestionShortDescription() {
        return questionShortDescription;
    }

    public String getCheckAllOptions() {
        return checkAllOptions == null ? "" : checkAllOptions;
    }

    public List<String> getUniqueOptions() {
        return uniqueOptions != null ? uniqueOptions : new ArrayList<>();
    }

    public String getOrientation() {
        return orientation;
    }

    public Integer getSequence() {
        return sequence;
    }

    public void setSequence(Integer sequence) {
        this.sequence = sequence;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public HashMap<String, String> getOptionsMedia() {
        // Returns a new empty map when none is stored, so lookups by option text give null instead
        // of throwing.
        return optionsMedia != null ? optionsMedia : new HashMap<>();
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        // The answer has no column annotation, so ORMLite never stores it with the question.
        this.answer = answer;
    }
}
