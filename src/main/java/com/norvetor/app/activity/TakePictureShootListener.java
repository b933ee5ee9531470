/*
 * Shows the camera loading container and hides the capture button before asking the camera
 * fragment for a picture.
 */
package com.norvetor.app.activity;

import android.view.View;

class TakePictureShootListener implements View.OnClickListener {

    final TakePictureActivity activity;

    TakePictureShootListener(TakePictureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        try {
            activity.cameraLoadContainer.setVisibility(View.VISIBLE);
            activity.captureButton.setVisibility(View.GONE);
            activity.cameraFragment.takePicture();
        } catch (Exception e) {
            // Any exception from these steps, including from takePicture, is treated as a
            // cancelled edit.
            activity.onEditCancelled();
        }
    }
}
