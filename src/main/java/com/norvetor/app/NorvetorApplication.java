/*
 * On start, stores this object as a static singleton, builds the app version and a user agent from
 * the package info and OS release, then creates the shared job queue and initialises Parse. Other
 * code reads these statics and getters only after onCreate has run.
 */
package com.norvetor.app;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.parse.Parse;
import com.path.android.jobqueue.JobManager;

/**
 * Application entry point: holds the one job queue that every background job runs on and
 * initialises Parse before any screen starts.
 */
public class NorvetorApplication extends Application {
    public static String userAgent;
    public static String appVersion;

    private static NorvetorApplication instance;
    private JobManager jobManager;

    public static NorvetorApplication getInstance() {
        return instance;
    }

    public Context getAppContext() {
        return getApplicationContext();
    }

    public JobManager getJobManager() {
        return jobManager;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Until this assignment runs, getInstance() returns null.
        instance = this;

        try {
            appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            appVersion = "";
        }
        // If the version lookup fails, appVersion is empty and the agent has two spaces in a row,
        // for example "androidapp  9" instead of "androidapp 1.2 9".
        userAgent = "androidapp " + appVersion + " " + Build.VERSION.RELEASE;

        jobManager = new JobManager(this);
        Parse.initialize(this, "YOUR_PARSE_APPLICATION_ID", "YOUR_PARSE_CLIENT_KEY");
    }
}
