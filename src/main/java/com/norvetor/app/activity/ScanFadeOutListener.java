/*
 * Listener for the scan screen's fade out that sets mainLayout back to no layer once the animation
 * ends; start and repeat do nothing.
 */
package com.norvetor.app.activity;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.animation.Animation;

class ScanFadeOutListener implements Animation.AnimationListener {

    final ScanActivity activity;

    ScanFadeOutListener(ScanActivity activity) {
        this.activity = activity;
    }

    @SuppressLint("NewApi")
    @Override
    public void onAnimationStart(Animation animation) {}

    @SuppressLint("NewApi")
    @Override
    public void onAnimationEnd(Animation animation) {
        // setLayerType exists only from API 11, hence the NewApi suppression.
        activity.mainLayout.setLayerType(View.LAYER_TYPE_NONE, null);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {}
}
