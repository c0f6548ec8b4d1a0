package com.galrenor.library.customcontrols;

import com.galrenor.library.manager.daomodels.QuestionTable;

/**
 * A sub-form question (answer type 37); its control is not in this program.
 */
public abstract class SubFormControl extends BaseControl {

    SubFormControl(QuestionTable question, boolean isType1) {
        super(question, isType1);
    }
}
