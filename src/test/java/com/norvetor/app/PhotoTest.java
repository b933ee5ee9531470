/*
 * Drives FlashActivity's photo flow under Robolectric. A dialog on the main photo view offers
 * camera or gallery, and each choice starts activities for result. The tests play each started
 * screen by building it from the recorded intent and feeding its result code and intent back to
 * the requester. The camera path runs through TakePictureActivity into the editor, and the gallery
 * path runs through the crop screen into the editor; both end with the preview shown. A third test
 * calls the capture handler directly and reads back "preview.jpg" in the external cache directory,
 * which every capture overwrites, to check the 800x800 square output.
 */
package com.norvetor.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.aviary.android.feather.sdk.FeatherActivity;
import com.commonsware.cwac.camera.SimpleCameraHost;
import com.norvetor.app.activity.FlashActivity;
import com.norvetor.app.activity.TakePictureActivity;
import com.norvetor.app.activity.camera.CameraFragment;
import com.soundcloud.android.crop.Crop;
import com.soundcloud.android.crop.CropImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.file.Files;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PhotoTest extends AppTest {

    /**
     * Clicks the main photo view, then the given view id inside the most recent dialog. It returns
     * the request that the choice started, so the caller can check the target activity and the
     * request code.
     */
    static IntentForResult openPhotoDialogAndChoose(FlashActivity activity, int choice) {
        activity.findViewById(R.id.pic_photo_main).performClick();
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** Runs the editor stand-in on the request and hands its result back to the requester. */
    static void edit(Activity requester, IntentForResult request) {
        // The editor is built with the very intent it was sent, so it sees the data Uri. Whatever
        // result code and intent it set are then delivered to the requester as if it had finished.
        assertEquals(FeatherActivity.class.getName(), request.intent.getComponent().getClassName());
        FeatherActivity editor = Robolectric.buildActivity(FeatherActivity.class, request.intent).setup().get();
        shadowOf(requester).receiveResult(request.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    /**
     * The preview counts as shown only when the view is visible and actually holds a drawable.
     */
    static void assertPreview(FlashActivity activity) {
        ImageView preview = (ImageView) activity.findViewById(R.id.pic_preview_photo);
        assertEquals(View.VISIBLE, preview.getVisibility());
        assertNotNull(preview.getDrawable());
    }

    /**
     * Decodes the whole file and reports it as "WxH", for example "800x800". If the file can't be
     * decoded, decodeFile returns null and the next line throws, which fails the test.
     */
    static String size(File file) {
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        return bitmap.getWidth() + "x" + bitmap.getHeight();
    }

    @Test
    public void takesAPictureIntoThePreview() {
        FlashActivity activity = FlashTest.flash(false);
        IntentForResult camera = openPhotoDialogAndChoose(activity, R.id.takePic);
        assertEquals(TakePictureActivity.class.getName(), camera.intent.getComponent().getClassName());
        assertEquals(FlashActivity.REQUEST_CODE_TAKE_PHOTO, camera.requestCode);
        TakePictureActivity take = Robolectric.buildActivity(TakePictureActivity.class, camera.intent).setup().get();

        CameraFragment fragment = (CameraFragment) take.getFragmentManager().findFragmentById(R.id.container);
        ImageView light = (ImageView) take.findViewById(R.id.btn_light);
        // Each click toggles the flash mode between "torch" and "off" and swaps the icon to match,
        // so two clicks bring it back to off.
        light.performClick();
        assertEquals("torch", fragment.getFlashMode());
        assertEquals(R.drawable.ic_flash_on, shadowOf(light.getDrawable()).getCreatedFromResId());
        light.performClick();
        assertEquals("off", fragment.getFlashMode());
        assertEquals(R.drawable.ic_flash_off, shadowOf(light.getDrawable()).getCreatedFromResId());
        // Turning the camera replaces the fragment in the container. The main looper has to be
        // idled so the replacement is committed before the lookup compares it.
        take.findViewById(R.id.btn_turn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(fragment, take.getFragmentManager().findFragmentById(R.id.container));

        // Capture is processed on the main looper. It writes preview.jpg, then starts the editor
        // for result with that file as its data; the 800x800 size shows the square scaling was
        // applied.
        take.findViewById(R.id.button_capture).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        IntentForResult editor = shadowOf(take).getNextStartedActivityForResult();
        File preview = new File(take.getExternalCacheDir(), "preview.jpg");
        assertEquals(preview.getPath(), editor.intent.getData().getPath());
        assertEquals("800x800", size(preview));
        edit(take, editor);

        // The picture screen's own result goes back under the camera request, and that is what
        // finally fills FlashActivity's preview.
        shadowOf(activity).receiveResult(camera.intent, shadowOf(take).getResultCode(), shadowOf(take).getResultIntent());
        assertPreview(activity);
    }

    @Test
    public void picksCropsAndEditsAGalleryPicture() throws Exception {
        FlashActivity activity = FlashTest.flash(false);
        IntentForResult pick = openPhotoDialogAndChoose(activity, R.id.choosePic);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        // The gallery answers with a file Uri of a 300x400 JPEG, which is not square, so the
        // activity must go on to crop it.
        Uri picked = Uri.fromFile(FlashTest.jpeg("picked.jpg", 300, 400));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));

        IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(Crop.REQUEST_CROP, crop.requestCode);
        assertEquals(picked, crop.intent.getData());
        // Equal aspect extras ask for a square crop. The fallbacks 0 and 1 differ, so if both
        // extras are missing the check fails.
        assertEquals(crop.intent.getIntExtra("aspect_x", 0), crop.intent.getIntExtra("aspect_y", 1));
        // the crop screen writes its square to the output it was given and answers with it
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Files.copy fails if the target already exists, so this also proves the crop output file
        // was not created before the crop result arrived.
        Files.copy(FlashTest.jpeg("square.jpg", 300, 300).toPath(), new File(output.getPath()).toPath());
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));

        // The crop result makes the activity open the editor on the cropped output, and edit
        // verifies the target.
        edit(activity, shadowOf(activity).getNextStartedActivityForResult());
        assertPreview(activity);

        // The modify button reopens the editor on the same cropped Uri, so later edits start from
        // the square picture.
        activity.findViewById(R.id.pic_preview_modify).performClick();
        IntentForResult again = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FeatherActivity.class.getName(), again.intent.getComponent().getClassName());
        assertEquals(output, again.intent.getData());
    }

    @Test
    public void captureIsCroppedToASquareAndScaledTo800() throws Exception {
        TakePictureActivity take = Robolectric.buildActivity(TakePictureActivity.class).setup().get();
        CameraFragment fragment = (CameraFragment) take.getFragmentManager().findFragmentById(R.id.container);
        // The handler class is looked up by name and made accessible, then used through its
        // SimpleCameraHost type. Its saveImage receives the raw JPEG bytes as a camera picture.
        Constructor<?> constructor = Class.forName("com.norvetor.app.activity.camera.PhotoCaptureHandler")
                .getDeclaredConstructor(CameraFragment.class, Context.class);
        constructor.setAccessible(true);
        SimpleCameraHost handler = (SimpleCameraHost) constructor.newInstance(fragment, take);
        File preview = new File(take.getExternalCacheDir(), "preview.jpg");

        // portrait 160x320: of the 160 extra rows, 32 (20%) go from the top and 128 (80%) from the bottom
        int[] pixels = new int[160 * 320];
        // Pixels are stored row by row, 160 per row. Rows 0–31 are red, 32–191 green and 192–319
        // blue, so a crop that keeps rows 32–191 is all green.
        for (int i = 0; i < pixels.length; i++) {
            int row = i / 160;
            pixels[i] = row < 32 ? Color.RED : row < 192 ? Color.GREEN : Color.BLUE;
        }
        Bitmap portrait = Bitmap.createBitmap(pixels, 160, 320, Bitmap.Config.ARGB_8888);
        handler.saveImage(null, jpeg(portrait));
        assertEquals("800x800", size(preview));
        Bitmap square = BitmapFactory.decodeFile(preview.getPath());
        // The output scales 160 source rows to 800 rows, a factor of 5. Output row 8 maps to
        // source row 32+1.6 and row 792 to 32+158.4, both green. The colour thresholds leave room
        // for JPEG blur near the band edges.
        for (int y : new int[]{8, 400, 792}) {
            int pixel = square.getPixel(400, y);
            assertTrue("row " + y, Color.green(pixel) > 200 && Color.red(pixel) < 60 && Color.blue(pixel) < 60);
        }

        // wider than tall: the extra width goes from both sides
        handler.saveImage(null, jpeg(Bitmap.createBitmap(320, 160, Bitmap.Config.ARGB_8888)));
        assertEquals("800x800", size(preview));
    }

    /**
     * Encodes at quality 95 into memory, giving the byte array that saveImage expects from a
     * camera.
     */
    static byte[] jpeg(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }
}
