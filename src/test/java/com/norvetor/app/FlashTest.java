/*
 * Exercises the flash-posting flow under Robolectric. Helpers build a FlashActivity for the
 * garden200 totem with the GPS provider on, push a location fix through the shadow
 * LocationManager, write JPEG files into the cache directory and point uploads at a store folder
 * through a system property. Each test drives the screen's views, or calls SendFlashJob and
 * CloudinaryUploader directly, then checks what the server recorded, which notifications and
 * toasts appeared and which entries reached a.a.c.events. The job works off the main thread, so
 * tests poll with waitFor or a timed loop and idle the main looper before checking toasts.
 */
package com.norvetor.app;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.facebook.Session;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.norvetor.app.activity.FeedActivity;
import com.norvetor.app.activity.FlashActivity;
import com.norvetor.app.activity.FlashEndActivity;
import com.norvetor.app.activity.ScanActivity;
import com.norvetor.app.event.SendFlashJob;
import com.norvetor.app.helper.CloudinaryUploader;
import com.norvetor.app.helper.TotemHelper;
import com.norvetor.app.model.Flash;

import org.apache.http.client.HttpResponseException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

import de.greenrobot.event.EventBus;
import standin.ServerData;
import standin.StandInServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class FlashTest extends AppTest {

    /** garden200 as the server's /totem/garden200 gives it. */
    static TotemHelper.Totem garden() {
        // Parses the JSON through TotemHelper.loadTotem as application/json, so every screen built
        // from it carries memberInitialized false and this question text, which a later flash
        // expects to match.
        return new TotemHelper(app()).loadTotem("{\"uid\":\"garden200\",\"totemName\":\"Garden\",\"initialized\":\"true\","
                + "\"img\":\"https://www.service.example/img/totem-garden.png\",\"question\":\"What should we plant next spring?\","
                + "\"totemBackground\":\"https://www.service.example/img/bg-garden.png\",\"memberInitialized\":\"false\"}",
                "application/json");
    }

    /** FlashActivity binding a real LocationService, as the host would, with a provider on. */
    static FlashActivity flash(boolean logged) {
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // The provider must be on before setup() runs the activity's creation; fix() only
        // simulates positions on it afterwards.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        provideLocationService();
        // The logged extra picks the flow: tests pass false and type a name and email, or pass
        // true after logIn and type only the answer.
        Intent flash = new Intent(app(), FlashActivity.class).putExtra("totem", garden()).putExtra("logged", logged);
        return Robolectric.buildActivity(FlashActivity.class, flash).setup().get();
    }

    /**
     * Sends one GPS position through the shadow manager, stamped with the current time, then idles
     * the main looper so anything posted there runs before the test goes on.
     */
    static void fix() {
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        // This latitude is what postsAFlashWithItsPhoto expects as the sent flash's lat.
        location.setLatitude(48.8566);
        location.setLongitude(2.3522);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Writes a blank ARGB bitmap of the given size as a quality-90 JPEG in the cache directory;
     * reusing a name overwrites the earlier file.
     */
    static File jpeg(String name, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        File file = new File(app().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        // The stream is closed before returning so the bytes are on disk before any reader opens
        // the file.
        out.close();
        return file;
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Where the Cloudinary stand-in stores uploads. */
    static File store() {
        File store = new File(app().getCacheDir(), "cloudinary");
        // The property is set on each call and the directory is not created here, so a test must
        // call this before anything uploads, and an absent directory later shows that nothing was
        // stored.
        System.setProperty("cloudinary.store", store.getPath());
        return store;
    }

    static NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    static boolean event(String name) {
        // True as soon as any entry's name matches exactly; an empty list gives false.
        for (a.a.c.Event e : a.a.c.events) if (e.name.equals(name)) return true;
        return false;
    }

    @Test
    public void postsAFlashWithItsPhoto() throws Exception {
        // Called first so the upload later in this test writes under the returned directory.
        File store = store();
        FlashActivity activity = flash(false);

        activity.findViewById(R.id.button_post).performClick();
        // A post before any fix only shows this toast and starts nothing; fix() then supplies the
        // position the real post needs.
        assertEquals(activity.getString(R.string.still_no_loc_click), ShadowToast.getTextOfLatestToast());
        fix();

        // a photo comes back from the camera screen
        Intent camera = PhotoTest.openPhotoDialogAndChoose(activity, R.id.takePic).intent;
        // The Uri of an 800 by 800 JPEG comes back under taken_picture with RESULT_OK.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("taken_picture", Uri.fromFile(jpeg("photo.jpg", 800, 800))));

        type(activity, R.id.edit_answer, "Beans and peas");
        type(activity, R.id.edit_name, "Dan");
        type(activity, R.id.edit_email, "dan@mail.example");
        activity.findViewById(R.id.button_post).performClick();

        // A valid post starts FlashEndActivity at once while SendFlashJob carries on with the
        // sending.
        Intent end = shadowOf(activity).getNextStartedActivity();
        assertEquals(FlashEndActivity.class.getName(), end.getComponent().getClassName());

        // the job notifies before the activity's event handlers run on the main looper
        long until = System.currentTimeMillis() + 15000;
        // Polls every 20 ms for at most 15 seconds for notification 901; 902 is then asserted
        // without waiting.
        while (shadowOf(notifications()).getNotification(901) == null && System.currentTimeMillis() < until) {
            Thread.sleep(20);
        }
        assertNotNull(shadowOf(notifications()).getNotification(901));
        assertNotNull(shadowOf(notifications()).getNotification(902));

        // The newest recorded flash is the one just sent; joining uid and message lets one
        // assertion check both.
        ServerData.Flash sent = server.flashes.get(server.flashes.size() - 1);
        assertEquals("garden200 Beans and peas", sent.totemUid + " " + sent.message);
        assertEquals("dan@mail.example", sent.authorEmail);
        assertEquals("48.8566", sent.lat);
        // Exactly one version update, tied to the sent flash id, typed image/jpg and made over a
        // secure request.
        assertEquals(1, server.versionUpdates.size());
        assertEquals(sent.id, server.versionUpdates.get(0).flashId);
        assertEquals("image/jpg", server.versionUpdates.get(0).contentType);
        assertTrue(server.lastRequest("/update_version").secure);
        // The upload is stored under the server-chosen pictureId with a .jpg suffix.
        assertTrue(new File(store, sent.pictureId + ".jpg").isFile());

        // Idling runs the bus handlers that show the toasts; the confirmation toast shows with
        // logged false, while screenViewsAndEventsReachAnalytics checks it stays away with logged
        // true.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.event_all_flash_sent)));
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.event_flash_needs_confirmation)));

        FlashEndActivity endActivity = Robolectric.buildActivity(FlashEndActivity.class, end).setup().get();
        // FlashEndActivity moves to FeedActivity only after a delay, so three seconds of looper
        // time pass before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(FeedActivity.class.getName(),
                shadowOf(endActivity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fieldsAreCheckedInOrder() {
        // Fields are checked answer, then name, then email, and one click flags only the first
        // failing field: with the answer empty the invalid name still has no error.
        FlashActivity activity = flash(false);
        fix();
        EditText answer = (EditText) activity.findViewById(R.id.edit_answer);
        EditText name = (EditText) activity.findViewById(R.id.edit_name);
        EditText email = (EditText) activity.findViewById(R.id.edit_email);
        View post = activity.findViewById(R.id.button_post);

        // The apostrophe makes the name invalid and the missing domain makes the email invalid.
        name.setText("O'Neil");
        email.setText("dan@");
        post.performClick();
        assertEquals(activity.getString(R.string.errorEmpty), answer.getError());
        assertNull(name.getError());
        answer.setText("Peas");
        post.performClick();
        assertEquals(activity.getString(R.string.errorNameInvalid), name.getError());
        assertNull(email.getError());
        // A name of only blanks counts as empty, not invalid.
        name.setText(" ");
        post.performClick();
        assertEquals(activity.getString(R.string.errorNameEmpty), name.getError());
        name.setText("Dan");
        post.performClick();
        assertEquals(activity.getString(R.string.errorEmailInvalid), email.getError());
        email.setText("");
        post.performClick();
        assertEquals(activity.getString(R.string.errorEmailEmpty), email.getError());
        // The failing field takes focus, and no activity starts while any field fails.
        assertTrue(email.isFocused());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void facebookSwitchOpensAPublishSessionAndSavesTheId() throws Exception {
        logIn("alice@mail.example", "Alice");
        // Sets the user the Facebook Session will report for this test.
        Session.setStandInUser("100000000000009", "Alice", "Smith", "alice@mail.example");
        FlashActivity activity = flash(true);
        // container_fb shows only on the logged flow.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.container_fb).getVisibility());

        activity.findViewById(R.id.switch_fb).performClick();
        SharedPreferences prefs = app().getSharedPreferences("pref_file_infos_login", Context.MODE_PRIVATE);
        // The publish session answers asynchronously, so the test waits for the id key in
        // pref_file_infos_login before reading it.
        waitFor(() -> prefs.contains("id"));
        assertEquals("100000000000009", prefs.getString("id", ""));
        // The stored picture is the Graph API large picture URL built from that id.
        assertEquals("https://graph.facebook.com/100000000000009/picture?type=large", prefs.getString("picture", ""));
        assertTrue(Session.getActiveSession().getPermissions().contains("publish_actions"));

        // The switch's state goes out with the flash.
        fix();
        type(activity, R.id.edit_answer, "Shared");
        activity.findViewById(R.id.button_post).performClick();
        // Only the answer is typed since the logged flow needs no name or email; postFb on the
        // sent flash carries the switch state.
        waitFor(() -> !server.flashes.isEmpty() && server.flashes.get(server.flashes.size() - 1).message.equals("Shared"));
        assertTrue(server.flashes.get(server.flashes.size() - 1).postFb);
    }

    @Test
    public void screenViewsAndEventsReachAnalytics() throws Exception {
        logIn("alice@mail.example", "Alice");
        FlashActivity activity = flash(true);
        fix();
        type(activity, R.id.edit_answer, "Radishes");
        activity.findViewById(R.id.button_post).performClick();

        // These two events together with the all-sent toast show that the job has finished its
        // whole run.
        waitFor(() -> event("flash success") && event("send flash background")
                && ShadowToast.showedToast(activity.getString(R.string.event_all_flash_sent)));
        // Exactly two screen views, form then feedback, in that order.
        assertEquals(Arrays.asList("flash form", "flash feedback"), GoogleAnalytics.screenViews);
        for (a.a.c.Event e : a.a.c.events) {
            if (e.name.equals("flash success")) {
                // The success label starts with a created flash App-V prefix, holds a ParseID-
                // part, and the payload carries the answer text.
                assertTrue(e.label.startsWith("created flash App-V") && e.label.contains(" ParseID-"));
                assertTrue(e.payload.contains("Radishes"));
            }
        }
        ServerData.Flash sent = server.flashes.get(server.flashes.size() - 1);
        assertEquals("alice@mail.example", sent.authorEmail);
        assertTrue(sent.logged);
        assertFalse(ShadowToast.showedToast(activity.getString(R.string.event_flash_needs_confirmation)));
    }

    @Test
    public void submitReplyWithoutUploadKeysFailsBeforeUploading() throws Exception {
        File store = store();
        final File photo = jpeg("late.jpg", 80, 80);
        // Built with a null picture, so the submit request goes out without need_picture_id, yet a
        // picture is set by the time the upload step runs.
        Flash flash = new Flash("garden200", "Garden", "Peas", "Dan", "dan@mail.example", null,
                "48.8", "2.3", "What should we plant next spring?", false, false, null, null) {
            @Override
            public String toString() {
                // the photo shows up only once submit/ has answered, so that answer holds no upload keys
                picture = photo.getPath();
                return super.toString();
            }
        };
        try {
            // onRun is called directly, outside any job queue, and must throw; any Throwable
            // counts as the expected failure.
            new SendFlashJob(flash).onRun();
            fail("the job went on without upload keys");
        } catch (Throwable expected) {
            // the job fails and will be retried
        }
        // Nothing went up: the store directory was never made, notification 901 never appeared,
        // and the parse error event gets recorded.
        assertFalse(server.lastRequest("/submit").params.containsKey("need_picture_id"));
        assertFalse(store.exists());
        assertNull(shadowOf(notifications()).getNotification(901));
        waitFor(() -> event("Error in parsing server info for cloudinary upload"));
    }

    @Test
    public void submitFailureWithoutABodyFailsTheJobAndItsNextRunSends() throws Throwable {
        logIn("alice@mail.example", "Alice");
        SendFlashJob job = new SendFlashJob(new Flash("garden200", "Garden", "Carrots", "Alice", "alice@mail.example",
                null, "48.8", "2.3", "What should we plant next spring?", true, false, null, null));
        // With the server stopped the request gets no reply body; runFailure must hand back a
        // non-null failure.
        StandInServer.stop();
        assertNotNull(runFailure(job));
        // After a restart the same job instance runs again and sends, so a failed run leaves the
        // job reusable.
        StandInServer.start();
        job.onRun();
        assertEquals("Carrots", server.flashes.get(server.flashes.size() - 1).message);
    }

    @Test
    public void destroyedScreensLeaveTheBus() {
        logIn("alice@mail.example", "Alice");
        provideLocationService();
        Intent intent = new Intent(app(), FlashActivity.class).putExtra("totem", garden());
        // Built without the logged extra.
        ActivityController<FlashActivity> flash = Robolectric.buildActivity(FlashActivity.class, intent).setup();
        ActivityController<ScanActivity> scan = Robolectric.buildActivity(ScanActivity.class).setup();
        // Each screen goes through pause, stop and destroy; one still registered on the default
        // EventBus would keep receiving events after destruction.
        flash.pause().stop().destroy();
        scan.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(flash.get()));
        assertFalse(EventBus.getDefault().isRegistered(scan.get()));
    }

    @Test
    public void failedVersionReportFailsTheUpload() throws Exception {
        File store = store();
        // A submit-style reply passed straight to uploadImage; its new_picture_id names the stored
        // file flash_x.jpg.
        JSONObject reply = new JSONObject().put("new_picture_id", "flash_x").put("cloudinary_signature", "unknown")
                .put("cloudinary_api_key", "standin-api-key").put("timestamp", "1420070400");
        Throwable thrown = null;
        try {
            CloudinaryUploader.uploadImage(jpeg("up.jpg", 80, 80).getPath(), reply);
        } catch (Throwable t) {
            thrown = t;
        }
        // The upload lands but the version update answers 404, which uploadImage rethrows as
        // HttpResponseException; if nothing threw, getStatusCode on a null thrown fails with
        // NullPointerException.
        assertEquals(404, ((HttpResponseException) thrown).getStatusCode());
        assertTrue(new File(store, "flash_x.jpg").isFile());
        assertEquals(404, server.lastRequest("/update_version").status);
        // A 404 leaves no recorded version update.
        assertTrue(server.versionUpdates.isEmpty());
        waitFor(() -> event("Error updating server version after cloudinary upload"));
    }
}
