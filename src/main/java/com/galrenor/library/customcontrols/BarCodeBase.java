package com.galrenor.library.customcontrols;

import android.content.Intent;

import com.galrenor.library.manager.daomodels.QuestionTable;

/**
 * A barcode question, which starts the scan; its controls are not in this program.
 */
public abstract class BarCodeBase extends BaseControl {

    BarCodeBase(QuestionTable question, boolean isType1) {
        super(question, isType1);
    }

    /** This control started the scan. */
    public abstract boolean isClicked();

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);
}
