/*
 * Holds the title and message of a progress dialog; BaseActivity builds one with an empty title.
 */
package com.ralvanix.model.dialog;

/**
 * What a progress dialog shows.
 */
public class TGProgressDialog {

    private final String title;
    private final String message;

    public TGProgressDialog(String title, String message) {
        this.title = title;
        this.message = message;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
