/*
 * Contract a camera host activity implements to receive edited images, cancellations and its
 * camera choice.
 */
package com.norvetor.app.activity.camera;

import android.net.Uri;

public interface CameraCallback {
    void onImageEdited(Uri imageUri);

    void onEditCancelled();

    boolean useFrontFacingCamera();
}
