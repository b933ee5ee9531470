/*
 * Clears the error shown on LoginActivity's e-mail field as soon as its text is about to change;
 * the other two callbacks do nothing.
 */
package com.norvetor.app.activity;

import android.text.Editable;
import android.text.TextWatcher;

class ErrorResetWatcher implements TextWatcher {
    final LoginActivity activity;

    ErrorResetWatcher(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Nothing
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Passing null removes both the error icon and its message.
        activity.emailField.setError(null);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Nothing
    }
}
