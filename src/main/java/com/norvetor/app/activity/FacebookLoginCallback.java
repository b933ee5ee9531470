/*
 * Reacts to Facebook session changes on the login screen. An open session shows the loading state
 * and fires an asynchronous me request, whose FacebookMeCallback reaches the activity through this
 * object. Any other state clears loading.
 */
package com.norvetor.app.activity;

import com.facebook.Request;
import com.facebook.Session;
import com.facebook.SessionState;

class FacebookLoginCallback implements Session.StatusCallback {

    final LoginActivity activity;

    FacebookLoginCallback(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void call(Session session, SessionState sessionState, Exception e) {
        if (session.isOpened()) {
            activity.setFacebookLoading(true);
            Request request = Request.newMeRequest(session, new FacebookMeCallback(this));
            request.executeAsync();
        } else {
            activity.setFacebookLoading(false);
        }
    }
}
