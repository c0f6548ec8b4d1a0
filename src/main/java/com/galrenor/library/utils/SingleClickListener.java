package com.galrenor.library.utils;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that drops a click coming within a second of the one before.
 */
public abstract class SingleClickListener implements View.OnClickListener {

    private static final long INTERVAL = 1000;
    private long lastClick;

    public abstract void performClick(View v);

    @Override
    public void onClick(View v) {
        long now = SystemClock.uptimeMillis();
        if (lastClick == 0 || now - lastClick > INTERVAL) {
            lastClick = now;
            performClick(v);
        }
    }
}
