/*
 * Resets LoginActivity's form on each e-mail edit: before the change it clears the errors on all
 * three fields and hides the name, password and submit views, and after the change it calls
 * checkEmail.
 */
package com.norvetor.app.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class LoginFormWatcher implements TextWatcher {
    final LoginActivity activity;

    LoginFormWatcher(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
        activity.checkEmail();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        activity.emailField.setError(null);
        activity.nameField.setError(null);
        activity.passwordField.setError(null);
        // These views stay hidden until something shows them again, as EmailCheckHandler does when
        // the check succeeds.
        activity.nameField.setVisibility(View.GONE);
        activity.passwordField.setVisibility(View.GONE);
        activity.submitButton.setVisibility(View.GONE);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Nothing
    }
}
