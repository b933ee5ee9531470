/*
 * Picasso target for the flash screen's totem picture: a loaded bitmap is wrapped in a
 * BitmapDrawable and shown in totemPic. Placeholder and failure callbacks do nothing, so the view
 * keeps whatever image it had.
 */
package com.norvetor.app.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

class FlashSecondaryImageCallback implements com.squareup.picasso.Target {

    final FlashActivity activity;

    FlashSecondaryImageCallback(FlashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPrepareLoad(Drawable drawable) {}

    @SuppressWarnings("deprecation")
    @Override
    public void onBitmapLoaded(Bitmap bitmap, com.squareup.picasso.Picasso.LoadedFrom from) {
        // When there is no totemPic view, the loaded bitmap is simply dropped.
        if (activity.totemPic != null) {
            activity.totemPic.setImageDrawable(new BitmapDrawable(
                    activity.getResources(), bitmap));
            activity.totemPic.invalidate();
        }
    }

    @Override
    public void onBitmapFailed(Drawable drawable) {}

}
