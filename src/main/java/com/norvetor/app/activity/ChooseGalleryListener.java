package com.norvetor.app.activity;

import android.content.Intent;
import android.view.View;

/**
 * Closes the photo dialog and lets the user pick an image, which comes back to be cropped.
 */
class ChooseGalleryListener implements View.OnClickListener {

    final FlashActivity activity;

    ChooseGalleryListener(FlashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.photoDialog.dismiss();
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // The pick comes back under REQUEST_CODE_CROP, so FlashActivity handles it as an image to
        // crop.
        activity.startActivityForResult(intent, FlashActivity.REQUEST_CODE_CROP);
    }
}
