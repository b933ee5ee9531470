package com.norvetor.app.activity.totem;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.squareup.picasso.ah;
import com.squareup.picasso.v;

/**
 * Picasso target that writes the loaded bitmap into one list row's ImageView; errors and
 * placeholders leave the view unchanged.
 */
class TotemImageTarget implements ah {

    final TotemListAdapter adapter;
    final ImageView imageView;

    TotemImageTarget(TotemListAdapter adapter, ImageView imageView) {
        this.adapter = adapter;
        this.imageView = imageView;
    }

    @Override
    public void a(Bitmap loadedBitmap, v from) {
        // The drawable is built with the adapter context's resources so density scaling matches
        // that context.
        imageView.setImageDrawable(new BitmapDrawable(adapter.context.getResources(), loadedBitmap));
        imageView.invalidate();
    }

    @Override
    public void a(Drawable errorDrawable) {

    }

    @Override
    public void b(Drawable placeHolderDrawable) {

    }
}
