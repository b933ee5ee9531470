/*
 * Picasso target that puts a downloaded bitmap into one row's ImageView, building the drawable
 * with the adapter context's resources; failed loads and placeholders leave the view unchanged.
 */
package com.norvetor.app.activity.totem;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

class TotemImageTarget implements Target {

    final TotemListAdapter adapter;
    final ImageView imageView;

    TotemImageTarget(TotemListAdapter adapter, ImageView imageView) {
        this.adapter = adapter;
        this.imageView = imageView;
    }

    /**
     * The view is invalidated so it redraws with the new drawable.
     */
    @Override
    public void onBitmapLoaded(Bitmap loadedBitmap, Picasso.LoadedFrom from) {
        imageView.setImageDrawable(new BitmapDrawable(adapter.context.getResources(), loadedBitmap));
        imageView.invalidate();
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {

    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {

    }
}
