/*
 * Keys AnalyticsHelper's tracker map. ECOMMERCE_TRACKER is built from the same configuration as
 * GLOBAL_TRACKER.
 */
package com.norvetor.app.helper;

public enum TrackerType {
	APP_TRACKER,
	GLOBAL_TRACKER,
	ECOMMERCE_TRACKER
}
