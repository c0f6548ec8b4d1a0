/*
 * Collects the answers a data lookup sends along, with a success flag and, on failure, the control
 * that failed. Callers add answers with addToList and reset with clearList, while getList exposes
 * the same live list.
 */
package com.galrenor.library.model;

import com.galrenor.library.customcontrols.BaseControl;

import java.util.ArrayList;
import java.util.List;

/**
 * The answers a data lookup sends along; on a failed validation, the control that failed.
 */
public class DataLookupAdditionalAnswers {

    /**
     * Starts true, so a lookup counts as successful unless setSuccess(false) is called.
     */
    private boolean success = true;
    private final List<QuestionAnswer> list = new ArrayList<>();
    private BaseControl control;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public List<QuestionAnswer> getList() {
        return list;
    }

    public void clearList() {
        list.clear();
    }

    public void addToList(QuestionAnswer questionAnswer) {
        list.add(questionAnswer);
    }

    public BaseControl getControl() {
        return control;
    }

    public void setControl(BaseControl control) {
        this.control = control;
    }
}
