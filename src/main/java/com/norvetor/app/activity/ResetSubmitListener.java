/*
 * Validates the typed address with Flash.isValidEmail before asking for a reset; a bad address
 * puts an error on the field and focuses it.
 */
package com.norvetor.app.activity;

import android.view.View;

import com.norvetor.app.R;
import com.norvetor.app.model.Flash;

class ResetSubmitListener implements View.OnClickListener {

    final ResetPasswordActivity activity;

    ResetSubmitListener(ResetPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (Flash.isValidEmail(activity.emailField.getText().toString())) {
            activity.submitButton.setText(R.string.loading);
            // Disabling the button blocks repeat submissions until ResetResponseHandler.onFinish
            // enables it again.
            activity.submitButton.setEnabled(false);
            activity.submitSpinner.setVisibility(View.VISIBLE);
            activity.sendResetEmail();
        } else {
            activity.emailField.setError(activity.getString(R.string.errorEmailInvalid));
            activity.emailField.requestFocus();
        }
    }
}
