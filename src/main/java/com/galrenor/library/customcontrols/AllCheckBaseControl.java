package com.galrenor.library.customcontrols;

import com.galrenor.library.manager.daomodels.QuestionTable;

/**
 * A multiple-choice question whose Other option takes text.
 */
public abstract class AllCheckBaseControl extends BaseControl {

    AllCheckBaseControl(QuestionTable question, boolean isType1) {
        super(question, isType1);
    }

    /** Other is ticked but its text is empty, so the answer does not count. */
    public abstract boolean isOtherOptionSelectedButOtherBoxEmpty();
}
