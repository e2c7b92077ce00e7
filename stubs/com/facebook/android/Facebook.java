/*
 * Stand-in for the Facebook Android SDK's Facebook class: a plain sign-in stand-in written for
 * this project. authorize() signs in at once, with no dialog and no network, as the identity
 * given by the JVM system properties facebook.email, facebook.id and facebook.name.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Facebook {

	private String appId;
	private String accessToken;

	public Facebook(String appId) {
		this.appId = appId;
	}

	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		// The token is the app id and a random UUID, not one issued by the server.
		accessToken = appId + "-" + UUID.randomUUID();
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		listener.onComplete(values);
	}

	/** Nothing to do: authorize() has already finished. */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	public String getAccessToken() {
		return accessToken;
	}

	/** Answers the graph path "me" with the signed-in identity as JSON (id, name, email). */
	String request(String graphPath) {
		if (accessToken == null) {
			throw new FacebookError("No session: authorize first");
		}
		if (!"me".equals(graphPath)) {
			throw new FacebookError("Unknown graph path: " + graphPath);
		}
		try {
			JSONObject me = new JSONObject();
			me.put("id", System.getProperty("facebook.id", "100000000000001"));
			me.put("name", System.getProperty("facebook.name", "Facebook User"));
			me.put("email", System.getProperty("facebook.email", "facebook.user@example.com"));
			return me.toString();
		} catch (JSONException e) {
			throw new FacebookError(e.getMessage());
		}
	}

	/**
	 * Only drops the token; the SDK's logout also clears cookies and expires the session.
	 */
	String logout(Context context) {
		accessToken = null;
		return "true";
	}

	public static interface DialogListener {

		public void onComplete(Bundle values);

		public void onFacebookError(FacebookError e);

		public void onError(DialogError e);

		public void onCancel();
	}
}
