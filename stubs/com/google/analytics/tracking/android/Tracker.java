/*
 * Stand-in for Google Analytics v2's Tracker: a plain analytics stand-in written for this project.
 * Sends nothing: it logs what is tracked (tag "GAStandIn") and keeps every transaction tracked,
 * by any tracker, in SENT_TRANSACTIONS (oldest first) for tests to read.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Tracker {

	static final String TAG = "GAStandIn";

	public static final List<Transaction> SENT_TRANSACTIONS = Collections.synchronizedList(new ArrayList<Transaction>());

	private String trackingId;
	private boolean startSession;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void setStartSession(boolean startSession) {
		this.startSession = startSession;
	}

	public void trackView(String appScreen) {
		Log.i(TAG, trackingId + (startSession ? " new session," : "") + " view " + appScreen);
		startSession = false;
	}

	public void trackTransaction(Transaction transaction) {
		// Unlike the SDK, sending a transaction leaves a pending setStartSession for the next
		// trackView.
		SENT_TRANSACTIONS.add(transaction);
		Log.i(TAG, trackingId + " transaction " + transaction);
	}
}
