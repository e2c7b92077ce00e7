/*
 * Stand-in for the GCM client library's GCMRegistrar: a plain push stand-in written for this
 * project. register() makes a registration id at once, keeps it in the app's SharedPreferences
 * and hands it to the app's <package>.GCMIntentService; deliverMessage() hands that service a
 * message. Both start the service with the intent GCMBaseIntentService.onHandleIntent reads.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

public final class GCMRegistrar {

	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";
	static final String EXTRA_REGISTRATION_ID = "registration_id";

	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";

	private GCMRegistrar() {
	}

	/** Every device can take push messages here. */
	public static void checkDevice(Context context) {
	}

	/** The manifest is not checked. */
	public static void checkManifest(Context context) {
	}

	/** The stored registration id, or "" when the app has not registered. */
	public static String getRegistrationId(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(PROPERTY_REG_ID, "");
	}

	/**
	 * The GCM library asks the server for the id and returns before it arrives; here the id is
	 * built at once from the sender ids and a random UUID, stored, and then handed to the service.
	 */
	public static void register(Context context, String... senderIds) {
		StringBuilder regId = new StringBuilder();
		for (String senderId : senderIds) {
			regId.append(senderId).append('-');
		}
		regId.append(UUID.randomUUID());
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
				.putString(PROPERTY_REG_ID, regId.toString()).commit();

		Intent intent = new Intent(ACTION_REGISTRATION);
		intent.putExtra(EXTRA_REGISTRATION_ID, regId.toString());
		startService(context, intent);
	}

	/** Delivers a push message whose data are the extras (e.g. "msg"), as if it came from GCM. */
	public static void deliverMessage(Context context, Bundle extras) {
		Intent intent = new Intent(ACTION_MESSAGE);
		intent.putExtras(extras);
		startService(context, intent);
	}

	private static void startService(Context context, Intent intent) {
		intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
		context.startService(intent);
	}
}
