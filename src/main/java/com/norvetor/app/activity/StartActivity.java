package com.norvetor.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.Button;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.parse.ParseInstallation;
import com.norvetor.app.R;
import com.norvetor.app.helper.AnalyticsHelper;
import com.norvetor.app.helper.PlayServicesUtil;
import com.norvetor.app.helper.SessionManager;
import com.norvetor.app.ui.FontLoader;

/**
 * Entry screen. Logged-in users are redirected to the feed, and everyone else sees the login
 * button.
 */
public class StartActivity extends Activity {

    // Session Manager Class
    SessionManager session;
    Button loginButton;
    Typeface lobsterFont;

    // Check that a user is logged in and bring him to main screen if needed
    private void openFeedIfLoggedIn() {
        if (session.isLoggedIn()) {
            Intent feedIntent = new Intent(getApplicationContext(), FeedActivity.class);
            // Clearing the task stops Back from returning to this screen after the redirect.
            feedIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(feedIntent);
            // Finishing from onCreate skips onResume, which would start the feed a second time.
            finish();
        }
    }

    private void bindLoginButton() {
        loginButton.setOnClickListener(new StartLoginClickListener(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without Play services, only a notice layout is shown and session stays null, which
        // onResume checks.
        if (!PlayServicesUtil.checkPlayServices(getApplicationContext(), this)) {
            // Google play is not installed or up to date
            Toast.makeText(this, R.string.errorNoPlayServices, Toast.LENGTH_LONG).show();
            setContentView(R.layout.activity_no_play);
        } else {
            // Open feed if we are logged
            session = new SessionManager(this);
            openFeedIfLoggedIn();

            Crashlytics.start(this);
            AnalyticsHelper.sendScreenView("home", getApplicationContext());

            // Register install with the current user email (if known) and the installation id
            ParseInstallation installation = ParseInstallation.getCurrentInstallation();
            if (session.hasPref("email")) {
                installation.put(
                    "email",
                    session.getPref("email", "")
                );
            }
            installation.put("user_installationId", installation.getInstallationId());
            installation.saveInBackground();

            setContentView(R.layout.activity_start);

            // Show content
            lobsterFont = FontLoader.getTypeface("fonts/LobsterTwo-Regular.ttf", this);
            loginButton = (Button) findViewById(R.id.btn_login);

            bindLoginButton();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Nothing was set up when Google Play services are missing
        if (session == null) {
            return;
        }
        openFeedIfLoggedIn();
        loginButton.setTypeface(lobsterFont);
    }
}
