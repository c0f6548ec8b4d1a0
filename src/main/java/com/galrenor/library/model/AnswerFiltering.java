/*
 * ORMLite row for one answer-filtering rule of a question, read only through getters. A rule
 * either tests a dependent question's answer with operator and answer, or names a forwarding
 * question whose options are passed on, with filterType choosing the behaviour as the class
 * comment sets out. The two string lists are each stored serialized in a single column.
 */
package com.galrenor.library.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

/**
 * An answer-filtering rule of a question: filter type 0 shows filteredAnswersList when the
 * condition holds; otherwise the forwarding question's selected (type 2: unselected) options are
 * forwarded, with alwaysDisplayList added.
 */
@DatabaseTable(tableName = "answer_filtering")
public class AnswerFiltering {

    @DatabaseField(generatedId = true)
    int id;
    @DatabaseField
    Integer questionId;
    @DatabaseField
    Integer dependentQuestionId;
    @DatabaseField
    Integer forwardingQuestionId;
    @DatabaseField
    Integer filterType;
    @DatabaseField
    String operator;
    @DatabaseField
    String answer;
    @DatabaseField
    boolean parentSurvey;
    @DatabaseField
    String parentSurveyVariableName;
    /**
     * DataType.SERIALIZABLE stores the whole list as one Java-serialized blob, so the lists cannot
     * be queried by element, and changing the element type breaks reading rows already stored.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    ArrayList<String> alwaysDisplayList;
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    ArrayList<String> filteredAnswersList;
    /**
     * Both block strings are only carried here; grouping rows by them is left to the callers.
     */
    @DatabaseField
    String andConditionBlock;
    @DatabaseField
    String andBlock;

    public Integer getQuestionId() {
        return questionId;
    }

    public Integer getDependentQuestionId() {
        return dependentQuestionId;
    }

    public Integer getForwardingQuestionId() {
        return forwardingQuestionId;
    }

    public Integer getFilterType() {
        return filterType;
    }

    public String getOperator() {
        return operator;
    }

    public String getAnswer() {
        return answer;
    }

    public boolean isParentSurvey() {
        return parentSurvey;
    }

    public String getParentSurveyVariableName() {
        return parentSurveyVariableName;
    }

    /**
     * A null column yields a fresh empty list on each call, so additions to that returned list are
     * not kept on the row; when the field is set, the stored list itself is returned.
     */
    public List<String> getAlwaysDisplayList() {
        return alwaysDisplayList != null ? alwaysDisplayList : new ArrayList<>();
    }

    public List<String> getFilteredAnswersList() {
        return filteredAnswersList != null ? filteredAnswersList : new ArrayList<>();
    }

    public String getAndConditionBlock() {
        return andConditionBlock;
    }

    public String getAndBlock() {
        return andBlock;
    }
}
