// Stand-in for the cwac camera library's CameraFragment, for tests and local runs: shows a plain
// view instead of a preview, keeps the flash mode it is given (starts "off"), and takePicture()
// "captures" a 600x900 solid-colour JPEG whose bytes are handed to the host's
// saveImage(transaction, jpeg) on the main thread.
package com.commonsware.cwac.camera;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.ByteArrayOutputStream;

public class CameraFragment extends Fragment {

    private static final int PICTURE_WIDTH = 600;
    private static final int PICTURE_HEIGHT = 900;

    private SimpleCameraHost host;
    private String flashMode = "off";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View preview = new View(getActivity());
        preview.setBackgroundColor(Color.BLACK);
        return preview;
    }

    /** The current flash mode, e.g. "off" or "torch". */
    public String getFlashMode() {
        return flashMode;
    }

    public void setFlashMode(String flashMode) {
        this.flashMode = flashMode;
    }

    /** Sets the camera host that receives the pictures. */
    public void setHost(SimpleCameraHost host) {
        this.host = host;
    }

    public void takePicture() {
        final SimpleCameraHost target = host;
        if (target == null) {
            throw new IllegalStateException("no camera host set");
        }
        // The library's CameraFragment captures from the device camera; this stub always delivers
        // the same solid-colour JPEG.
        Bitmap picture = Bitmap.createBitmap(PICTURE_WIDTH, PICTURE_HEIGHT,
                Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(70, 130, 180));
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        picture.recycle();
        final byte[] bytes = jpeg.toByteArray();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.saveImage(new PictureTransaction(), bytes);
            }
        });
    }
}
