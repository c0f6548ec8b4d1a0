/*
 * Supplies QuestionDisplayActivityBase with what its type 1 screen needs: the shared question
 * layout, a factory that picks the control for each question, and the hooks the base calls while
 * paging and ending a survey. initView starts the survey at once.
 */
package com.galrenor.library.views;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.galrenor.library.R;
import com.galrenor.library.customcontrols.BaseControl;
import com.galrenor.library.customcontrols.CheckboxGrid1;
import com.galrenor.library.customcontrols.DropDownWithText;
import com.galrenor.library.customlistener.QuestionHolder;
import com.galrenor.library.manager.daomodels.QuestionTable;

/**
 * The type 1 survey screen: drop-downs and checkbox grids; a validation error shows under its
 * question.
 */
public class QuestionDisplayActivity extends QuestionDisplayActivityBase implements QuestionHolder {

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_question_display);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        startSurvey();
    }

    @Override
    BaseControl createControl(QuestionTable question) {
        // Answer type 9 gives a drop-down with text, and type 6 with template 5 or type 10 with
        // template 6 gives a checkbox grid. Any other pairing returns null. Example: type 6 with
        // template 6 matches neither test and returns null.
        int answerType = question.getAnswerTypeCodeId();
        if (answerType == 9) return new DropDownWithText(question, this, this);
        if ((answerType == 6 && question.getTemplateType() == 5) || (answerType == 10 && question.getTemplateType() == 6))
            return new CheckboxGrid1(question, this);
        return null;
    }

    void showValidationError(BaseControl baseControl) {
        baseControl.showError();
    }

    @Override
    public View getBaseView() {
        return findViewById(R.id.linQuestions);
    }

    @Override
    protected void setImageOrVideo() {
        // This screen has no media step, so the page is shown directly.
        showPage();
    }

    @Override
    protected void saveSurveyData(boolean isLocationUpdated) {
        saveSurveyForUpload();
        uploadCollectedData();
        finish();
    }

    @Override
    protected boolean isType1() {
        return true;
    }

    @Override
    protected DialogInterface.OnClickListener getEndSurveyNegativeBtnListener() {
        // Choosing the negative button only closes the end-survey dialog.
        return (dialog, which) -> dialog.dismiss();
    }

    @Override
    public void onDataLimitQuotaExecute(boolean isTerminate, boolean forNextButtonClick, boolean isAutoNext) {
        // Moves on only when the quota check came from the next button; other quota results leave
        // the page where it is.
        if (forNextButtonClick) moveToNextPage(isAutoNext);
    }

    @Override
    public void onPageExpressionContinueClickedForNextButton(boolean isAutoNext) {
        moveToNextPage(isAutoNext);
    }
}
