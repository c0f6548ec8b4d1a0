package com.galrenor.library.model;

/**
 * A question's answer ("|@*"-joined), with the options a data lookup gave for it, if any.
 */
public class QuestionAnswer {

    private final Integer questionId;
    private final String answer;
    private String options;

    public QuestionAnswer(Integer questionId, String answer) {
        this.questionId = questionId;
        this.answer = answer;
    }

    public Integer getQuestionId() {
        return questionId;
    }

    public String getAnswer() {
        return answer;
    }

    public String getOptions() {
        return options;
    }
}
