package com.norvetor.app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * List view whose scrolling can be locked: while disabled, drag moves are swallowed and taps
 * still reach the rows.
 */
public class DisableableListView extends ListView {
    boolean scrollDisabled;

    public DisableableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollDisabled(boolean disabled) {
        scrollDisabled = disabled;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only moves are swallowed; down and up still pass, so a tap reaches the rows while
        // dragging cannot scroll.
        if (scrollDisabled && event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            return true;
        }
        return super.dispatchTouchEvent(event);
    }
}
