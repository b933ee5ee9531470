package com.norvetor.app.activity.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.commonsware.cwac.camera.o;

/**
 * Camera fragment that sends the captured photo to the editor and reports the result to its
 * CameraCallback activity.
 */
public class CameraFragment extends com.commonsware.cwac.camera.a_2 {
    CameraCallback callback;

    public void toggleTorch() {
        // Flips the flash mode between torch and off.
        if (e().equals("torch")) {
            a("off");
        } else {
            a("torch");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 44 is the request code PhotoCaptureHandler uses when starting the editor; other results
        // are ignored.
        if (requestCode == 44) {
            if (resultCode == Activity.RESULT_OK) {
                callback.onImageEdited(data.getData());
            } else {
                callback.onEditCancelled();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the activity does not implement CameraCallback, no callback or host is set up and the
        // camera is not configured.
        if (getActivity() instanceof CameraCallback) {
            callback = (CameraCallback) getActivity();
            o builder = new o(new PhotoCaptureHandler(this, getActivity()));

            // Snapshot permission comes from the activity at creation time.
            builder.a(callback.isSnapshotAllowed());
            builder.b(true);

            a(builder.a());
        }
    }

}
