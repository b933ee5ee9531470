/*
 * Collects one flash for a totem: an answer to the totem's question, an optional photo, and the
 * sender's name and email unless the user is logged in, plus the device location, and then queues
 * it for sending in the background. The photo arrives through onActivityResult, either straight
 * from the camera or through a square crop followed by an image editor; it ends up in imageUri,
 * which showPreview displays. onCreate binds views and reads the totem, and onResume rebuilds the
 * UI through updateUi. onStart and onStop bind and unbind the location service, and submitFlash
 * validates the form before building a Flash and opening the end screen. EventBus events report
 * when queued flashes are sent or need email confirmation.
 */
package com.norvetor.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aviary.android.feather.sdk.FeatherActivity;
import com.facebook.Request;
import com.facebook.Session;
import com.kyleduo.switchbutton.SwitchButton;
import com.path.android.jobqueue.JobManager;
import com.soundcloud.android.crop.Crop;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.norvetor.app.R;
import com.norvetor.app.NorvetorApplication;
import com.norvetor.app.event.AnalyticsEventJob;
import com.norvetor.app.event.FlashSentEvent;
import com.norvetor.app.event.NeedMailEvent;
import com.norvetor.app.event.SendFlashJob;
import com.norvetor.app.helper.AnalyticsHelper;
import com.norvetor.app.helper.SessionManager;
import com.norvetor.app.helper.TotemHelper;
import com.norvetor.app.model.Flash;
import com.norvetor.app.service.LocationService;
import com.norvetor.app.ui.FadeScrollView;
import com.norvetor.app.ui.FontLoader;
import com.norvetor.app.ui.KeyboardUtils;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import de.greenrobot.event.EventBus;

public class FlashActivity extends Activity {

    Typeface fontBold;
    Typeface fontRegular;

    FadeScrollView scrollView;

    ImageView backButton;
    ImageView backgroundPic;
    ImageView totemPic;

    TextView totemNameText;
    TextView questionText;

    ImageView photoMain;

    LinearLayout fbContainer;
    TextView fbText;
    SwitchButton fbSwitch;

    EditText answerEdit;

    ImageView previewPhoto;
    ImageView previewAnotherPhoto;
    ImageView previewModify;

    Button postButton;

    TotemHelper.Totem totem;

    Target backgroundTarget;
    Target totemTarget;

    Dialog photoDialog;

    /**
     * The current photo: each successful result step replaces it, it is saved across recreation,
     * and it stays null until a photo arrives.
     */
    Uri imageUri;

    SessionManager userHelper;
    LinearLayout editNameContainer;
    TextView editNameText;
    EditText nameEdit;

    LinearLayout editEmailContainer;
    TextView editEmailText;
    EditText emailEdit;

    /**
     * Starts false and is copied into each Flash as its postFB flag.
     */
    Boolean postToFacebook = false;

    /**
     * True only when the session is logged in and the intent also passed logged=true; it decides
     * which fields are shown and which are validated.
     */
    Boolean loggedIn = false;

    LocationService locationService;
    JobManager jobManager;

    /**
     * Bound in onStart and unbound in onStop; locationService starts null, and the 5-second check
     * treats null as no location.
     */
    private ServiceConnection locationConnection = new FlashServiceConnection(this);

    private void restoreState(Bundle savedInstanceState) {
        // Recreation restores the typed texts and the photo URI under the keys that
        // onSaveInstanceState writes. A fresh start instead schedules a check 5 seconds later that
        // shows a toast and logs an event if no location is available yet; by then onCreate has
        // set totem, which the check reads.
        if (savedInstanceState != null) {
            answerEdit.setText(savedInstanceState.getString("message"));
            emailEdit.setText(savedInstanceState.getString("email"));
            nameEdit.setText(savedInstanceState.getString("name"));
            imageUri = savedInstanceState.getParcelable("imageFilePath");
        } else {
            new Handler().postDelayed(new Runnable() {
                                          @Override
                                          public void run() {
                                              if (locationService == null || locationService.getLocation() == null) {
                                                  Toast.makeText(FlashActivity.this, R.string.still_no_loc, Toast.LENGTH_LONG).show();
                                                  AnalyticsEventJob.logEvent("still no location after 5secs " + totem.name, "trace location");
                                              }
                                          }
                                      }
                    , 5000);
        }
    }

