/*
 * Stand-in for Google Analytics v2's EasyTracker: a plain analytics stand-in written for this
 * project. Logs activity starts and stops (tag "GAStandIn") and offers the app's default
 * stand-in Tracker.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.util.Log;

public class EasyTracker {

	private static final EasyTracker INSTANCE = new EasyTracker();
	/**
	 * A fixed id, where the SDK reads the tracking id from the app's resources.
	 */
	private static final Tracker TRACKER = new Tracker("EasyTracker");

	public static EasyTracker getInstance() {
		return INSTANCE;
	}

	public static Tracker getTracker() {
		return TRACKER;
	}

	public void activityStart(Activity activity) {
		Log.i(Tracker.TAG, "activityStart " + activity.getClass().getName());
	}

	public void activityStop(Activity activity) {
		Log.i(Tracker.TAG, "activityStop " + activity.getClass().getName());
	}
}
