package com.galrenor.library.customlistener;

import android.content.Context;

import com.galrenor.library.customcontrols.BaseControl;

/**
 * The screen that holds the question controls.
 */
public interface QuestionHolder {

    Context getContext();

    void infoButtonClick(String shortDescription);

    /** A control's answer changed: the screen re-runs its rules. */
    void onValueChanged(BaseControl control);

    /** The answer completes the page: the screen moves to the next one. */
    void performAutoNext();
}
