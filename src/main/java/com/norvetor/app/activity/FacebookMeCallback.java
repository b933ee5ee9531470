/*
 * Receives the Facebook profile after login, copies it onto LoginActivity and then hands the email
 * to sendFacebookLogin. A missing user instead logs the raw response, shows a server error and
 * clears the loading state.
 */
package com.norvetor.app.activity;

import android.util.Log;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.norvetor.app.R;
import com.norvetor.app.event.AnalyticsEventJob;

class FacebookMeCallback implements Request.GraphUserCallback {

    final FacebookLoginCallback parent;

    FacebookMeCallback(FacebookLoginCallback loginCallback) {
        parent = loginCallback;
    }

    @Override
    public void onCompleted(GraphUser graphUser, Response response) {
        if (graphUser != null) {
            Log.d("LoginActivity", "facebook ok with user");
            // These fields must be set before sendFacebookLogin, because RegisterResponseHandler
            // later stores name, firstname, lastname and fbId in preferences.
            parent.activity.name = graphUser.getName();
            parent.activity.lastname = graphUser.getLastName();
            parent.activity.firstname = graphUser.getFirstName();
            parent.activity.fbId = graphUser.getId();
            // The token comes from the globally active session, not from the request's response.
            parent.activity.fbToken = Session.getActiveSession().getAccessToken();
            String email = parent.activity.getFacebookEmail(graphUser);

            parent.activity.sendFacebookLogin(email);
        } else {
            AnalyticsEventJob.logEvent("fbc response", "login", response.toString(), null);
            Toast.makeText(parent.activity, R.string.errorConnexionServeur, Toast.LENGTH_SHORT).show();
            parent.activity.setFacebookLoading(false);
        }
    }
}
