package com.galrenor.library.utils;

import android.os.SystemClock;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Abstract implementation of a View.OnClickListener to mitigate repeated clicks.
 */
public abstract class DebouncedOnClickListener implements View.OnClickListener {

    private final long minimumInterval;
    private Map<View, Long> lastClickMap;

    /**
     * Implement this in your subclass instead of onClick
     *
     * @param v The view that was clicked
     */
    public abstract void onDebouncedClick(View v);

    public DebouncedOnClickListener() {
        this(2000);
    }

    /**
     * @param minimumInterval The minimum allowed time (in milliseconds) between two clicks on the same view to register a click
     */
    public DebouncedOnClickListener(long minimumInterval) {
        this.minimumInterval = minimumInterval;
        this.lastClickMap = new WeakHashMap<>();
    }

    @Override
    public void onClick(View v) {
        Long previousClickTimestamp = this.lastClickMap.get(v);
        long currentTimestamp = SystemClock.uptimeMillis();

        this.lastClickMap.put(v, currentTimestamp);
        if (previousClickTimestamp == null || (currentTimestamp - previousClickTimestamp.longValue() > this.minimumInterval)) {
            onDebouncedClick(v);
        }
    }

}
