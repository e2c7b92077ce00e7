/*
 * Stand-in for the GCM client library's GCMBaseIntentService: a plain push stand-in written for
 * this project. Turns the intents GCMRegistrar starts the service with into onRegistered and
 * onMessage calls.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

	protected GCMBaseIntentService() {
		super("GCMIntentService");
	}

	/** Public, so that a test may hand the started intent to the service on its own thread. */
	@Override
	public final void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		// Here every registration intent goes to onRegistered; the GCM library instead calls
		// onError or onUnregistered when that intent carries an error or unregistered extra.
		if (GCMRegistrar.ACTION_REGISTRATION.equals(intent.getAction())) {
			onRegistered(context, intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID));
		} else if (GCMRegistrar.ACTION_MESSAGE.equals(intent.getAction())) {
			onMessage(context, intent);
		}
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);
}
