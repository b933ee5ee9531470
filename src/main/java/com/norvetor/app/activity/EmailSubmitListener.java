/*
 * Handles the login screen's submit button: an address that passes Flash.isValidEmail starts the
 * email login, and anything else is rejected on the field itself.
 */
package com.norvetor.app.activity;

import android.view.View;

import com.norvetor.app.R;
import com.norvetor.app.model.Flash;

class EmailSubmitListener implements View.OnClickListener {

    final LoginActivity activity;

    EmailSubmitListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (Flash.isValidEmail(activity.emailField.getText().toString())) {
            // The button label and spinner show progress while sendFacebookLogin runs with the
            // typed address.
            activity.submitButton.setText(R.string.loading);
            activity.submitSpinner.setVisibility(View.VISIBLE);
            activity.sendFacebookLogin(activity.emailField.getText().toString());
        } else {
            activity.emailField.setError(activity.getString(R.string.errorEmailInvalid));
            activity.emailField.requestFocus();
        }
    }
}
