/*
 * Handles Google Cloud Messaging callbacks; each one logs under the app's package name, and only
 * registration does more work, starting a subscription with the new registration id.
 */
package br.com.solvovia.puxxa;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

public class PuxxaGCMService extends GCMBaseIntentService {
	
	@Override
	protected void onError(Context context, String error) {
		Log.d(context.getPackageName(), "onError: " + error);                
	}

	@Override
	protected void onRegistered(Context context, String regId) {
		Log.d(context.getPackageName(), "onRegistered: "+ regId);          
		// The Application object is the context, so subscription callbacks fire only if it
		// implements PuxxaCallback; no user is sent.
		new SubscribeTask(getApplication(), null, regId).execute(); 
	}

	@Override
	protected void onUnregistered(Context context, String regId) {
		Log.d(context.getPackageName(), "onUnregistered: "+ regId);     
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Log.d(context.getPackageName(), "onMessage");
	}

}
