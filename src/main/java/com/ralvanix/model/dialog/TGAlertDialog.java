/*
 * Holds what an alert shows and does. The title, message and positive text are fixed at
 * construction, while the negative text and positive listener can be set later. The negative
 * listener and cancelable have no setters here, so only subclasses change them, and cancelable
 * starts true.
 */
package com.ralvanix.model.dialog;

import android.content.DialogInterface;

/**
 * What an alert shows: title, message and buttons, with what the buttons do.
 */
public class TGAlertDialog {

    private final String title;
    private final String message;
    private final String positiveText;
    /**
     * Left null, it keeps the alert to one button.
     */
    private String negativeButtonText;
    private DialogInterface.OnClickListener onPositiveClick;
    protected DialogInterface.OnClickListener onNegativeClick;
    protected boolean cancelable = true;

    public TGAlertDialog(String title, String message, String positiveText) {
        this.title = title;
        this.message = message;
        this.positiveText = positiveText;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getPositiveText() {
        return positiveText;
    }

    public String getNegativeButtonText() {
        return negativeButtonText;
    }

    public void setNegativeButtonText(String negativeButtonText) {
        this.negativeButtonText = negativeButtonText;
    }

    public DialogInterface.OnClickListener getOnPositiveClick() {
        return onPositiveClick;
    }

    public void setOnPositiveClick(DialogInterface.OnClickListener onPositiveClick) {
        this.onPositiveClick = onPositiveClick;
    }

    public DialogInterface.OnClickListener getOnNegativeClick() {
        return onNegativeClick;
    }

    public boolean isCancelable() {
        return cancelable;
    }
}
