/*
 * Password reset screen. onResume wires the submit button, sendResetEmail posts the typed email to
 * the sendmail endpoint with the app's user agent and a 9 second timeout, and handleResetResponse
 * decodes the reply bytes as UTF-8 JSON. A non-empty "success" value shows a confirmation toast
 * and closes the screen. A missing or empty one reports an invalid email, and an unparsable reply
 * shows a server-error toast; in both cases the screen stays open for another try.
 */
package com.norvetor.app.activity;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.norvetor.app.R;
import com.norvetor.app.NorvetorApplication;
import com.norvetor.app.ui.FontLoader;
import com.norvetor.app.ui.KeyboardUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

// Activité pour reset le password d'un utilisateur
public class ResetPasswordActivity extends Activity {

    EditText emailField;
    Button submitButton;
    TextView headerText;
    ProgressBar submitSpinner;

    Typeface typeface;

    final void sendResetEmail() {
        RequestParams params = new RequestParams();
        params.add("email", emailField.getText().toString());

        // Unlike the login requests, no cookie store is attached here.
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.setUserAgent(NorvetorApplication.userAgent);
        httpClient.setTimeout(9000);
        httpClient.post("https://www.totem-app.example/sendmail/",
                params, new ResetResponseHandler(this));
    }

    final void handleResetResponse(byte[] response) {
        boolean reset;

        try {
            JSONObject json = new JSONObject(new String(response, "UTF-8"));
            // optString returns "" when the key is absent. For example, {"success":"ok"} gives
            // true, while {"error":"x"} gives false and the invalid-email toast.
            reset = !json.optString("success", "").isEmpty();
        }
        catch (JSONException | UnsupportedEncodingException e) {
            Toast.makeText(this, R.string.errorConnexionServeur, Toast.LENGTH_SHORT).show();
            // Returns early so a parse failure shows only the server-error toast and never the
            // invalid-email one.
            return;
        }

        if(!reset)
            Toast.makeText(this, R.string.errorEmailInvalid, Toast.LENGTH_SHORT).show();
        else {
            Toast.makeText(this, R.string.reset_ok, Toast.LENGTH_LONG).show();
            // The screen closes only on success; otherwise it stays open with the typed email
            // kept.
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        typeface = FontLoader.getTypeface("fonts/LobsterTwo-Regular.ttf", this);

        emailField = (EditText) findViewById(R.id.email);
        submitButton = (Button) findViewById(R.id.submitBtn);
        headerText = (TextView) findViewById(R.id.headerLogin);
        submitSpinner  = (ProgressBar) findViewById(R.id.submit_spinner);

    }

    @Override
    protected void onResume() {
        super.onResume();
        headerText.setTypeface(typeface);
        submitButton.setTypeface(typeface);

        // The spinner is hidden on every resume; the button listener is also replaced on every
        // resume.
        submitSpinner.setVisibility(View.GONE);
        submitButton.setOnClickListener(new ResetSubmitListener(this));

        KeyboardUtils.configureField(emailField);
    }
}
