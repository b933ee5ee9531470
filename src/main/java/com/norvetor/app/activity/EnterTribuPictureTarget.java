/*
 * Picasso target that shows a downloaded picture in EnterTribuActivity's totemPic view, wrapping
 * the bitmap in a BitmapDrawable built with the activity's resources; failed and pending loads
 * change nothing.
 */
package com.norvetor.app.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

class EnterTribuPictureTarget implements com.squareup.picasso.Target {
    final EnterTribuActivity activity;

    EnterTribuPictureTarget(EnterTribuActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, com.squareup.picasso.Picasso.LoadedFrom from) {
        // A null view is skipped so it is never dereferenced.
        if (activity.totemPic != null) {
            activity.totemPic.setImageDrawable(new BitmapDrawable(activity.getResources(), bitmap));
            activity.totemPic.invalidate();
        }
    }

    @Override
    public void onBitmapFailed(Drawable drawable) {
        // Nothing
    }

    @Override
    public void onPrepareLoad(Drawable drawable) {
        // Nothing
    }
}
