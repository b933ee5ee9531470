/*
 * Login and registration screen supporting email/password and Facebook. onCreate binds the views
 * and opens the "pref_file_infos_login" preferences and a persistent cookie store. onResume sets
 * fonts, hides spinners and errors, then installs either the login listeners or, when registerMode
 * is set, the register state through switchToRegister. Requests use AsyncHttpClient with the app's
 * user agent and a 9 second timeout. handleLoginResponse maps the JSON reply to one field error,
 * or on success stores the user data and the "id" cookie in preferences and opens the feed as a
 * fresh task. The Facebook path opens a session asking for email, and sendFacebookLogin posts the
 * stored Facebook fields.
 */
package com.norvetor.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.norvetor.app.R;
import com.norvetor.app.NorvetorApplication;
import com.norvetor.app.event.AnalyticsEventJob;
import com.norvetor.app.model.Flash;
import com.norvetor.app.ui.FontLoader;
import com.norvetor.app.ui.KeyboardUtils;

import java.util.Arrays;
import java.util.List;

import org.apache.http.cookie.Cookie;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {

    EditText emailField;
    EditText passwordField;
    EditText nameField;
    Button loginButton;
    Button submitButton;
    TextView errorText;
    TextView headerText;
    TextView orText;
    TextView finishFbcText;
    TextView resetPasswordText;
    ProgressBar searchSpinner;
    ProgressBar submitSpinner;
    ProgressBar facebookSpinner;
    TextWatcher emailWatcher;
    ScrollView scrollView;
    Typeface typeface;
    PersistentCookieStore cookieStore;
    SharedPreferences prefs;

    /**
     * Only read in onResume, where it picks the register wiring over the login wiring.
     */
    boolean registerMode = false;

    // infos renseignés pour signup avec facebook
    String firstname;
    String lastname;
    String name;
    String fbId;
    String fbToken;
    
    /**
     * Permissions requested when opening the Facebook session.
     */
    private static final List facebookPermissions = Arrays.asList("email");

    /**
     * Kept as a field so sendFacebookLogin can detach this exact instance from the active session.
     */
    Session.StatusCallback sessionCallback = new FacebookLoginCallback(this);

    // retourne une string
    String getFacebookEmail(GraphUser user) {
        final Object email = user.asMap().get("email");
        Log.d("ActivityLogin", "facebook email : " + email);

        // The map has no email entry when Facebook returns none; an empty string is then returned
        // instead of null.
        if(email == null)
            return "";
        else
            return email.toString();
    }

    void sendFacebookLogin(String email) {
        RequestParams params = new RequestParams();
        params.add("email", email);
        params.add("name", name);
        params.add("firstname", firstname);
        params.add("lastname", lastname);
        params.add("fbId", fbId);
        params.add("fbToken", fbToken);
        Log.d("LoginActivity", "send login with " + email + " / " + name);

        // Detaches the callback before posting, so later state changes of that session no longer
        // reach it.
        if (Session.getActiveSession() != null && sessionCallback != null) {
            Log.d("LoginActivity", "Facebook callback removed");
            Session.getActiveSession().removeCallback(sessionCallback);
        }

        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.setUserAgent(NorvetorApplication.userAgent);
        httpClient.setTimeout(9000);
        // Sharing the persistent store lets getCookieId later read the "id" cookie set by this
        // reply.
        httpClient.setCookieStore(cookieStore);
        httpClient.post("https://www.totem-app.example/doFacebookConnect/",
                params, new RegisterResponseHandler(this));
    }

    void handleLoginResponse(JSONObject json) {
        // Starts as true, and each handled branch clears it. It stays true only when no "id"
        // cookie came back or a JSONException was thrown, and in those cases the generic error
        // below is shown.
        boolean loginError = true;
        Log.d("LoginActivity", json.toString());

        try {
            if(json.has("error")) {
                // erreurs dans la réponse
                JSONObject error = json.getJSONObject("error");

                // Only one error is shown, in this priority: password, then name (only while the
                // name field is visible), then email, else the generic message. For example,
                // {"error":{"password":1,"user.email":1}} marks only the password field.
                if(error.has("password")) {
                    passwordField.setError(getString(R.string.errorLoginPassword));
                    passwordField.requestFocus();
                    AnalyticsEventJob.logEvent("errorPassword ", "trace login");
                }
                else if(nameField.getVisibility() == View.VISIBLE && error.has("user.firstname")) {
                    nameField.setError(getString(R.string.errorNamePassword));
                    nameField.requestFocus();
                    AnalyticsEventJob.logEvent("errorName ", "trace login");
                }
                else if(error.has("user.email")) {
                    emailField.setError(getString(R.string.errorEmailInvalid));
                    emailField.requestFocus();
                    AnalyticsEventJob.logEvent("errorMail ", "trace login");
                }
                else {
                    errorText.setVisibility(View.VISIBLE);
                    scrollView.fullScroll(View.FOCUS_DOWN);
                    AnalyticsEventJob.logEvent("not found error ", "error login", json.toString(), null);
                }
                loginError = false;
            }
            else {
                // succès
                final String cookieId = getCookieId();
                String picture = "";

                // if success but no cookie received
                if(cookieId.isEmpty()) {
                    AnalyticsEventJob.logEvent("login no cookie received", "error login");
                    loginError = true;
                }
                else {
                    final String email = emailField.getText().toString();
                    // This local shadows the name field that holds the Facebook name; it comes
                    // from the name input instead.
                    final String name = nameField.getText().toString();

                    if(json.has("picture"))
                        picture = json.getString("picture");

                    SharedPreferences.Editor prefsEditor = prefs.edit();
                    // "type" is required, and getString throws if it is missing, leading to the
                    // generic error. A "login" reply must carry "name", which is stored as both
                    // username and firstname. Any other type stores the typed name.
                    if (json.getString("type").equals("login")) {
                        if (json.has("name")) {
                            prefsEditor.putString("username", json.getString("name"));
                            prefsEditor.putString("firstname", json.getString("name")); // on remet ici username vu que login
                            prefsEditor.putString("picture", picture);
                            prefsEditor.putString("email", email);
                            prefsEditor.putString("cookie_id", cookieId);
                            prefsEditor.apply();

                            openFeed();
                            loginError = false;
                        } else {
                            scrollView.fullScroll(View.FOCUS_DOWN);
                            errorText.setVisibility(View.VISIBLE);
                            AnalyticsEventJob.logEvent("Error in json received : doesnt have name info", "error login");
                            // The generic error was already shown just above, so the flag is
                            // cleared to avoid showing it twice.
                            loginError = false;
                        }
                    }
                    else {
                        prefsEditor.putString("username", name);
                        prefsEditor.putString("firstname", name);
                        prefsEditor.putString("email", email);
                        prefsEditor.putString("cookie_id", cookieId);
                        prefsEditor.apply();

                        openFeed();
                        loginError = false;
                    }
                }
            }
        } catch(JSONException e) {
            AnalyticsEventJob.logEvent("JSONException received when login", "error login", e.getMessage(), null);
        }

        if(loginError) {
            scrollView.fullScroll(View.FOCUS_DOWN);
            errorText.setVisibility(View.VISIBLE);
        }

        // Runs on every outcome, including errors and JSON failures.
        KeyboardUtils.hideKeyboard(this);
    }

    void setFacebookLoading(boolean isLoading) {
        if (isLoading) {
            facebookSpinner.setVisibility(View.VISIBLE);
            // The button text is emptied so the spinner shows on a blank button; clearing loading
            // restores the label.
            loginButton.setText("");
        }
        else {
            facebookSpinner.setVisibility(View.GONE);
            loginButton.setText(R.string.loginFacebook);
        }
    }

    final void checkEmail() {
        // Only an email that passes Flash.isValidEmail triggers a server check. The email is
        // appended to the path exactly as typed.
        if(Flash.isValidEmail(emailField.getText().toString())) {
            searchSpinner.setVisibility(View.VISIBLE);
            AsyncHttpClient httpClient = new AsyncHttpClient();
            httpClient.setUserAgent(NorvetorApplication.userAgent);
            httpClient.setTimeout(9000);
            httpClient.get("https://www.totem-app.example/checkMail/" + emailField.getText().toString(),
                    new EmailCheckHandler(this, "UTF-8"));
        }
    }

    final void register() {
        submitButton.setText(R.string.loading);
        submitSpinner.setVisibility(View.VISIBLE);

        RequestParams params = new RequestParams();
        // These parameter names match the error keys "user.email", "user.firstname" and "password"
        // checked in handleLoginResponse.
        params.add("user.email", emailField.getText().toString());
        params.add("user.firstname", nameField.getText().toString());
        params.add("password", passwordField.getText().toString());

        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.setUserAgent(NorvetorApplication.userAgent);
        httpClient.setTimeout(9000);
        httpClient.setCookieStore(cookieStore);
        httpClient.post("https://www.totem-app.example/register/",
                params, new LoginResponseHandler(this, "UTF-8"));
    }

    final void switchToRegister() {
        loginButton.setVisibility(View.GONE);
        orText.setVisibility(View.GONE);

        submitButton.setVisibility(View.VISIBLE);
        submitButton.setText(R.string.register);

        emailField.setVisibility(View.VISIBLE);
        finishFbcText.setVisibility(View.VISIBLE);

        submitButton.setOnClickListener(new EmailSubmitListener(this));

        // The old watcher is removed before it is replaced. The new watcher is attached only by
        // the addTextChangedListener call in onResume.
        if(emailWatcher != null)
            emailField.removeTextChangedListener(emailWatcher);

        emailWatcher = new ErrorResetWatcher(this);
    }

    final String getCookieId() {
        // The first cookie named "id" wins. An empty string means none was found, which
        // handleLoginResponse treats as a failure.
        for(Cookie cookie : cookieStore.getCookies()) {
            if(cookie.getName().equals("id")) {
                return cookie.getValue();
            }
        }

        return "";
    }

    final void openFeed() {
        final Intent mainIntent = new Intent(getApplicationContext(), FeedActivity.class);
        // Clearing the task leaves the feed alone in it, so back from the feed does not return
        // here.
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mainIntent);
    }

    public void loginWithFacebook() {
        setFacebookLoading(true);
        // Passing true allows Facebook's login UI to be shown; its result comes back through
        // onActivityResult.
        Session.openActiveSession(this, true, facebookPermissions, sessionCallback);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result so the session opened in loginWithFacebook can complete and notify
        // sessionCallback.
        Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        typeface = FontLoader.getTypeface("fonts/LobsterTwo-Regular.ttf", LoginActivity.this);

        emailField = (EditText) findViewById(R.id.email);
        nameField = (EditText) findViewById(R.id.name);
        passwordField = (EditText) findViewById(R.id.password);

        loginButton = (Button) findViewById(R.id.login);
        submitButton = (Button) findViewById(R.id.submitBtn);
        searchSpinner = (ProgressBar) findViewById(R.id.search_spinner);
        errorText = (TextView) findViewById(R.id.errorConnexionServeur);
        scrollView  = (ScrollView) findViewById(R.id.scrollView);
        headerText = (TextView) findViewById(R.id.headerLogin);
        orText = (TextView) findViewById(R.id.text_or);
        finishFbcText = (TextView) findViewById(R.id.text_finish_fbc);
        submitSpinner  = (ProgressBar) findViewById(R.id.submit_spinner);
        facebookSpinner  = (ProgressBar) findViewById(R.id.facebook_spinner);
        resetPasswordText  = (TextView) findViewById(R.id.text_reset_password);

        // Private preferences file that handleLoginResponse writes the username, email, picture
        // and cookie id into.
        prefs = getSharedPreferences("pref_file_infos_login", Context.MODE_PRIVATE);
        // Persistent, so cookies from register and Facebook connect outlive this activity.
        cookieStore = new PersistentCookieStore(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        errorText.setTypeface(typeface);
        headerText.setTypeface(typeface);
        loginButton.setTypeface(typeface);
        orText.setTypeface(typeface);
        finishFbcText.setTypeface(typeface);
        submitButton.setTypeface(typeface);
        resetPasswordText.setTypeface(typeface);
        // The password field keeps the default font, and its masking is reapplied on every resume.
        passwordField.setTypeface(Typeface.DEFAULT);
        passwordField.setTransformationMethod(new PasswordTransformationMethod());

        errorText.setVisibility(View.GONE);
        searchSpinner.setVisibility(View.GONE);
        submitSpinner.setVisibility(View.GONE);
        facebookSpinner.setVisibility(View.GONE);

        // Removing before adding means each resume leaves exactly one watcher from this code on
        // the field.
        if(emailWatcher != null)
            emailField.removeTextChangedListener(emailWatcher);

        if(registerMode) {
            switchToRegister();
        }
        else {
            submitButton.setOnClickListener(new LoginClickListener(this));
            loginButton.setOnClickListener(new LoginButtonListener(this));

            emailWatcher = new LoginFormWatcher(this);
        }

        emailField.addTextChangedListener(emailWatcher);
        KeyboardUtils.configureField(emailField);
        KeyboardUtils.configureField(nameField);
        KeyboardUtils.configureField(passwordField);

        resetPasswordText.setOnClickListener(new ForgotPasswordListener(this));
    }
}
