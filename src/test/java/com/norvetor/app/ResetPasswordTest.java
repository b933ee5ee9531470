/*
 * Covers the password-reset screen reached from the login screen's "forgot" text. A well-formed
 * known address is sent to the server's /sendmail, after which a toast appears and the screen
 * closes. A malformed address is rejected in the field without any request. An address the server
 * answers with 404 for leaves the screen open with an error toast. The assertions read the
 * requests and mails recorded by the inherited server.
 */
package com.norvetor.app;

import android.content.Intent;
import android.widget.EditText;

import com.norvetor.app.activity.LoginActivity;
import com.norvetor.app.activity.ResetPasswordActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ResetPasswordTest extends AppTest {

    /** Opens the reset screen from the login screen's "forgot" text. */
    private ResetPasswordActivity openReset() {
        // The reset screen is built from the intent that login actually started, so any extras
        // login adds reach it.
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(R.id.text_reset_password).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(ResetPasswordActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ResetPasswordActivity.class, intent).setup().get();
    }

    /**
     * Fills the field and clicks without waiting; callers wait for whatever outcome they expect.
     */
    private void submit(ResetPasswordActivity reset, String email) {
        ((EditText) reset.findViewById(R.id.email)).setText(email);
        reset.findViewById(R.id.submitBtn).performClick();
    }

    @Test
    public void knownEmailGetsResetMailAndScreenCloses() throws Exception {
        ResetPasswordActivity reset = openReset();
        submit(reset, "alice@mail.example");
        // The request completes asynchronously, so the screen finishing is the sign to read the
        // toast and the server's records.
        waitFor(reset::isFinishing);
        assertEquals(reset.getString(R.string.reset_ok), ShadowToast.getTextOfLatestToast());
        assertEquals("alice@mail.example", server.lastRequest("/sendmail").param("email"));
        assertEquals(1, server.mails.size());
        assertEquals("alice@mail.example", server.mails.get(0).to);
    }

    @Test
    public void invalidOrUnknownEmailKeepsTheScreen() throws Exception {
        final ResetPasswordActivity reset = openReset();
        // With no "@", the field error is set locally, and lastRequest returning null proves
        // /sendmail was never called.
        submit(reset, "alice.mail.example");
        EditText email = (EditText) reset.findViewById(R.id.email);
        assertEquals(reset.getString(R.string.errorEmailInvalid), email.getError().toString());
        assertNull(server.lastRequest("/sendmail"));

        submit(reset, "nobody@mail.example");
        // The condition needs both a toast and a re-enabled submit button, which together mark the
        // failed request as fully handled.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && reset.findViewById(R.id.submitBtn).isEnabled());
        assertEquals(404, server.lastRequest("/sendmail").status);
        // The server's 404 for an unknown address is reported with the same invalid-email message
        // as a malformed one.
        assertEquals(reset.getString(R.string.errorEmailInvalid), ShadowToast.getTextOfLatestToast());
        assertFalse(reset.isFinishing());
        assertTrue(server.mails.isEmpty());
    }
}
