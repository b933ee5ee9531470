package com.norvetor.app.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Picasso target that puts the loaded image into EnterTribuActivity.backgroundPic.
 */
class EnterTribuPictureCallback implements com.squareup.picasso.ah {

    final EnterTribuActivity activity;

    EnterTribuPictureCallback(EnterTribuActivity activity) {
        this.activity = activity;
    }

    @Override
    public void b(Drawable drawable) {}

    @Override
    public void a(Drawable drawable) {}

    @SuppressWarnings("deprecation")
    @Override
    public void a(Bitmap bitmap, com.squareup.picasso.v from) {
        // backgroundPic may be null when the bitmap arrives, so the check is needed.
        if (activity.backgroundPic != null) {
            activity.backgroundPic.setImageDrawable(new BitmapDrawable(
                    activity.getResources(), bitmap));
            activity.backgroundPic.invalidate();
        }
    }
}
