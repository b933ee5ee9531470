/*
 * Saves the Facebook user id through userHelper when the me request returns a user; a null user is
 * ignored without any feedback.
 */
package com.norvetor.app.activity;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.model.GraphUser;

class FlashUserCallback implements Request.GraphUserCallback {

    final FlashActivity activity;

    FlashUserCallback(FlashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompleted(GraphUser graphUser, Response response) {
        if (graphUser != null) {
            activity.userHelper.saveFacebookId(graphUser.getId());
        }
    }
}
