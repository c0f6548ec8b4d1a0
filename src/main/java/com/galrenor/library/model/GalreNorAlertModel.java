package com.galrenor.library.model;

import android.content.DialogInterface;

import com.ralvanix.model.dialog.TGAlertDialog;

/**
 * An alert that may be cancelable and whose negative button may act.
 */
public class GalreNorAlertModel extends TGAlertDialog {

    public GalreNorAlertModel(boolean cancelable, String title, String message, String positiveText) {
        super(title, message, positiveText);
        this.cancelable = cancelable;
    }

    public void setOnNegativeClick(DialogInterface.OnClickListener onNegativeClick) {
        this.onNegativeClick = onNegativeClick;
    }
}
