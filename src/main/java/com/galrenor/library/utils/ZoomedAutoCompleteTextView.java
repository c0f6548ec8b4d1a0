/*
 * An AutoCompleteTextView whose text size is multiplied by the font zoom level from
 * GalreNorSharedPreferences, both for the size it is built with and for every later setTextSize
 * call.
 */
package com.galrenor.library.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.AutoCompleteTextView;

import com.galrenor.library.manager.GalreNorSharedPreferences;

public class ZoomedAutoCompleteTextView extends AutoCompleteTextView {

    public ZoomedAutoCompleteTextView(Context context) {
        super(context);
        // getTextSize returns pixels, so the scaled size is applied in PX; calling super directly
        // skips the overrides below and scales once, e.g. 40 px at zoom 1.5 becomes 60 px.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, super.getTextSize() * GalreNorSharedPreferences.getFontZoomLevel());
    }

    public ZoomedAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, super.getTextSize() * GalreNorSharedPreferences.getFontZoomLevel());
    }

    public ZoomedAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, super.getTextSize() * GalreNorSharedPreferences.getFontZoomLevel());
    }

    @Override
    public void setTextSize(float size) {
        super.setTextSize(TypedValue.COMPLEX_UNIT_SP, size * GalreNorSharedPreferences.getFontZoomLevel());
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size * GalreNorSharedPreferences.getFontZoomLevel());
    }

}
