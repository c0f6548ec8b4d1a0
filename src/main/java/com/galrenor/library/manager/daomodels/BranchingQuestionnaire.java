/*
 * Maps one page rule to a row of the ORMLite table branching under a generated id, pairing its
 * conditions (question, operator, answer, expression or blocks) with its effects (branching, exit,
 * forced exit, discard, data limit, message). The class has no setters, so values come from the
 * database, from same-package code, or from tools that set fields reflectively.
 */
package com.galrenor.library.manager.daomodels;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A page rule: a page expression, a branch to another page, or an exit from the survey (with an optional data limit).
 */
@DatabaseTable(tableName = "branching")
public class BranchingQuestionnaire {

    @DatabaseField(generatedId = true)
    int id;
    /**
     * Integer columns here may read as null, unlike the primitive fields below.
     */
    @DatabaseField
    Integer formId;
    @DatabaseField
    Integer pageId;
    @DatabaseField
    Integer questionId;
    @DatabaseField
    String operator;
    @DatabaseField
    String answer;
    @DatabaseField
    String pageExpression;
    @DatabaseField
    String branchBlock;
    @DatabaseField
    String andConditionBlock;
    /**
     * Boolean columns read as false when never set.
     */
    @DatabaseField
    boolean exitSurvey;
    @DatabaseField
    boolean branching;
    @DatabaseField
    boolean forceExit;
    @DatabaseField
    boolean discardDataOnEnd;
    /**
     * Being a primitive int, a missing data limit reads as 0, not null; branchPageNumber behaves
     * the same way.
     */
    @DatabaseField
    int dataLimit;
    /**
     * Objects built in code start at 1, while a row read from the database takes whatever value
     * was stored, including 0.
     */
    @DatabaseField
    int answerValidationResult = 1;
    @DatabaseField
    int branchPageNumber;
    @DatabaseField
    String messageOnEndSurvey;

    public Integer getQuestionId() {
        return questionId;
    }

    public String getOperator() {
        return operator;
    }

    public String getAnswer() {
        return answer;
    }

    public String getPageExpression() {
        return pageExpression;
    }

    public String getBranchBlock() {
        return branchBlock;
    }

    public String getAndConditionBlock() {
        return andConditionBlock;
    }

    public boolean isExitSurvey() {
        return exitSurvey;
    }

    public boolean isBranching() {
        return branching;
    }

    public boolean isForceExit() {
        return forceExit;
    }

    public boolean getDiscardDataOnEnd() {
        return discardDataOnEnd;
    }

    public int getDataLimit() {
        return dataLimit;
    }

    public int getAnswerValidationResult() {
        return answerValidationResult;
    }

    public int getBranchPageNumber() {
        return branchPageNumber;
    }

    public String getMessageOnEndSurvey() {
        return messageOnEndSurvey;
    }
}
