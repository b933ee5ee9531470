// Stand-in for Google Analytics' GoogleAnalytics, for tests and local runs: hands out stand-in
// Trackers and keeps every screen view they send in the public list screenViews (screen names,
// in the order sent), which tests can read and clear.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GoogleAnalytics {

    /** Screen names of all screen views sent by any Tracker, oldest first. */
    public static final List<String> screenViews = new CopyOnWriteArrayList<String>();

    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }

    /** The stand-in does not read the tracker's XML configuration; it only names the resource. */
    public Tracker newTracker(int configResId) {
        return new Tracker("xml-resource-" + configResId);
    }
}
