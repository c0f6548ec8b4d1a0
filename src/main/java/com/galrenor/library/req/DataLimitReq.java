package com.galrenor.library.req;

import com.galrenor.library.model.QuestionAnswer;

import java.util.List;

/**
 * Asks the server whether a survey's data limit is reached for the answers of a branch block.
 */
public class DataLimitReq {

    private final Integer surveyId;
    private final String branchBlock;
    private final int dataLimit;
    private final List<QuestionAnswer> answers;

    public DataLimitReq(Integer surveyId, String branchBlock, int dataLimit, List<QuestionAnswer> answers) {
        this.surveyId = surveyId;
        this.branchBlock = branchBlock;
        this.dataLimit = dataLimit;
        this.answers = answers;
    }
}
