/*
 * Closes the photo dialog and starts TakePictureActivity for a result tagged with
 * REQUEST_CODE_TAKE_PHOTO, so the returned result carries that code back to FlashActivity.
 */
package com.norvetor.app.activity;

import android.content.Intent;
import android.view.View;

class FlashTakePictureListener implements View.OnClickListener {

    final FlashActivity activity;

    FlashTakePictureListener(FlashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.photoDialog.dismiss();
        Intent intent = new Intent(activity, TakePictureActivity.class);
        activity.startActivityForResult(intent, FlashActivity.REQUEST_CODE_TAKE_PHOTO);
    }
}
