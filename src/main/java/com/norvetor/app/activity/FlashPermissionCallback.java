package com.norvetor.app.activity;

import com.facebook.Session;
import com.facebook.SessionState;

/**
 * Makes sure the open Facebook session has publish permissions before asking for the user.
 */
class FlashPermissionCallback implements Session.StatusCallback {

    final FlashActivity activity;

    FlashPermissionCallback(FlashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void call(Session session, SessionState sessionState, Exception e) {
        if (session.isOpened()) {
            // With every publish permission granted the user is requested at once; otherwise
            // permissions are requested and this callback runs again, with the exception set when
            // the user declined them, which ends the asking.
            if (session.getPermissions().containsAll(FlashActivity.PUBLISH_PERMISSIONS)) {
                activity.requestMe(session);
            } else if (e == null) {
                Session.NewPermissionsRequest newPermissionsRequest = new Session
                        .NewPermissionsRequest(activity, FlashActivity.PUBLISH_PERMISSIONS);
                session.requestNewPublishPermissions(newPermissionsRequest);
            }
        }
    }
}
