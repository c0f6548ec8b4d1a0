/*
 * A TextView that reports every completed layout pass to an optional listener, so callers can read
 * the view's laid-out state.
 */
package com.galrenor.library.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class LayoutedTextView extends TextView {
    /**
     * Package-private, so only code in this package can implement it.
     */
    interface OnLayoutListener {
        void onLayouted(TextView view);
    }

    private OnLayoutListener mOnLayoutListener;

    public LayoutedTextView(Context context) {
        super(context);
    }

    public LayoutedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LayoutedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnLayoutListener(OnLayoutListener listener) {
        mOnLayoutListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // super runs first so the listener sees the finished layout; with no listener set, layout
        // behaves as in TextView.
        super.onLayout(changed, left, top, right, bottom);
        if (mOnLayoutListener != null) {
            mOnLayoutListener.onLayouted(this);
        }
    }

}
