/*
 * Shows the end-of-flash screen for a totem passed in the launching intent, loads its picture
 * through Picasso into a reusable target, and returns to the feed either on back press or
 * automatically after three seconds. onCreate binds the views, reads the totem and creates the
 * target and the handler. onResume, which runs after onCreate, applies the font, switches the
 * feedback text when the network check fails and starts the image load. The back press and the
 * timer share one path: both start the feed with flags that clear the whole task.
 */
package com.norvetor.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.norvetor.app.R;
import com.norvetor.app.helper.NetworkHelper;
import com.norvetor.app.helper.TotemHelper;
import com.norvetor.app.ui.FontLoader;

/**
 * Écran de fin de flash d'un totem
 */
public class FlashEndActivity extends Activity
{
    TextView headerText;
    TextView feedbackText;
    ImageView totemPic;
    TotemHelper.Totem totem;
    Typeface typeface;
    /**
     * Created once in onCreate and kept in a field, so each resume hands the same target object to
     * Picasso.
     */
    Target picassoTarget;
    Handler handler;

    @Override
    public void onBackPressed() {
        // retourne au feed
        final Intent feedIntent = new Intent(this, FeedActivity.class);
        // NEW_TASK combined with CLEAR_TASK empties the current task, so the feed becomes its only
        // activity. super.onBackPressed is not called, so this screen is removed by the task reset
        // rather than finished directly.
        feedIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(feedIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flash_end);
        typeface = FontLoader.getTypeface("fonts/LobsterTwo-Regular.ttf", this);

        feedbackText = (TextView) findViewById(R.id.text_feedback);
        headerText = (TextView) findViewById(R.id.text_header);
        totemPic = (ImageView) findViewById(R.id.pic_header_totem);

        Intent intent = getIntent();
        // Precondition: the launching intent has extras holding a parcelable under "totem".
        // onResume reads its picture field.
        totem = intent.getExtras().getParcelable("totem");
        picassoTarget = new FlashEndImageTarget(this);

        // ferme auto après 3 sec et retour au feed
        handler = new Handler();
        // The handler runs on the main thread; after 3000 ms it reuses the back behaviour to reset
        // the task onto the feed, unless the screen was destroyed first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onBackPressed();
            }
        }, 3000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The typeface loaded in onCreate is applied on every resume.
        feedbackText.setTypeface(typeface);
        headerText.setTypeface(typeface);

        // Only the offline case replaces the feedback text; otherwise the text from the layout
        // stays.
        if (!NetworkHelper.isNetworkAvailable(this))
            feedbackText.setText(getString(R.string.feedback_no_internet));

        // The load is restarted on every resume, targeting the same object each time.
        Picasso.with(this).load(totem.picture).into(picassoTarget);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every pending callback and message of this handler in one call, not
        // just the auto-close runnable.
        handler.removeCallbacksAndMessages(null);
    }
}
