/*
 * Camera host that turns a captured JPEG into a square image 800 pixels wide and writes it to
 * preview.jpg in the external cache directory. It then opens the photo editor on that file with
 * request code 44. cropToSquare must run before scaleToWidth, since each replaces the shared
 * bitmap field and the second works on the first's output. If the data is empty or writing fails,
 * the fragment's callback is told the edit was cancelled instead.
 */
package com.norvetor.app.activity.camera;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.aviary.android.feather.sdk.FeatherActivity;
import com.commonsware.cwac.camera.PictureTransaction;
import com.commonsware.cwac.camera.SimpleCameraHost;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

class PhotoCaptureHandler extends SimpleCameraHost {

    final CameraFragment fragment;
    Bitmap bitmap;

    public PhotoCaptureHandler(CameraFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }

    private void cropToSquare() {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // Portrait images lose 20% of the extra height from the top and the rest from the bottom.
        // For example, 1000x1500 gives extra 500, top 100, bottom 400, so the result is
        // 1000x1000. Landscape images lose the extra width evenly from both sides.
        int extraHeight = height - width;
        int bottom = 0;
        int top = 0;
        int left = 0;
        if (extraHeight > 0) {
            top = (int) (extraHeight * 0.2);
            bottom = extraHeight - top;
        } else {
            // A square image also takes this branch with left 0, so it is kept whole.
            left = -extraHeight / 2;
        }

        // croppedHeight equals the width for portrait input and the height otherwise, so it serves
        // as both sides of the square.
        int croppedHeight = height - top - bottom;

        bitmap = Bitmap.createBitmap(bitmap, left, top, croppedHeight, croppedHeight);
    }

    private void scaleToWidth() {
        int originalWidth = bitmap.getWidth();
        int originalHeight = bitmap.getHeight();
        int newWidth = 800;
        // The height keeps the aspect ratio using integer division; after cropping the image is
        // square, so 1000x1000 becomes 800x800, and images narrower than 800 are scaled up.
        int newHeight = (newWidth * originalHeight) / originalWidth;

        bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);
    }

    @Override
    public void saveImage(PictureTransaction transaction, byte[] rawData) {
        File rosterFile = null;

        if (rawData.length != 0) {

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPurgeable = true;
            options.inInputShareable = true;
            options.inMutable = false;
            bitmap = BitmapFactory.decodeByteArray(rawData, 0, rawData.length, options);

            cropToSquare();
            scaleToWidth();


            try {
                // Every capture uses the same file name, so each one overwrites the previous
                // preview.
                rosterFile = new File(fragment.getActivity().getExternalCacheDir() +
                        "/preview" + ".jpg");

                OutputStream jpegoutputStream = new FileOutputStream(rosterFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, jpegoutputStream);
                jpegoutputStream.close();

                // The bitmap is recycled once the JPEG is written, so the field must not be drawn
                // afterwards.
                bitmap.recycle();

            } catch (IOException e) {
                rosterFile = null;
            }
        }

        if (rosterFile != null) {
            Intent intent = new Intent(fragment.getActivity(), FeatherActivity.class);
            intent.setData(Uri.parse(rosterFile.toURI().toString()));
            intent.putExtra("extra-api-key-secret", "YOUR_API_KEY_SECRET");
            // The result returns to CameraFragment.onActivityResult, which passes the edited URI
            // or a cancel on to the callback.
            fragment.startActivityForResult(intent, 44);
        } else {
            fragment.callback.onEditCancelled();
        }
    }

    @Override
    public boolean useSingleShotMode() {
        return true;
    }

    @Override
    public boolean useFullBleedPreview() {
        return true;
    }
}
