/*
 * Handles the JSON reply of the e-mail existence check and reshapes LoginActivity's form from it:
 * a known address gets the password field and a login button, and an unknown one also gets the
 * name field and a register button. Success and failure both hide the search spinner and put focus
 * back on the e-mail field.
 */
package com.norvetor.app.activity;

import android.view.View;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.norvetor.app.R;

import org.apache.http.Header;
import org.json.JSONObject;

class EmailCheckHandler extends JsonHttpResponseHandler {
    final LoginActivity activity;

    EmailCheckHandler(LoginActivity activity, String encoding) {
        super(encoding);
        this.activity = activity;
    }

    @Override
    public void onSuccess(int status, Header[] headers, JSONObject response) {
        // A missing exist key counts as false, so the form falls back to registration.
        if (response.optBoolean("exist", false)) {
            activity.nameField.setVisibility(View.GONE);
            activity.passwordField.setVisibility(View.VISIBLE);
            activity.submitButton.setText(R.string.login);
        } else {
            activity.nameField.setVisibility(View.VISIBLE);
            activity.passwordField.setVisibility(View.VISIBLE);
            activity.submitButton.setText(R.string.register);
        }
        activity.emailField.requestFocus();
        activity.submitButton.setVisibility(View.VISIBLE);
        activity.searchSpinner.setVisibility(View.GONE);
    }

    @Override
    public void onFailure(int status, Header[] headers, Throwable e, JSONObject response) {
        activity.emailField.requestFocus();
        activity.searchSpinner.setVisibility(View.GONE);
    }

    @Override
    public void onStart() {
        // Nothing
    }
}
