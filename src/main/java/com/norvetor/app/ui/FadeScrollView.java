package com.norvetor.app.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * Scroll view that darkens an overlay view as its content scrolls up, fully opaque after one
 * screen height.
 */
public class FadeScrollView extends ScrollView {
    View opacityView;

    public FadeScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOpacityView(Activity activity, int viewId) {
        opacityView = activity.findViewById(viewId);
        // Starts transparent, matching a scroll offset of 0.
        opacityView.setAlpha(0f);
    }

    @Override
    protected void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
        super.onScrollChanged(left, top, oldLeft, oldTop);
        // Skipped before setOpacityView and before layout gives the view a height.
        if (opacityView != null && getHeight() > 0) {
            // Relative to this view's height: 300 px scrolled in a 600 px view gives 0.5; beyond
            // 600 it stays 1.
            opacityView.setAlpha(Math.min(1f, top / (float) getHeight()));
        }
    }
}
