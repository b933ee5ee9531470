/*
 * Click listener that forwards each click to LoginActivity.register, whatever view was clicked.
 */
package com.norvetor.app.activity;

import android.view.View;

class LoginClickListener implements View.OnClickListener {
    final LoginActivity activity;

    LoginClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.register();
    }
}
