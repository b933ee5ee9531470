/*
 * Routes the reset-password reply back to ResetPasswordActivity. After success or failure alike,
 * it undoes the busy state that ResetSubmitListener set.
 */
package com.norvetor.app.activity;

import android.view.View;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.norvetor.app.R;

import org.apache.http.Header;

class ResetResponseHandler extends AsyncHttpResponseHandler {

    final ResetPasswordActivity activity;

    ResetResponseHandler(ResetPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(int i, Header[] headers, byte[] bytes) {
        activity.handleResetResponse(bytes);
    }

    @Override
    public void onFinish() {
        activity.submitSpinner.setVisibility(View.GONE);
        activity.submitButton.setEnabled(true);
        activity.submitButton.setText(R.string.send);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
        if (statusCode == 404) {
            // A 404 body goes to handleResetResponse just like a success, so the activity handles
            // that reply itself; any other failure only shows a server error.
            activity.handleResetResponse(bytes);
        } else {
            Toast.makeText(activity, R.string.errorConnexionServeur, Toast.LENGTH_SHORT).show();
        }
    }
}
