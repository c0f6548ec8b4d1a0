package com.galrenor.library.manager.daomodels;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A question of the stored survey definition, in any form.
 */
@DatabaseTable(tableName = "all_questions")
public class AllQuestionsTable {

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

    /** The answer, read for the rules; not stored with the question. */
    String answer;

    public AllQuestionsTable() {
    }

    public AllQuestionsTable(Integer questionId, Integer formId, Integer pageId, String variableName, String questionText, Integer answerTypeCodeId) {
        this.questionId = questionId;
        this.formId = formId;
        this.pageId = pageId;
        this.sequence = questionId;
        this.variableName = variableName;
        this.questionText = questionText;
        this.answerTypeCodeId = answerTypeCodeId;
    }

    public Integer getQuestionId() {
        return questionId;
    }

    public String getQuestionText() {
        return questionText;
    }

    public Integer getAnswerTypeCodeId() {
        return answerTypeCodeId;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setAudioBackground(boolean audioBackground) {
        this.audioBackground = audioBackground;
    }
}
