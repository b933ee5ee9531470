/*
 * Animation listener for the feed's comments panel that sets commentsContainer back to no layer
 * once an animation ends; the start and repeat callbacks do nothing.
 */
package com.norvetor.app.activity;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.animation.Animation;

class FeedCommentsLayerListener implements Animation.AnimationListener {

    final FeedActivity activity;

    FeedCommentsLayerListener(FeedActivity activity) {
        this.activity = activity;
    }

    @SuppressLint("NewApi")
    @Override
    public void onAnimationStart(Animation animation) {}

    @SuppressLint("NewApi")
    @Override
    public void onAnimationEnd(Animation animation) {
        // setLayerType exists only from API 11, which is why NewApi lint is suppressed here.
        activity.commentsContainer.setLayerType(View.LAYER_TYPE_NONE, null);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {}
}
