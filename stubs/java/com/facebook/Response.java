// Stand-in for the Facebook SDK's Response, for tests and local runs: the answer to a stand-in
// Request, holding either the user or an error message; only toString is used by the app.
package com.facebook;

import com.facebook.model.GraphUser;

public class Response {

    private final GraphUser user;
    private final String error;

    Response(GraphUser user, String error) {
        this.user = user;
        this.error = error;
    }

    @Override
    public String toString() {
        return "{Response: graphObject: " + (user == null ? "null" : user.asMap())
                + ", error: " + (error == null ? "null" : error) + "}";
    }
}