    /**
     * Publish permission that openFacebookSession requires before it calls requestMe.
     */
    static final List PUBLISH_PERMISSIONS = Arrays.asList("publish_actions");

    /**
     * Fetches the Facebook profile of the session's user asynchronously; FlashUserCallback handles
     * the reply.
     */
    void requestMe(Session session) {
        Request request = Request.newMeRequest(session, new FlashUserCallback(this));
        request.executeAsync();
    }

    /**
     * Runs on every resume, so each step here must bear repeating: fonts, image loads, texts and
     * listeners are simply set again.
     */
    private void updateUi() {
        KeyboardUtils.setupContainer(this, R.id.container_full);

        backButton.setBackgroundColor(Color.TRANSPARENT);

        totemNameText.setTypeface(fontRegular);

        questionText.setTypeface(fontBold);
        fbText.setTypeface(fontRegular);
        postButton.setTypeface(fontRegular);

        editNameText.setTypeface(fontBold);
        editEmailText.setTypeface(fontBold);

        // The background is optional and an empty string skips its load; the totem picture always
        // loads.
        if (!totem.background.isEmpty()) {
            Picasso.with(this).load(totem.background).into(backgroundTarget);
        }
        Picasso.with(this).load(totem.picture).into(totemTarget);

        totemNameText.setText(totem.name);

        questionText.setText(totem.question);

        photoMain.setOnClickListener(new FlashCameraClickListener(this));

        previewAnotherPhoto.setOnClickListener(new FlashShootClickListener(this));

        // A logged-in user never types a name, sees the email field only while no email is stored,
        // and is offered the Facebook switch. Guests see both fields and no Facebook option.
        if (loggedIn) {
            editNameContainer.setVisibility(View.GONE);

            if (userHelper.hasPref("email")) {
                editEmailContainer.setVisibility(View.GONE);
            } else {
                editEmailContainer.setVisibility(View.VISIBLE);
            }

            fbContainer.setVisibility(View.VISIBLE);

            fbSwitch.setOnCheckedChangeListener(new FlashCheckedListener(this));
        } else {
            editNameContainer.setVisibility(View.VISIBLE);
            editEmailContainer.setVisibility(View.VISIBLE);

            fbContainer.setVisibility(View.GONE);
        }

        backButton.setOnClickListener(new FlashDismissListener(this));
        postButton.setOnClickListener(new FlashLocationClickListener(this));

        KeyboardUtils.configureField(answerEdit);
        KeyboardUtils.configureField(nameEdit);
        KeyboardUtils.configureField(emailEdit);
    }

    final void showPhotoDialog() {
        // Builds a translucent, title-less dialog pinned to the bottom at full width, with a white
        // background at alpha 230 of 255; a touch outside dismisses it.
        photoDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        photoDialog.setContentView(R.layout.popup_choose_photo);
        photoDialog.setCanceledOnTouchOutside(true);

        TextView openCamera = ((TextView) photoDialog.findViewById(R.id.textOpenCamera));
        openCamera.setTypeface(fontRegular);

        TextView openGallery = ((TextView) photoDialog.findViewById(R.id.textOpenGallery));
        openGallery.setTypeface(fontRegular);

        ColorDrawable colour = new ColorDrawable(Color.WHITE);
        colour.setAlpha(230);
        photoDialog.getWindow().setBackgroundDrawable(colour);

        Window window = photoDialog.getWindow();

        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);

