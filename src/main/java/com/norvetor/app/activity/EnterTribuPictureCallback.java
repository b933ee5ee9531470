/*
 * Picasso target for the tribe screen's background: a loaded bitmap is wrapped in a BitmapDrawable
 * and shown in backgroundPic. Placeholder and failure callbacks do nothing, so the view keeps
 * whatever image it had.
 */
package com.norvetor.app.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

class EnterTribuPictureCallback implements com.squareup.picasso.Target {

    final EnterTribuActivity activity;

    EnterTribuPictureCallback(EnterTribuActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPrepareLoad(Drawable drawable) {}

    @Override
    public void onBitmapFailed(Drawable drawable) {}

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
}
