/*
 * ORMLite row for one skip condition, read only through getters: the question it governs
 * (parentQuestionId), the question whose answer is tested (questionId), the operator and answer to
 * compare, and the AND block the row belongs to. The class has no setters or constructor, so rows
 * get their values only from the ORM.
 */
package com.galrenor.library.manager.daomodels;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A skip rule: the parent question shows while the tested question's answer holds (rows OR-ed,
 * an AND block's rows all needed).
 */
@DatabaseTable(tableName = "skip_questions")
public class SkipQuestionTable {

    /**
     * Generated key; several rows may share a parentQuestionId, one per condition.
     */
    @DatabaseField(generatedId = true)
    int id;
    @DatabaseField
    Integer parentQuestionId;
    @DatabaseField
    Integer questionId;
    @DatabaseField
    String operatorSign;
    @DatabaseField
    String answer;
    /**
     * Grouping key: rows sharing this value combine with AND, so a condition added to an existing
     * group must reuse its value.
     */
    @DatabaseField
    String andConditionBlock;
    @DatabaseField
    boolean parentSurvey;
    @DatabaseField
    String parentSurveyVariableName;

    public Integer getParentQuestionId() {
        return parentQuestionId;
    }

    public Integer getQuestionId() {
        return questionId;
    }

    public String getOperatorSign() {
        return operatorSign;
    }

    public String getAnswer() {
        return answer;
    }

    public String getAndConditionBlock() {
        return andConditionBlock;
    }

    public boolean isParentSurvey() {
        return parentSurvey;
    }

    public String getParentSurveyVariableName() {
        return parentSurveyVariableName;
    }
}
