package com.galrenor.library.customcontrols;

import com.galrenor.library.manager.daomodels.QuestionTable;

/**
 * A location question (answer "latitude,longitude"); its controls are not in this program.
 */
public abstract class LocationBase extends BaseControl {

    LocationBase(QuestionTable question, boolean isType1) {
        super(question, isType1);
    }

    public abstract void disableLocationClick();

    public abstract void enableLocationClick();
}
