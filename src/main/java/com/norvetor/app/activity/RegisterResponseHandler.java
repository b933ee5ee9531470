/*
 * Handles the server's reply to the Facebook login request. A body saying the account has an email
 * stores the profile and cookie in preferences and opens the feed; otherwise the screen switches
 * to registration. onFinish then clears Facebook loading and, in register mode, resets the submit
 * button.
 */
package com.norvetor.app.activity;

import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.norvetor.app.R;
import com.norvetor.app.event.AnalyticsEventJob;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class RegisterResponseHandler extends AsyncHttpResponseHandler {

    final LoginActivity activity;

    RegisterResponseHandler(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(int i, Header[] headers, byte[] bytes) {
        // The cookie is read before parsing so that it can be checked once the body confirms an
        // email.
        String cookie = activity.getCookieId();
        String email = null;
        boolean hasEmail = false;
        JSONObject json;
        try {
            json = new JSONObject(new String(bytes, "UTF-8"));
            // Only the exact string "true" counts; a missing key gives "" and so false.
            hasEmail = json.optString("hasEmail").equals("true");
            // optString returns "" for a missing key, so email is never null past this point.
            email = json.optString("email");
        } catch (JSONException | UnsupportedEncodingException e) {
            Toast.makeText(activity, R.string.errorConnexionServeur, Toast.LENGTH_SHORT).show();
            // On bad JSON the method returns early, but the library still calls onFinish
            // afterwards, which clears the loading state.
            return;
        }

        Log.d("LoginActivity", "has: " + hasEmail + " / " + email );
        if (hasEmail && !email.isEmpty()) {

            if (! cookie.isEmpty()) {

                SharedPreferences.Editor editor = activity.prefs.edit();
                editor.putString("email", email);
                editor.putString("username", activity.name);
                editor.putString("firstname", activity.firstname);
                editor.putString("lastname", activity.lastname);
                // The stored picture is the Facebook Graph large profile image URL, built from
                // fbId.
                editor.putString("picture", "http://graph.facebook.com/" + activity.fbId
                        + "/picture?type=large");
                editor.putString("id", activity.fbId);
                editor.putString("cookie_id", cookie);
                // commit writes synchronously, so the values are saved before the feed opens.
                editor.commit();

                activity.openFeed();
            } else {
                AnalyticsEventJob.logEvent("login facebook : no cookie received", "error login");
                Toast.makeText(activity, R.string.errorConnexionServeur, Toast.LENGTH_SHORT).show();
            }
        } else {
            // registerMode is the flag onFinish checks to relabel the button as register.
            activity.registerMode = true;
            activity.switchToRegister();
        }
    }

    @Override
    public void onFinish() {
        activity.setFacebookLoading(false);
        if (activity.registerMode) {
            activity.submitButton.setText(R.string.register);
            activity.submitSpinner.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
        Log.d("LoginActivity", "facebook register onFailure " + throwable.getMessage());
        AnalyticsEventJob.logEvent("error facebook login ", "error login", throwable.getMessage(), null);
        Toast.makeText(activity, R.string.errorConnexionServeur, Toast.LENGTH_SHORT).show();
    }
}
