package com.norvetor.app.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Picasso target that shows the loaded user picture and then sets userPictureLoaded.
 */
class ScanPictureLoadCallback implements com.squareup.picasso.Target {

    final ScanActivity activity;

    ScanPictureLoadCallback(ScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPrepareLoad(Drawable drawable) {}

    @Override
    public void onBitmapFailed(Drawable drawable) {
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, com.squareup.picasso.Picasso.LoadedFrom from) {
        activity.userPicView.setImageDrawable(new BitmapDrawable(activity.getResources(), bitmap));
        activity.userPicView.invalidate();
        // userPictureLoaded is set only once a bitmap has actually been shown; failure and
        // placeholder callbacks leave it untouched.
        activity.userPictureLoaded = true;
    }
}