        // Each choice gets its own listener; the resulting photo comes back through
        // onActivityResult.
        photoDialog.findViewById(R.id.takePic).setOnClickListener(new FlashTakePictureListener(this));
        photoDialog.findViewById(R.id.choosePic).setOnClickListener(new ChooseGalleryListener(this));

        photoDialog.show();
    }

    private void showPreview() {
        // The preview and its two action buttons stay hidden until a photo result arrives.
        previewPhoto.setImageURI(imageUri);
        previewPhoto.setVisibility(View.VISIBLE);
        previewAnotherPhoto.setVisibility(View.VISIBLE);
        previewModify.setVisibility(View.VISIBLE);

        previewModify.setOnClickListener(new FlashStartListener(this));

        // run shortly after the ui update so the preview is laid out, then center it
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                int screenHeight = KeyboardUtils.getScreenHeight(FlashActivity.this);
                int baseY = findViewById(R.id.container_full).getBottom();
                // Example: container bottom 2400, screen 1920 and preview 800 give 2400 - (1920 -
                // 800) / 2 = 1840.
                int scrollY = baseY - ((screenHeight - previewPhoto.getHeight()) / 2);
                scrollView.smoothScrollTo(0, scrollY);
            }
        }, 100);

    }

    final void launchEditor() {
        // Opens the image editor on the current imageUri; its result returns under
        // REQUEST_CODE_FEATHER and replaces imageUri.
        Intent newIntent = new Intent(this, FeatherActivity.class);
        newIntent.setData(imageUri);
        newIntent.putExtra("extra-api-key-secret", "YOUR_AVIARY_API_SECRET");
        startActivityForResult(newIntent, REQUEST_CODE_FEATHER);
    }

    /**
     * Gathers the form and validates it field by field. Only if every check passes does it queue a
     * SendFlashJob and open FlashEndActivity; this activity is not finished and stays below it.
     */
    final void submitFlash() {
        final String message = answerEdit.getText().toString();

        String name;
        String email;
        String fbid = null;
        String pictureUrl = null;

        // Logged-in users take name, Facebook id and picture from stored preferences, and the
        // email is the stored one or, if that is empty, the typed one. Guests supply name and
        // email from the fields, and fbid and pictureUrl stay null.
        if (loggedIn) {
            name = userHelper.getPref("username", "");

            String ueMail = userHelper.getPref("email", "");
            email = ueMail.isEmpty() ? emailEdit.getText().toString() : ueMail;

            fbid = userHelper.getPref("id", "");
            pictureUrl = userHelper.getPref("picture", null);
        } else {
            name = nameEdit.getText().toString();
            email = emailEdit.getText().toString();
        }

        // Coordinates travel as decimal strings, e.g. 48.85 becomes "48.85".
        final String lat = Double.valueOf(locationService.getLocation().getLatitude()).toString();
        final String lon = Double.valueOf(locationService.getLocation().getLongitude()).toString();

        // Null when no photo was chosen, so a flash may carry no picture.
        final String pictureFile = imageUri != null ? imageUri.getPath() : null;

        // Only the first failing check sets an error and takes focus, and nothing is sent until a
        // submit passes them all. Name checks apply only to guests; email checks apply to
        // everyone.
        if (message.trim().isEmpty()) {
            answerEdit.setError(getString(R.string.errorEmpty));
            answerEdit.requestFocus();
        }
        //name field validation
        else if (!loggedIn && name.trim().isEmpty()) {
            nameEdit.setError(getString(R.string.errorNameEmpty));
            nameEdit.requestFocus();
        } else if (!loggedIn && !Flash.isValidName(name)) {
            nameEdit.setError(getString(R.string.errorNameInvalid));
            nameEdit.requestFocus();
        }
        //email field validation
        else if (email.trim().isEmpty()) {
            emailEdit.setError(getString(R.string.errorEmailEmpty));
            emailEdit.requestFocus();
        } else if (!Flash.isValidEmail(email)) {
            emailEdit.setError(getString(R.string.errorEmailInvalid));
            emailEdit.requestFocus();
        } else {

            // Saved only for logged-in users who had no stored email.
            if (loggedIn && !userHelper.hasPref("email")) {
                userHelper.saveEmail(email);
            }
            //Everything is fine, proceed

            Flash flash = new Flash(totem.id, totem.name, message, name, email,
                    pictureFile, lat, lon, totem.question,
                    loggedIn,
                    postToFacebook,
                    fbid,
                    pictureUrl);

            // The job manager runs the send in the background; this method does not wait for it.
            jobManager.addJob(new SendFlashJob(flash));

            KeyboardUtils.hideKeyboard(this);

            AnalyticsHelper.sendScreenView("flash feedback", getApplicationContext());
            AnalyticsEventJob.logEvent("flash success", "created flash", "", flash);

            Intent it = new Intent(this, FlashEndActivity.class);
            it.putExtra("totem", totem);
            startActivity(it);
        }
    }

    /**
     * Uses the active Facebook session, or else one restored from cache. An open session with
     * publish permission fetches the user, and an open one without it asks for publish rights.
     * When none is open, a new session is opened with the login UI allowed, and
     * FlashPermissionCallback handles the outcome.
     */
    final void openFacebookSession() {
        Session session = Session.getActiveSession();
        if (session == null) {
            session = Session.openActiveSessionFromCache(getApplicationContext());
        }

        if (session != null && session.isOpened()) {
            // Get the user's data
            if (session.getPermissions().containsAll(PUBLISH_PERMISSIONS)) {
                requestMe(session);
            } else {
                session.requestNewPublishPermissions(new Session.NewPermissionsRequest(this, PUBLISH_PERMISSIONS));
            }
        } else {
            Session.openActiveSession(this, true, new FlashPermissionCallback(this));
        }
    }

    /**
     * These codes and Crop.REQUEST_CROP are all handled in onActivityResult, so they must stay
     * distinct.
     */
    public static final int REQUEST_CODE_TAKE_PHOTO = 33;
    static final int REQUEST_CODE_FEATHER = 44;
    static final int REQUEST_CODE_CROP = 55;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Camera results carry the image URI under "taken_picture" and go straight to the preview.
        if (requestCode == REQUEST_CODE_TAKE_PHOTO) {
            if (resultCode == Activity.RESULT_OK &&
                    data != null && data.getExtras() != null) {
                imageUri = data.getExtras().getParcelable("taken_picture");
                showPreview();

            }
        } else if (requestCode == REQUEST_CODE_FEATHER) {
            // The edited image replaces imageUri and is shown.
            if (resultCode == Activity.RESULT_OK) {
                imageUri = data.getData();
                showPreview();
            }
        } else if (requestCode == REQUEST_CODE_CROP) {
            // This result supplies an image URI that is then cropped square into the cache file
            // "cropped", the same path each time; the crop reports back under Crop.REQUEST_CROP.
            if (resultCode == Activity.RESULT_OK) {
                imageUri = data.getData();

                Uri destination = Uri.fromFile(new File(getCacheDir(), "cropped"));
                new Crop(imageUri).output(destination).asSquare().start(this);
            }
        } else if (requestCode == Crop.REQUEST_CROP) {
            // A finished crop replaces imageUri with the cropped file and sends it through the
            // editor. A step that does not return RESULT_OK leaves imageUri as it stood before
            // that step.
            if (resultCode == Activity.RESULT_OK) {
                imageUri = Crop.getOutput(data);

                launchEditor();
            }
        }

        // Every result is also forwarded to the active Facebook session, which needs it to
        // complete login and permission requests.
        if (Session.getActiveSession() != null) {
            Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the form with the fade transition.
        finish();

        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_flash_medium);

        fontRegular = FontLoader.getTypeface("fonts/LobsterTwo-Regular.ttf", this);
        fontBold = FontLoader.getTypeface("fonts/LobsterTwo-Bold.ttf", this);

        backButton = (ImageView) findViewById(R.id.pic_back);
        backgroundPic = (ImageView) findViewById(R.id.pic_background);
        totemPic = (ImageView) findViewById(R.id.pic_totem);

        totemNameText = (TextView) findViewById(R.id.text_totem_name);

        questionText = (TextView) findViewById(R.id.text_question);

        photoMain = (ImageView) findViewById(R.id.pic_photo_main);

        fbContainer = (LinearLayout) findViewById(R.id.container_fb);
        fbText = (TextView) findViewById(R.id.text_fb);
        fbSwitch = (SwitchButton) findViewById(R.id.switch_fb);

        answerEdit = (EditText) findViewById(R.id.edit_answer);

        previewPhoto = (ImageView) findViewById(R.id.pic_preview_photo);
        previewAnotherPhoto = (ImageView) findViewById(R.id.pic_preview_another_photo);
        previewModify = (ImageView) findViewById(R.id.pic_preview_modify);

        postButton = (Button) findViewById(R.id.button_post);

        editNameContainer = (LinearLayout) findViewById(R.id.container_edit_name);
        editNameText = (TextView) findViewById(R.id.text_edit_name);
        nameEdit = (EditText) findViewById(R.id.edit_name);

        editEmailContainer = (LinearLayout) findViewById(R.id.container_edit_email);
        editEmailText = (TextView) findViewById(R.id.text_edit_email);
        emailEdit = (EditText) findViewById(R.id.edit_email);

        scrollView = (FadeScrollView) findViewById(R.id.container_scroll);
        scrollView.setOpacityView(this, R.id.container_black_opacity);

        AnalyticsHelper.sendScreenView("flash form", getApplicationContext());

        userHelper = new SessionManager(this);
        // The application's shared job queue; submitFlash adds jobs to it.
        jobManager = NorvetorApplication.getInstance().getJobManager();

        // Must follow the view lookups, since it writes into the edit fields.
        restoreState(savedInstanceState);

        totem = getIntent().getExtras().getParcelable("totem");
        boolean loggedIntent = getIntent().getExtras().getBoolean("logged");
        // Needs both a logged-in session and logged=true in the intent.
        loggedIn = userHelper.isLoggedIn() && loggedIntent;

        // Kept in fields because Picasso holds its targets only weakly.
        backgroundTarget = new FlashPrimaryImageCallback(this);
        totemTarget = new FlashSecondaryImageCallback(this);

        // Paired with unregister in onDestroy; both onEventMainThread methods receive their events
        // on the main thread.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateUi();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        // answerEdit is null only while onCreate has not bound the views; in that case nothing is
        // saved.
        if (answerEdit != null) {
            savedInstanceState.putString("message", answerEdit.getText().toString());
            savedInstanceState.putString("email", emailEdit.getText().toString());
            savedInstanceState.putString("name", nameEdit.getText().toString());
            savedInstanceState.putParcelable("imageFilePath", imageUri);
        }

        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // BIND_AUTO_CREATE creates the service if needed; each bind here is matched by
        // unbindService in onStop.
        Intent intent = new Intent(this, LocationService.class);
        bindService(intent, locationConnection,
                Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        super.onStop();

        unbindService(locationConnection);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Announces that queued flashes were sent and clears the notification with id 901.
     */
    public void onEventMainThread(FlashSentEvent event) {
        Toast.makeText(this, R.string.event_all_flash_sent, Toast.LENGTH_LONG).show();

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(901);
    }

    /**
     * Announces that a flash awaits email confirmation and clears the notification with id 902.
     */
    public void onEventMainThread(NeedMailEvent event) {
        Toast.makeText(this, R.string.event_flash_needs_confirmation, Toast.LENGTH_LONG).show();

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(902);
    }

}
