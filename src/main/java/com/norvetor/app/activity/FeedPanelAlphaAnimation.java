/*
 * Animation that passes each frame's interpolated time and its direction to
 * FeedActivity.animateComments. It leaves the Transformation untouched, so all visual change
 * happens in the activity.
 */
package com.norvetor.app.activity;

import android.view.animation.Animation;
import android.view.animation.Transformation;

class FeedPanelAlphaAnimation extends Animation {

    final FeedActivity activity;
    final boolean reverse;

    FeedPanelAlphaAnimation(FeedActivity activity, boolean reverse) {
        this.activity = activity;
        this.reverse = reverse;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        activity.animateComments(interpolatedTime, reverse);
    }

    @Override
    public boolean willChangeBounds() {
        // Returning true tells the framework that this animation changes view bounds.
        return true;
    }
}
