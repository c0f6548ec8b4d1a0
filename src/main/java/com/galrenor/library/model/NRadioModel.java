/*
 * Holds one radio or drop-down option: id, text, selected and visible flags, its view and an
 * optional other box. The flags are plain fields, and changing them does not touch the view.
 */
package com.galrenor.library.model;

import android.view.View;
import android.widget.EditText;

/**
 * One option of a radio or drop-down question, with its view and selection state.
 */
public class NRadioModel {

    /**
     * Primitive int, so an option whose id was never set reads as 0.
     */
    private int id;
    private String text;
    private boolean selected;
    /**
     * Options start visible until setVisible(false) is called.
     */
    private boolean visible = true;
    private View view;
    private EditText otherBox;

    public int getId() {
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

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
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

    /** The text typed in the option's other box, read live. */
    public String getOtherText() {
        // Reads the box on each call rather than caching, so it reflects the latest typing; with
        // no box attached it gives an empty string.
        return otherBox == null ? "" : otherBox.getText().toString();
    }
}
