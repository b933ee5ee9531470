/*
 * Animation that passes each frame's interpolated time and its direction to
 * FeedActivity.animateHeader. It leaves the Transformation untouched, so all visual change happens
 * in the activity.
 */
package com.norvetor.app.activity;

import android.view.animation.Animation;
import android.view.animation.Transformation;

class FeedPanelSlideAnimation extends Animation {

    final FeedActivity activity;
    final boolean reverse;

    FeedPanelSlideAnimation(FeedActivity activity, boolean reverse) {
        this.activity = activity;
        this.reverse = reverse;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        activity.animateHeader(interpolatedTime, reverse);
    }

    @Override
    public boolean willChangeBounds() {
        // Returning true tells the framework that this animation changes view bounds.
        return true;
    }
}
