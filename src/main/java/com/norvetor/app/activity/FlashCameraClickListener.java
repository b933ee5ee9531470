package com.norvetor.app.activity;

import android.view.View;

import com.norvetor.app.helper.AnalyticsHelper;

/**
 * Logs the screen view, animates photoMain, then opens the photo dialog.
 */
class FlashCameraClickListener implements View.OnClickListener {

    final FlashActivity activity;

    FlashCameraClickListener(FlashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        AnalyticsHelper.sendScreenView("taking picture", activity.getApplicationContext());
        // Animation runs on photoMain with values 10.0, 2 and 500 ms.
        new com.b.a.c(activity.photoMain)
                .a(10.0F)
                .a(2)
                .a(500L)
                .a();
        activity.showPhotoDialog();
    }
}
