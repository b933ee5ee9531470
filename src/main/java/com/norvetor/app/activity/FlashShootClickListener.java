/*
 * Opens the flash screen's photo dialog after logging a "taking picture" screen view, the same as
 * the camera control but without the shake.
 */
package com.norvetor.app.activity;

import android.view.View;

import com.norvetor.app.helper.AnalyticsHelper;

class FlashShootClickListener implements View.OnClickListener {

    final FlashActivity activity;

    FlashShootClickListener(FlashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AnalyticsHelper.sendScreenView("taking picture", activity.getApplicationContext());
        activity.showPhotoDialog();
    }
}
