/*
 * Picasso target for the flash screen's background: a loaded bitmap is wrapped in a BitmapDrawable
 * and shown in backgroundPic. Placeholder and failure callbacks do nothing, so the view keeps
 * whatever image it had.
 */
package com.norvetor.app.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

class FlashPrimaryImageCallback implements com.squareup.picasso.Target {

    final FlashActivity activity;

    FlashPrimaryImageCallback(FlashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPrepareLoad(Drawable drawable) {}

    @SuppressWarnings("deprecation")
    @Override
    public void onBitmapLoaded(Bitmap bitmap, com.squareup.picasso.Picasso.LoadedFrom from) {
        // When there is no backgroundPic view, the loaded bitmap is simply dropped.
        if (activity.backgroundPic != null) {
            activity.backgroundPic.setImageDrawable(new BitmapDrawable(
                    activity.getResources(), bitmap));
            activity.backgroundPic.invalidate();
        }

    }

    @Override
    public void onBitmapFailed(Drawable drawable) {}
}
