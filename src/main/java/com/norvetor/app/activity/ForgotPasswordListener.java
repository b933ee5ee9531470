/*
 * Opens ResetPasswordActivity when the forgot-password view is clicked, starting it from the login
 * activity with an intent built on the application context.
 */
package com.norvetor.app.activity;

import android.content.Intent;
import android.view.View;

class ForgotPasswordListener implements View.OnClickListener {
    final LoginActivity activity;

    ForgotPasswordListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Switch to resetPassword page
        Intent intent = new Intent(activity.getApplicationContext(), ResetPasswordActivity.class);
        activity.startActivity(intent);
    }
}
