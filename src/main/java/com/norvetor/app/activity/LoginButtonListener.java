/*
 * Click listener that hands every click to LoginActivity.loginWithFacebook and does nothing else.
 */
package com.norvetor.app.activity;

import android.view.View;

class LoginButtonListener implements View.OnClickListener {
    final LoginActivity activity;

    LoginButtonListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.loginWithFacebook();
    }
}
