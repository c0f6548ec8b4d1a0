/*
 * An EditText that multiplies its text size by the font zoom level stored in
 * GalreNorSharedPreferences when it is built and whenever setTextSize is called.
 */
package com.galrenor.library.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;

import com.galrenor.library.manager.GalreNorSharedPreferences;

/**
 * This is a custom EditText which zooms the text size
 */
public
class ZoomedEditText extends EditText {

    public ZoomedEditText(Context context) {
        super(context);
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, super.getTextSize() * GalreNorSharedPreferences.getFontZoomLevel());
    }

    public ZoomedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, super.getTextSize() * GalreNorSharedPreferences.getFontZoomLevel());
    }

    public ZoomedEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, super.getTextSize() * GalreNorSharedPreferences.getFontZoomLevel());
    }

    @Override
    public void setTextSize(float size) {
        super.setTextSize(TypedValue.COMPLEX_UNIT_SP, size * GalreNorSharedPreferences.getFontZoomLevel());
    }

    @Override
    public void setTextSize(int unit, float size) {
        // Callers must pass the unzoomed size: a value read back from getTextSize already holds
        // the zoom and would be scaled again, e.g. 20 px at zoom 2 reads back as 40 and becomes 80
        // px.
        super.setTextSize(unit, size * GalreNorSharedPreferences.getFontZoomLevel());
    }

}
