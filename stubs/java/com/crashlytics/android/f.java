// Stand-in for Crashlytics' obfuscated entry point (f), for tests and local runs: a(Context)
// "starts" crash reporting, which here only records that it was started.
package com.crashlytics.android;

import android.content.Context;

public class f {

    /** True once a(Context) has been called; tests may reset it. */
    public static volatile boolean started;

    public static synchronized void a(Context context) {
        started = true;
    }
}
