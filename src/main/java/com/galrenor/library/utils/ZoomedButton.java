/*
 * A Button that scales its text by the font zoom level from GalreNorSharedPreferences, once on
 * construction and again on each setTextSize call, reading the level afresh each time.
 */
package com.galrenor.library.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

import com.galrenor.library.manager.GalreNorSharedPreferences;

/**
 * This is a custom Button class which zooms the text size
 */

public class ZoomedButton extends Button {

    public ZoomedButton(Context context) {
        super(context);
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, super.getTextSize() * GalreNorSharedPreferences.getFontZoomLevel());
    }

    public ZoomedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, super.getTextSize() * GalreNorSharedPreferences.getFontZoomLevel());
    }

    public ZoomedButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, super.getTextSize() * GalreNorSharedPreferences.getFontZoomLevel());
    }

    @Override
    public void setTextSize(float size) {
        // A plain size is taken as sp and scaled before it reaches super's two-argument form, so
        // the override below does not scale it a second time; 14 at zoom 1.5 becomes 21 sp.
        super.setTextSize(TypedValue.COMPLEX_UNIT_SP, size * GalreNorSharedPreferences.getFontZoomLevel());
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size * GalreNorSharedPreferences.getFontZoomLevel());
    }

}
