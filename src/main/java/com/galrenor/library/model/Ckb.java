/*
 * Holds one checkbox option: its id and text, its selected flag, the view that shows it and an
 * optional other box for free text. Selection is a plain flag kept apart from the view, so callers
 * must keep the two in step.
 */
package com.galrenor.library.model;

import android.view.View;
import android.widget.EditText;

/**
 * One option of a checkbox question, with its view and selection state.
 */
public class Ckb {

    /**
     * Boxed Integer while setId takes an int, so getId returns null until setId is called and
     * never afterwards.
     */
    private Integer id;
    private String text;
    private boolean selected;
    private View view;
    private EditText otherBox;

    public Integer getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public EditText getOtherBox() {
        return otherBox;
    }

    public void setOtherBox(EditText otherBox) {
        this.otherBox = otherBox;
    }

    /** A disabled option is greyed out and takes no clicks. */
    public void setCheckboxEnabled(boolean enabled) {
        // With no view attached yet the call does nothing, so toggling before setView has no
        // lasting effect; disabled options drop to 40% opacity.
        if (view != null) {
            view.setEnabled(enabled);
            view.setClickable(enabled);
            view.setAlpha(enabled ? 1f : 0.4f);
        }
    }
}
