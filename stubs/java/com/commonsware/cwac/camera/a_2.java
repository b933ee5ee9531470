// Stand-in for the cwac camera library's obfuscated camera fragment (a_2), for tests and local
// runs: shows a plain view (an l) instead of a preview, keeps the flash mode it is given (starts
// "off"), and takePicture() "captures" a 600x900 solid-colour JPEG whose bytes are handed to the
// host's a(view, jpeg) on the main thread.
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

public class a_2 extends Fragment {

    private static final int PICTURE_WIDTH = 600;
    private static final int PICTURE_HEIGHT = 900;

    private n host;
    private String flashMode = "off";
    private l cameraView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        cameraView = new l(getActivity());
        cameraView.setBackgroundColor(Color.BLACK);
        return cameraView;
    }

    /** The current flash mode, e.g. "off" or "torch". */
    public String e() {
        return flashMode;
    }

    /** Sets the flash mode. */
    public void a(String flashMode) {
        this.flashMode = flashMode;
    }

    /** Sets the camera host that receives the pictures. */
    public void a(n host) {
        this.host = host;
    }

    public void takePicture() {
        final n target = host;
        if (target == null) {
            throw new IllegalStateException("no camera host set");
        }
        Bitmap picture = Bitmap.createBitmap(PICTURE_WIDTH, PICTURE_HEIGHT,
                Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(70, 130, 180));
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        picture.recycle();
        final byte[] bytes = jpeg.toByteArray();
        final l view = cameraView;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.a(view, bytes);
            }
        });
    }
}
