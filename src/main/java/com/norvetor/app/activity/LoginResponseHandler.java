/*
 * Handles the JSON reply to LoginActivity's submit request: a success hands the body to
 * handleLoginResponse, while a failure logs an analytics event, shows the error text and scrolls
 * the form to its bottom.
 */
package com.norvetor.app.activity;

import android.view.View;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.norvetor.app.R;
import com.norvetor.app.event.AnalyticsEventJob;

import org.apache.http.Header;
import org.json.JSONObject;

class LoginResponseHandler extends JsonHttpResponseHandler {
    final LoginActivity activity;

    LoginResponseHandler(LoginActivity activity, String encoding) {
        super(encoding);
        this.activity = activity;
    }

    @Override
    public void onSuccess(int status, Header[] headers, JSONObject response) {
        activity.handleLoginResponse(response);
    }

    /**
     * The loopj handler calls onFinish after either onSuccess or onFailure, so the send label and
     * the hidden spinner are restored for both outcomes.
     */
    @Override
    public void onFinish() {
        activity.submitButton.setText(R.string.send);
        activity.submitSpinner.setVisibility(View.GONE);
    }

    @Override
    public void onFailure(int status, Header[] headers, Throwable error, JSONObject content) {
        AnalyticsEventJob.logEvent("error creation submit ", "error creation", error.getMessage(), null);
        activity.errorText.setVisibility(View.VISIBLE);
        activity.scrollView.fullScroll(View.FOCUS_DOWN);
    }

    @Override
    public void onStart() {
        // Nothing
    }
}
