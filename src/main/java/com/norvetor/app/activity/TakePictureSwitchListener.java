package com.norvetor.app.activity;

import android.view.View;

import com.norvetor.app.R;
import com.norvetor.app.activity.camera.CameraFragment;

/**
 * Toggles frontCamera and replaces the camera fragment so a new CameraFragment takes over, with
 * its torch off.
 */
class TakePictureSwitchListener implements View.OnClickListener {

    final TakePictureActivity activity;

    TakePictureSwitchListener(TakePictureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.frontCamera = !activity.frontCamera;
        activity.torchOn = false;
        activity.lightButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_flash_off));
        // cameraFragment is reassigned before the transaction so later listeners use the new
        // instance.
        activity.cameraFragment =  new CameraFragment();
        activity.getFragmentManager().beginTransaction().replace(R.id.container, activity.cameraFragment).commit();
    }
}
