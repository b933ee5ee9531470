/*
 * Click handler for the flash screen's camera control, sending analytics under the same "taking
 * picture" name that FlashShootClickListener uses.
 */
package com.norvetor.app.activity;

import android.view.View;

import com.easyandroidanimations.library.ShakeAnimation;
import com.norvetor.app.helper.AnalyticsHelper;

/**
 * Logs the screen view, shakes photoMain, then opens the photo dialog.
 */
class FlashCameraClickListener implements View.OnClickListener {

    final FlashActivity activity;

    FlashCameraClickListener(FlashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        AnalyticsHelper.sendScreenView("taking picture", activity.getApplicationContext());
        // The shake is two shakes at a distance of 10 over 500 ms, and showPhotoDialog is called
        // right after animate() starts it.
        new ShakeAnimation(activity.photoMain)
                .setShakeDistance(10.0F)
                .setNumOfShakes(2)
                .setDuration(500L)
                .animate();
        activity.showPhotoDialog();
    }
}
