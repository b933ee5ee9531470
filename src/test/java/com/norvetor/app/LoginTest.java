/*
 * Drives LoginActivity through password login, registration and Facebook paths and checks the
 * requests the server saw and what lands in the pref_file_infos_login preferences. Each test opens
 * the screen from StartActivity's login button, types into its fields, then waits on visible
 * outcomes because replies reach the screen after the request finishes. A login counts as done
 * when FeedActivity starts and the stored cookie_id maps back to the same email on the server. One
 * test calls the private handleLoginResponse by reflection to feed replies directly.
 */
package com.norvetor.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.facebook.Session;
import com.norvetor.app.activity.FeedActivity;
import com.norvetor.app.activity.LoginActivity;
import com.norvetor.app.activity.StartActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Method;

import standin.ServerData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTest {

    /**
     * Set by openLogin; field, shown and the other helpers read it, so openLogin must run first in
     * each test.
     */
    private LoginActivity login;

    /** Opens LoginActivity the way the start screen's login button does. */
    private LoginActivity openLogin() {
        StartActivity start = Robolectric.setupActivity(StartActivity.class);
        start.findViewById(R.id.btn_login).performClick();
        // Reusing the intent StartActivity started checks that its button targets LoginActivity
        // and hands the screen the same extras.
        Intent intent = shadowOf(start).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        return login;
    }

    private EditText field(int id) {
        return (EditText) login.findViewById(id);
    }

    private boolean shown(int id) {
        return login.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void typeEmail(final String email) throws Exception {
        field(R.id.email).setText(email);
        // Typing triggers the checkMail lookup, and submitBtn shows only once its reply has
        // arrived, so the wait means the form has switched to login or register mode.
        waitFor(() -> shown(R.id.submitBtn));
    }

    /** The JSON reply reaches the screen after the request's finish, so this waits for what it shows. */
    private void submitAndWait() throws Exception {
        login.findViewById(R.id.submitBtn).performClick();
        // Returns on the first of four outcomes: a password error, a name error, the server
        // banner, or a started activity.
        waitFor(() -> field(R.id.password).getError() != null || field(R.id.name).getError() != null
                || shown(R.id.errorConnexionServeur) || shadowOf(login).peekNextStartedActivity() != null);
    }

    private void waitForFeed() throws Exception {
        // peek leaves the intent in place so the next line can take and check it.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(FeedActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    private SharedPreferences prefs() {
        return app().getSharedPreferences("pref_file_infos_login", Context.MODE_PRIVATE);
    }

    /** The stored login must carry a cookie the server knows for that email. */
    private void assertLoggedIn(String email, String name) {
        SharedPreferences p = prefs();
        assertEquals(email, p.getString("email", null));
        assertEquals(name, p.getString("username", null));
        assertEquals(name, p.getString("firstname", null));
        // Asks the server which user owns the stored cookie_id; for email logins the name is
        // expected in both username and firstname.
        assertEquals(email, server.sessionUser(p.getString("cookie_id", null)).email);
    }

    @Test
    public void knownEmailLogsInWithPasswordAndOpensFeed() throws Exception {
        openLogin();
        typeEmail("alice@mail.example");
        // The email travels in the path, not as a parameter.
        assertEquals("/checkMail/alice@mail.example", server.lastRequest("/checkMail/").path);
        assertTrue(shown(R.id.password));
        // A known email hides the name field and labels the button login.
        assertEquals(View.GONE, field(R.id.name).getVisibility());
        assertEquals(login.getString(R.string.login), ((Button) login.findViewById(R.id.submitBtn)).getText().toString());

        field(R.id.password).setText("alice-secret");
        login.findViewById(R.id.submitBtn).performClick();
        waitForFeed();
        ServerData.Request post = server.lastRequest("/register");
        // Password login posts to /register with user.email and password parameters.
        assertEquals("POST", post.method);
        assertEquals("alice@mail.example", post.param("user.email"));
        assertEquals("alice-secret", post.param("password"));
        assertLoggedIn("alice@mail.example", "Alice");
    }

    @Test
    public void newEmailRegistersWithTypedName() throws Exception {
        openLogin();
        typeEmail("dave@mail.example");
        assertTrue(shown(R.id.name));
        assertTrue(shown(R.id.password));
        assertEquals(login.getString(R.string.register), ((Button) login.findViewById(R.id.submitBtn)).getText().toString());

        field(R.id.name).setText("Dave");
        field(R.id.password).setText("dave-secret");
        login.findViewById(R.id.submitBtn).performClick();
        waitForFeed();
        // The server keeps the typed password for the new account.
        assertEquals("dave-secret", server.user("dave@mail.example").password);
        assertLoggedIn("dave@mail.example", "Dave");
    }

    @Test
    public void serverErrorsShowOnTheirFieldOrAsBanner() throws Exception {
        openLogin();
        typeEmail("alice@mail.example");
        field(R.id.password).setText("wrong");
        submitAndWait();
        assertEquals(login.getString(R.string.errorLoginPassword), field(R.id.password).getError().toString());
        // A wrong password puts its error on the password field and keeps the banner hidden.
        assertEquals(View.GONE, login.findViewById(R.id.errorConnexionServeur).getVisibility());

        // A new account without a name: the error is shown on the name field.
        typeEmail("dave@mail.example");
        // The unknown email switches to register mode with the name left empty.
        field(R.id.password).setText("dave-secret");
        submitAndWait();
        assertEquals(login.getString(R.string.errorNamePassword), field(R.id.name).getError().toString());
        assertNull(field(R.id.password).getError());
        assertNull(shadowOf(login).getNextStartedActivity());

        // An error object with no field the screen knows, then a success that sets no cookie:
        // both show the banner and store nothing.
        handleLoginResponse(new JSONObject("{\"error\":{\"other\":[\"x\"]}}"));
        assertTrue(shown(R.id.errorConnexionServeur));
        // The banner is hidden by hand so the next reply's effect shows on its own.
        login.findViewById(R.id.errorConnexionServeur).setVisibility(View.GONE);
        handleLoginResponse(new JSONObject("{\"type\":\"login\",\"name\":\"Alice\"}"));
        assertTrue(shown(R.id.errorConnexionServeur));
        assertNull(shadowOf(login).getNextStartedActivity());
        // Neither reply stored a cookie_id.
        assertNull(prefs().getString("cookie_id", null));
    }

    /** Hands a reply to the screen as its register/ response handler does. */
    private void handleLoginResponse(JSONObject reply) throws Exception {
        // Found by name and parameter type; renaming it or changing its signature makes
        // getDeclaredMethod throw NoSuchMethodException, and errors raised inside come wrapped in
        // InvocationTargetException.
        Method handle = LoginActivity.class.getDeclaredMethod("handleLoginResponse", JSONObject.class);
        handle.setAccessible(true);
        handle.invoke(login, reply);
    }

    @Test
    public void facebookLoginStoresAccountAndOpensFeed() throws Exception {
        Session.setStandInUser("100000000000002", "Bob", "Martin", "bob@mail.example");
        openLogin();
        // R.id.login is the Facebook button; its click opens the session for the configured user.
        login.findViewById(R.id.login).performClick();
        waitForFeed();
        ServerData.Request post = server.lastRequest("/doFacebookConnect");
        assertEquals("100000000000002", post.param("fbId"));
        // The fbToken sent must equal the active session's token.
        assertEquals(Session.getActiveSession().getAccessToken(), post.param("fbToken"));
        SharedPreferences p = prefs();
        assertEquals("bob@mail.example", p.getString("email", null));
        // username joins first and last name while firstname keeps only the first.
        assertEquals("Bob Martin", p.getString("username", null));
        assertEquals("Bob", p.getString("firstname", null));
        assertEquals("bob@mail.example", server.sessionUser(p.getString("cookie_id", null)).email);
    }

    @Test
    public void facebookUserWithoutEmailRegistersWithTypedEmail() throws Exception {
        // A user with no email makes the first connect send an empty email and show the finish
        // form.
        Session.setStandInUser("100000000000009", "Eve", "Stone", null);
        openLogin();
        login.findViewById(R.id.login).performClick();
        waitFor(() -> shown(R.id.text_finish_fbc));
        assertEquals("", server.lastRequest("/doFacebookConnect").param("email"));
        assertEquals(View.GONE, login.findViewById(R.id.login).getVisibility());
        assertEquals(login.getString(R.string.register), ((Button) login.findViewById(R.id.submitBtn)).getText().toString());

        int before = server.requests.size();
        // An email without @ is rejected on the device: the request count below stays unchanged.
        field(R.id.email).setText("eve.mail.example");
        login.findViewById(R.id.submitBtn).performClick();
        assertEquals(login.getString(R.string.errorEmailInvalid), field(R.id.email).getError().toString());
        assertEquals(before, server.requests.size());

        field(R.id.email).setText("eve@mail.example");
        login.findViewById(R.id.submitBtn).performClick();
        waitForFeed();
        // The second connect carries the typed email, and the server ties the Facebook id to that
        // new account.
        assertEquals("eve@mail.example", server.lastRequest("/doFacebookConnect").param("email"));
        assertEquals("100000000000009", server.user("eve@mail.example").fbId);
        assertEquals("eve@mail.example", prefs().getString("email", null));
        assertEquals("eve@mail.example", server.sessionUser(prefs().getString("cookie_id", null)).email);
    }
}
