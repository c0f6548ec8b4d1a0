/*
 * An AppCompatTextView that applies the font zoom level from GalreNorSharedPreferences to its text
 * size, both to the size the view starts with and to any size set later.
 */
package com.galrenor.library.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import com.galrenor.library.manager.GalreNorSharedPreferences;

public class ZoomedTextView extends AppCompatTextView {

    public ZoomedTextView( Context context ) {
        super( context );
        // The starting size comes back from getTextSize in pixels, hence COMPLEX_UNIT_PX, and
        // going straight to super keeps the override from multiplying it twice; at zoom 1.0 the
        // size is unchanged.
        super.setTextSize( TypedValue.COMPLEX_UNIT_PX, super.getTextSize() * GalreNorSharedPreferences.getFontZoomLevel() );
    }

    public ZoomedTextView( Context context, AttributeSet attrs ) {
        super( context, attrs );
        super.setTextSize( TypedValue.COMPLEX_UNIT_PX, super.getTextSize() * GalreNorSharedPreferences.getFontZoomLevel() );
    }

    public ZoomedTextView( Context context, AttributeSet attrs, int defStyle ) {
        super( context, attrs, defStyle );
        super.setTextSize( TypedValue.COMPLEX_UNIT_PX, super.getTextSize() * GalreNorSharedPreferences.getFontZoomLevel() );
    }

    @Override
    public void setTextSize( float size ) {
        super.setTextSize( TypedValue.COMPLEX_UNIT_SP, size * GalreNorSharedPreferences.getFontZoomLevel() );
    }

    @Override
    public void setTextSize( int unit, float size ) {
        super.setTextSize( unit, size * GalreNorSharedPreferences.getFontZoomLevel() );
    }

}
