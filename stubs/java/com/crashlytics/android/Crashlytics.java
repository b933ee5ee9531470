// Stand-in for Crashlytics, for tests and local runs: start(Context) "starts" crash reporting,
// which here only records that it was started.
package com.crashlytics.android;

import android.content.Context;

public class Crashlytics {

    /** True once start(Context) has been called; tests may reset it. */
    public static volatile boolean started;

    public static synchronized void start(Context context) {
        // Installs no crash handler.
        started = true;
    }
}
