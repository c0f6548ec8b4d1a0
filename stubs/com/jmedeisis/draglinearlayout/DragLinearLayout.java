// Small working replacement for the DragLinearLayout library (not served here): a vertical
// LinearLayout whose children can be dragged by a handle; a child dragged past half of its
// neighbour swaps places with it and the swap is reported.
package com.jmedeisis.draglinearlayout;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class DragLinearLayout extends LinearLayout {

    public interface OnViewSwapListener {
        void onSwap(View firstView, int firstPosition, View secondView, int secondPosition);
    }

    private OnViewSwapListener swapListener;

    public DragLinearLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public void setOnViewSwapListener(OnViewSwapListener swapListener) {
        this.swapListener = swapListener;
    }

    /**
     * Touches on dragHandle drag child up and down among the other children.
     */
    public void setViewDraggable(final View child, View dragHandle) {
        if (dragHandle == null) return;
        dragHandle.setOnTouchListener(new OnTouchListener() {
            private float startY;

            @Override
            public boolean onTouch(View handle, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        startY = event.getRawY();
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        float dy = event.getRawY() - startY;
                        int position = indexOfChild(child);
                        int target = dy > 0 ? position + 1 : position - 1;
                        if (target >= 0 && target < getChildCount() && Math.abs(dy) > getChildAt(target).getHeight() / 2f) {
                            View other = getChildAt(target);
                            removeView(child);
                            addView(child, target);
                            startY += dy > 0 ? other.getHeight() : -other.getHeight();
                            if (swapListener != null) swapListener.onSwap(child, position, other, target);
                        }
                        child.setTranslationY(event.getRawY() - startY);
                        return true;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        child.setTranslationY(0);
                        return true;
                    default:
                        return false;
                }
            }
        });
    }
}
