// Stand-in for the Facebook SDK's Request, for tests and local runs: only the "me" request,
// answered on the main thread with the stand-in user of an open Session (or with no user and an
// error Response when the session is not open).
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Request {

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    private final Session session;
    private final GraphUserCallback callback;

    private Request(Session session, GraphUserCallback callback) {
        this.session = session;
        this.callback = callback;
    }

    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        return new Request(session, callback);
    }

    public void executeAsync() {
        // Answers locally; the SDK's Request fetches the user from the Graph API.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GraphUser user = null;
                String error = null;
                if (session != null && session.isOpened()) {
                    user = Session.standInUser();
                } else {
                    error = "session is not open";
                }
                if (callback != null) {
                    callback.onCompleted(user, new Response(user, error));
                }
            }
        });
    }
}
