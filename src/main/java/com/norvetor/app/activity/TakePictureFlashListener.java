package com.norvetor.app.activity;

import android.view.View;

import com.norvetor.app.R;

/**
 * Toggles the torch and keeps busy and the button icon in step with it.
 */
class TakePictureFlashListener implements View.OnClickListener {

    final TakePictureActivity activity;

    TakePictureFlashListener(TakePictureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.cameraFragment.toggleTorch();
        // busy stands for torch state here; it flips on every click, so it depends on starting in
        // step with the torch.
        activity.busy = !activity.busy;
        if (activity.busy) {
            activity.lightButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_flash_on));
        } else {
            activity.lightButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_flash_off));
        }
    }
}
