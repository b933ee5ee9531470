/*
 * Shows the welcome screen for the totem passed in the launching intent under "totem", then leaves
 * navigation to click listeners for starting a flash and going back. onCreate checks the intent,
 * binds views, settles the logged-in state and subscribes to the totem's push channel.
 * refreshViews runs on every resume and applies fonts, loads the totem and background images and
 * fills the texts. Both methods share the totem, fonts, views and image targets kept in fields, so
 * onCreate must complete before the first resume.
 */
package com.norvetor.app.activity;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.parse.ParsePush;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.norvetor.app.R;
import com.norvetor.app.helper.AnalyticsHelper;
import com.norvetor.app.helper.SessionManager;
import com.norvetor.app.helper.TotemHelper;
import com.norvetor.app.ui.FontLoader;

public class EnterTribuActivity extends Activity {

    TextView tribuNameText;
    TextView loggedText;

    ImageView totemPic;
    ImageView backgroundPic;

    Typeface fontBold;
    Typeface fontRegular;

    Button startButton;
    ImageView backButton;

    boolean logged = false;

    TotemHelper.Totem totem;
    SessionManager userHelper;
    Target totemTarget;
    Target backgroundTarget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a totem there is nothing to show; the return stops the rest of onCreate, which
        // would otherwise read the missing extra.
        if (!getIntent().hasExtra("totem")) {
            finish();
            return;
        }

        AnalyticsHelper.sendScreenView("enter tribu", getApplicationContext());

        setContentView(R.layout.activity_enter_tribu);

        fontRegular = FontLoader.getTypeface("fonts/LobsterTwo-Regular.ttf", this);
        fontBold = FontLoader.getTypeface("fonts/LobsterTwo-Bold.ttf", this);

        tribuNameText = (TextView) findViewById(R.id.text_tribu_name);
        loggedText = (TextView) findViewById(R.id.text_logged);

        totemPic = (ImageView) findViewById(R.id.pic_totem);
        backgroundPic = (ImageView) findViewById(R.id.pic_background);

        startButton = (Button) findViewById(R.id.button_start);
        backButton = (ImageView) findViewById(R.id.pic_back);

        userHelper = new SessionManager(this);

        totem = getIntent().getExtras().getParcelable("totem");
        boolean loggedIntent = getIntent().getExtras().getBoolean("logged");
        // The greeting is shown only when the session reports a login and the caller also passed
        // logged=true; a missing extra reads as false.
        logged = userHelper.isLoggedIn() && loggedIntent;

        // Picasso holds its targets only weakly, so keeping them in fields stops them being
        // collected before an image arrives.
        totemTarget = new EnterTribuPictureTarget(this);
        backgroundTarget = new EnterTribuPictureCallback(this);

        // Subscribes this device to the Parse push channel named after the totem.
        ParsePush.subscribeInBackground(totem.name);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshViews();
    }

    private void refreshViews() {
        tribuNameText.setTypeface(fontBold);
        loggedText.setTypeface(fontRegular);

        ((TextView) findViewById(R.id.text_enter_tribe)).setTypeface(fontRegular);
        ((TextView) findViewById(R.id.text_make_first_flash)).setTypeface(fontRegular);

        startButton.setTypeface(fontRegular);

        Picasso.with(this).load(totem.picture).into(totemTarget);
        // The background is optional and an empty string skips its load, while the totem picture
        // is requested on every refresh.
        if (!totem.background.isEmpty()) {
            Picasso.with(this).load(totem.background).into(backgroundTarget);
        }

        tribuNameText.setText(totem.name);

        if (logged) {
            loggedText.setVisibility(View.VISIBLE);
            String name = userHelper.getPref("username", "");
            loggedText.setText(getString(R.string.tribuHelloName, name));
        } else {
            // INVISIBLE rather than GONE keeps the greeting's space, so the layout does not shift
            // between the two states.
            loggedText.setVisibility(View.INVISIBLE);
        }

        startButton.setOnClickListener(new EnterTribuFlashClickListener(this));
        backButton.setOnClickListener(new EnterTribuBackListener(this));
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

}
