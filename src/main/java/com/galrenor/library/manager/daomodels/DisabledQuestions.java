/*
 * Holds one data lookup's claim on the page: the question that triggers it, the questions kept
 * disabled while it runs, the questions its answer fills, and whether the request succeeded. The
 * three list and id references are final; only the success flag changes after construction.
 */
package com.galrenor.library.manager.daomodels;

import java.util.ArrayList;
import java.util.List;

/**
 * A data lookup's hold on the page: the questions it disables while it runs and the questions
 * its answer fills.
 */
public class DisabledQuestions {

    private final Integer questionId;
    /**
     * Reads false until setRequestSuccess is called.
     */
    private boolean requestSuccess;
    private final List<Integer> questionIdList;
    private final List<Integer> fillAnswerForQuestionIdList;

    public DisabledQuestions(Integer questionId, List<Integer> questionIdList, List<Integer> fillAnswerForQuestionIdList) {
        this.questionId = questionId;
        // A null list becomes a new empty list, so neither list getter returns null; a non-null
        // list is kept as passed, not copied.
        this.questionIdList = questionIdList != null ? questionIdList : new ArrayList<Integer>();
        this.fillAnswerForQuestionIdList = fillAnswerForQuestionIdList != null ? fillAnswerForQuestionIdList : new ArrayList<Integer>();
    }

    public Integer getQuestionId() {
        return questionId;
    }

    public boolean isRequestSuccess() {
        return requestSuccess;
    }

    public void setRequestSuccess(boolean requestSuccess) {
        this.requestSuccess = requestSuccess;
    }

    public List<Integer> getQuestionIdList() {
        return questionIdList;
    }

    public List<Integer> getFillAnswerForQuestionIdList() {
        return fillAnswerForQuestionIdList;
    }
}
