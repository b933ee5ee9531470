/*
 * Picasso target that shows a downloaded bitmap in the flash-end activity's totemPic view,
 * wrapping it in a drawable built with that activity's resources.
 */
package com.norvetor.app.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

class FlashEndImageTarget implements Target {

    final FlashEndActivity activity;

    FlashEndImageTarget(FlashEndActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBitmapLoaded(Bitmap loadedBitmap, Picasso.LoadedFrom from) {
        // totemPic may be null when the load finishes, and in that case the bitmap is dropped.
        if (activity.totemPic != null) {
            activity.totemPic.setImageDrawable(new BitmapDrawable(activity.getResources(),
                loadedBitmap));
            activity.totemPic.invalidate();
        }
    }

    /**
     * Failed loads and placeholders are ignored, so the view keeps whatever it already showed.
     */
    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
    }
}
