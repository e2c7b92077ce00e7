/*
 * Stand-in for Google Analytics v2's GoogleAnalytics: a plain analytics stand-in written for this
 * project. Hands out one stand-in Tracker per tracking id.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GoogleAnalytics {

	private static GoogleAnalytics instance;

	private Map<String, Tracker> trackers = new HashMap<String, Tracker>();

	/**
	 * The context is ignored here, unlike the SDK, which keeps it.
	 */
	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	public synchronized Tracker getTracker(String trackingId) {
		Tracker tracker = trackers.get(trackingId);
		if (tracker == null) {
			tracker = new Tracker(trackingId);
			trackers.put(trackingId, tracker);
		}
		return tracker;
	}
}
