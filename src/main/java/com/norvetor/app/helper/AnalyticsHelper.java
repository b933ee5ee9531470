/*
 * Keeps one Google Analytics tracker per TrackerType and sends screen-view hits through the app
 * tracker. getTracker creates each tracker the first time it is asked for and returns the same one
 * afterwards.
 */
package com.norvetor.app.helper;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.norvetor.app.R;

import java.util.HashMap;

public class AnalyticsHelper {
	static HashMap<TrackerType, Tracker> trackers = new HashMap<TrackerType, Tracker>();
	
	/**
	 * Synchronized so that two threads asking for the same type at once cannot both create and
	 * store a tracker. GLOBAL_TRACKER and ECOMMERCE_TRACKER are both built from the same XML
	 * configuration.
	 */
	synchronized static Tracker getTracker(Context context, TrackerType trackerId) {
		Tracker tracker = null;
		
		if (!trackers.containsKey(trackerId)) {
			 GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
			 if (trackerId == TrackerType.APP_TRACKER) {
			   tracker = analytics.newTracker("UA-XXXXXXXX-X");
			 } else if (trackerId == TrackerType.GLOBAL_TRACKER) {
			       tracker = analytics.newTracker(R.xml.global_tracker);
			 } else {
			       tracker = analytics.newTracker(R.xml.global_tracker);
			 }
			 trackers.put(trackerId, tracker);
		}
		return trackers.get(trackerId);
	}
	
	public static void sendScreenView(String name, Context context) {
		// Get tracker.
		Tracker tracker = getTracker(context, TrackerType.APP_TRACKER);
		 
		// The name is set on the shared tracker itself, so the hit built on the next line carries
		// it.
		tracker.setScreenName(name);
		 
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
}
