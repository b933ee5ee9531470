/*
 * Camera fragment that works only when its activity implements CameraCallback. In that case it
 * builds a host on PhotoCaptureHandler with a full-bleed preview and the activity's front or back
 * camera choice. It routes the photo editor's result back to that callback.
 */
package com.norvetor.app.activity.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.commonsware.cwac.camera.SimpleCameraHost;

public class CameraFragment extends com.commonsware.cwac.camera.CameraFragment {
    CameraCallback callback;

    public void toggleTorch() {
        // Switches between torch and off; any other mode, such as auto, turns the torch on.
        if (getFlashMode().equals("torch")) {
            setFlashMode("off");
        } else {
            setFlashMode("torch");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 44 is the request code PhotoCaptureHandler uses when it starts the editor; other codes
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
        if (getActivity() instanceof CameraCallback) {
            callback = (CameraCallback) getActivity();
            SimpleCameraHost.Builder builder =
                    new SimpleCameraHost.Builder(new PhotoCaptureHandler(this, getActivity()));

            // The camera to use comes from the activity at creation time.
            builder.useFrontFacingCamera(callback.useFrontFacingCamera());
            builder.useFullBleedPreview(true);

            setHost(builder.build());
        }
    }

}
