/*
 * Fills the same role as the type 1 screen with a different control set: the shared question
 * layout, a control factory, and the base's paging and end-of-survey hooks. initView starts the
 * survey at once.
 */
package com.galrenor.library.views;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.galrenor.library.R;
import com.galrenor.library.customcontrols.BaseControl;
import com.galrenor.library.customcontrols.DropDownWithText2;
import com.galrenor.library.customcontrols.RadioRT2;
import com.galrenor.library.customlistener.QuestionHolder;
import com.galrenor.library.manager.daomodels.QuestionTable;
import com.galrenor.library.res.Labels;
import com.galrenor.library.utils.GalreNorUtil;
import com.ralvanix.model.dialog.TGAlertDialog;

/**
 * The type 2 survey screen: radios with the label on the right and drop-downs; a validation
 * error shows in an alert.
 */
public class QuestionDisplayActivity2 extends QuestionDisplayActivityBase implements QuestionHolder {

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
        int answerType = question.getAnswerTypeCodeId();
        // A radio question gets RadioRT2 only when its orientation equals the ori_right string
        // resource. A radio with any other orientation returns null, like any type besides 5 and
        // 9.
        if (answerType == 5 && getString(R.string.ori_right).equals(question.getOrientation())) return new RadioRT2(question, this);
        // The drop-down is built with false as its third argument, where the type 1 screen passes
        // itself.
        if (answerType == 9) return new DropDownWithText2(question, this, false);
        return null;
    }

    /** A control that failed without a message of its own gets its question's. */
    void setCustomValidationMessage(BaseControl baseControl) {
        // Example: a control whose error is "" gets the question's error message, while one
        // already holding "Enter a number" keeps it.
        if (!GalreNorUtil.hasValue(baseControl.getError())) baseControl.setError(baseControl.getQuestion().getErrorMessage());
    }

    void showValidationAlert(String message) {
        // Shows the message in a plain alert with the OK label and no negative button.
        showAlertDialog(new TGAlertDialog(Labels.instance().getAlert(), message, Labels.instance().getOk()));
    }

    @Override
    public View getBaseView() {
        return findViewById(R.id.linQuestions);
    }

    @Override
    protected void setImageOrVideo() {
        // No media step here, so the page is shown directly.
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
        // False marks this as the type 2 screen for the base.
        return false;
    }

    @Override
    protected DialogInterface.OnClickListener getEndSurveyNegativeBtnListener() {
        return (dialog, which) -> dialog.dismiss();
    }

    @Override
    public void onDataLimitQuotaExecute(boolean isTerminate, boolean forNextButtonClick, boolean isAutoNext) {
        // Moves on only for a quota check that came from the next button.
        if (forNextButtonClick) moveToNextPage(isAutoNext);
    }

    @Override
    public void onPageExpressionContinueClickedForNextButton(boolean isAutoNext) {
        moveToNextPage(isAutoNext);
    }
}
