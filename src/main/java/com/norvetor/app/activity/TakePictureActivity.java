/*
 * Full-screen capture screen that hosts a CameraFragment and returns the picture to its caller.
 * onCreate places the fragment, sizes the top and bottom bars for the display, and wires the
 * capture, camera-switch and torch buttons to listeners that receive this activity. As the
 * fragment's CameraCallback, it answers useFrontFacingCamera from frontCamera. It ends with a
 * result through onImageEdited or onEditCancelled.
 */
package com.norvetor.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norvetor.app.R;
import com.norvetor.app.activity.camera.CameraCallback;
import com.norvetor.app.activity.camera.CameraFragment;
import com.norvetor.app.ui.ScreenLayout;

/**
 * Activity wrapping the Camera Fragment.
 */
public class TakePictureActivity extends Activity implements CameraCallback {
    RelativeLayout topContainer;
    RelativeLayout bottomContainer;
    ImageView turnButton;
    ImageView lightButton;
    ImageView captureButton;
    ViewGroup cameraLoadContainer;

    CameraFragment cameraFragment;

    /**
     * Both flags are reset to false in onCreate, so the back camera with the torch off is the
     * default.
     */
    boolean frontCamera;
    boolean torchOn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_picture);
        topContainer = (RelativeLayout) findViewById(R.id.container_top);
        bottomContainer = (RelativeLayout) findViewById(R.id.container_bottom);
        cameraLoadContainer = (ViewGroup) findViewById(R.id.container_camera_load);

        frontCamera = false;
        torchOn = false;

        cameraFragment = new CameraFragment();
        // replace puts the fragment into R.id.container and removes any fragment already there.
        getFragmentManager().beginTransaction().replace(R.id.container, cameraFragment).commit();

        ScreenLayout.fitContainers(getWindowManager().getDefaultDisplay(), topContainer, bottomContainer);

        captureButton = (ImageView) findViewById(R.id.button_capture);
        captureButton.setOnClickListener(new TakePictureShootListener(this));

        turnButton = (ImageView) findViewById(R.id.btn_turn);
        turnButton.setOnClickListener(new TakePictureSwitchListener(this));

        lightButton = (ImageView) findViewById(R.id.btn_light);
        lightButton.setOnClickListener(new TakePictureFlashListener(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume hides the loading overlay and shows the capture button again.
        cameraLoadContainer.setVisibility(View.GONE);
        captureButton.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean useFrontFacingCamera() {
        return frontCamera;
    }

    @Override
    public void onImageEdited(Uri fileUri) {
        Intent picIntent = new Intent();
        // The caller reads the picture Uri from the taken_picture extra of a RESULT_OK result.
        picIntent.putExtra("taken_picture", fileUri);
        setResult(RESULT_OK, picIntent);
        finish();
    }

    @Override
    public void onEditCancelled() {
        // The empty intent marks a cancellation, so the caller gets RESULT_CANCELED with no
        // picture extra.
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }
}
