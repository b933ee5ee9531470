// Stand-in for the Facebook SDK's Session, for tests and local runs: a session opens at once
// (no login screen), grants the permissions asked for, carries a generated access token and
// calls its status callbacks on the main thread. The opened session stays "cached" until
// closeAndClearTokenInformation, so openActiveSessionFromCache finds it.
// The signed-in user is set with setStandInUser; without it a default user with an email is used.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class NewPermissionsRequest {
        final Activity activity;
        final List<String> permissions;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            this.activity = activity;
            this.permissions = permissions == null
                    ? new ArrayList<String>() : new ArrayList<String>(permissions);
        }
    }

    private static final String DEFAULT_ID = "100000000000001";
    private static final String DEFAULT_FIRST_NAME = "Test";
    private static final String DEFAULT_LAST_NAME = "User";
    private static final String DEFAULT_EMAIL = "test.user@example.com";

    private static Session activeSession;
    private static Session cachedSession;

    private static boolean userSet;
    private static String userId;
    private static String userFirstName;
    private static String userLastName;
    private static String userEmail;

    private final List<String> permissions = new CopyOnWriteArrayList<String>();
    private final List<StatusCallback> callbacks = new CopyOnWriteArrayList<StatusCallback>();
    private volatile SessionState state = SessionState.CREATED;
    private volatile String accessToken;

    private Session() {
    }

    /** Sets the user the stand-in signs in as. email may be null (then the user has no "email"). */
    public static synchronized void setStandInUser(String id, String firstName, String lastName,
                                                   String email) {
        userSet = true;
        userId = id;
        userFirstName = firstName;
        userLastName = lastName;
        userEmail = email;
    }

    /** Forgets the stand-in user, the active session and the cached session. */
    public static synchronized void resetStandIn() {
        userSet = false;
        userId = null;
        userFirstName = null;
        userLastName = null;
        userEmail = null;
        activeSession = null;
        cachedSession = null;
    }

    /** The user a me request answers with: the one set by setStandInUser, else the default. */
    static synchronized GraphUser standInUser() {
        if (userSet) {
            return new GraphUser(userId, userFirstName, userLastName, userEmail);
        }
        return new GraphUser(DEFAULT_ID, DEFAULT_FIRST_NAME, DEFAULT_LAST_NAME, DEFAULT_EMAIL);
    }

    public static synchronized Session getActiveSession() {
        return activeSession;
    }

    public static Session openActiveSession(Activity activity, boolean allowLoginUI,
                                            List<String> permissions, StatusCallback callback) {
        Session session;
        synchronized (Session.class) {
            if (!allowLoginUI && cachedSession == null) {
                return null;
            }
            // Opens at once; the SDK shows the Facebook login screen and opens only after the user
            // agrees.
            session = new Session();
            if (permissions != null) {
                session.permissions.addAll(permissions);
            }
            // A random token; the SDK's token comes from Facebook's servers.
            session.accessToken = "standin-" + UUID.randomUUID().toString().replace("-", "");
            session.state = SessionState.OPENED;
            if (callback != null) {
                session.callbacks.add(callback);
            }
            activeSession = session;
            cachedSession = session;
        }
        session.postStateChange(SessionState.OPENED);
        return session;
    }

    public static Session openActiveSession(Activity activity, boolean allowLoginUI,
                                            StatusCallback callback) {
        return openActiveSession(activity, allowLoginUI, null, callback);
    }

    /** Returns the cached (still open) session and makes it the active one, or null if none. */
    public static synchronized Session openActiveSessionFromCache(Context context) {
        if (cachedSession == null) {
            return null;
        }
        activeSession = cachedSession;
        return cachedSession;
    }

    public boolean isOpened() {
        SessionState current = state;
        return current == SessionState.OPENED || current == SessionState.OPENED_TOKEN_UPDATED;
    }

    public List<String> getPermissions() {
        return Collections.unmodifiableList(new ArrayList<String>(permissions));
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void removeCallback(StatusCallback callback) {
        callbacks.remove(callback);
    }

    /** The stand-in shows no login screen, so there is never a result for it to handle. */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode,
                                    Intent data) {
        return false;
    }

    public void requestNewPublishPermissions(NewPermissionsRequest request) {
        if (!isOpened()) {
            throw new UnsupportedOperationException(
                    "Session: an attempt was made to request new permissions for a session"
                            + " that is not open");
        }
        // Grants every permission at once; the SDK asks the user, who may refuse.
        for (String permission : request.permissions) {
            if (!permissions.contains(permission)) {
                permissions.add(permission);
            }
        }
        state = SessionState.OPENED_TOKEN_UPDATED;
        postStateChange(SessionState.OPENED_TOKEN_UPDATED);
    }

    public void closeAndClearTokenInformation() {
        synchronized (Session.class) {
            if (cachedSession == this) {
                cachedSession = null;
            }
        }
        boolean wasClosed = state == SessionState.CLOSED;
        accessToken = null;
        permissions.clear();
        state = SessionState.CLOSED;
        if (!wasClosed) {
            postStateChange(SessionState.CLOSED);
        }
    }

    /** Calls the callbacks registered at delivery time, on the main thread. */
    private void postStateChange(final SessionState newState) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (StatusCallback callback : callbacks) {
                    // A callback may remove another one while this loop runs.
                    if (callbacks.contains(callback)) {
                        callback.call(Session.this, newState, null);
                    }
                }
            }
        });
    }
}
