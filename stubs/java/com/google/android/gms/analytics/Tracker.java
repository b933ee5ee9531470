// Stand-in for Google Analytics' Tracker, for tests and local runs: setScreenName(String) sets the
// current screen name and send(hit) records a screen view of that name in
// GoogleAnalytics.screenViews.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    private final String trackingId;
    private volatile String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    /** Sets the screen name sent with the following hits. */
    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        // Ignores the hit and records locally.
        GoogleAnalytics.screenViews.add(screenName);
    }
}
