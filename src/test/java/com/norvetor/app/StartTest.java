/*
 * Checks how StartActivity routes on launch. Logged out, it shows a login button that opens
 * LoginActivity and sets the crash reporter's started flag. Logged in, it goes straight to
 * FeedActivity and registers an installation with the server carrying the user's email.
 */
package com.norvetor.app;

import android.widget.Button;

import com.crashlytics.android.Crashlytics;
import com.norvetor.app.activity.FeedActivity;
import com.norvetor.app.activity.LoginActivity;
import com.norvetor.app.activity.StartActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {

    @Test
    public void loggedOutShowsLoginButtonThatOpensLogin() {
        StartActivity activity = Robolectric.setupActivity(StartActivity.class);
        Button login = (Button) activity.findViewById(R.id.btn_login);
        assertNotNull(login);
        login.performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(Crashlytics.started);
    }

    @Test
    public void loggedInOpensFeed() {
        logIn("alice@mail.example", "Alice");
        StartActivity activity = Robolectric.setupActivity(StartActivity.class);
        assertEquals(FeedActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void registersTheInstallWithTheUserEmail() throws Exception {
        logIn("alice@mail.example", "Alice");
        Robolectric.setupActivity(StartActivity.class);
        // Registration finishes in the background, so the test waits for exactly one recorded
        // installation.
        waitFor(() -> server.installations.size() == 1);
        org.json.JSONObject installation = server.installations.values().iterator().next();
        assertEquals("alice@mail.example", installation.getString("email"));
        // The user_installationId field has to match the installation's own id.
        assertEquals(installation.getString("installationId"), installation.getString("user_installationId"));
    }
}
