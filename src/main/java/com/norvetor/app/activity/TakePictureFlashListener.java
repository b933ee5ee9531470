package com.norvetor.app.activity;

import android.view.View;

import com.norvetor.app.R;

/**
 * Toggles the torch and keeps torchOn and the button icon in step with it.
 */
class TakePictureFlashListener implements View.OnClickListener {

    final TakePictureActivity activity;

    TakePictureFlashListener(TakePictureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.cameraFragment.toggleTorch();
        // torchOn flips on every click, so it depends on starting in step with the torch.
        activity.torchOn = !activity.torchOn;
        if (activity.torchOn) {
            activity.lightButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_flash_on));
        } else {
            activity.lightButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_flash_off));
        }
    }
}
