/*
 * Subscribes this device with a push notification web service in the background and remembers the
 * subscriber id it returns. doInBackground reads the service settings, stores the device token,
 * finds an account email and sends one HTTP GET whose JSON reply holds the id. onPostExecute
 * stores that id where the next run reads it back, then notifies the context if it implements
 * PuxxaCallback. A null result at any step means failure.
 */
package br.com.solvovia.puxxa;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Patterns;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class SubscribeTask extends AsyncTask<Void, Void, String> {

	private static final String GOOGLE = "com.google";
	private static final String PUSH_SUBSCRIBER = "PUSH_SUBSCRIBER";
	private static final String DEVICE_TOKEN = "DEVICE_TOKEN";
	private static final String PUSH_SERVICE_NAME = "push_service_name";
	private static final String PUSH_SERVICE_TOKEN = "push_service_token";
	private static final String PUSH_SERVICE_SANDBOX = "push_service_sandbox";
	
	private Boolean isSandbox = false;
	
	/**
	 * Both endpoints can be replaced through the puxxa.url and puxxa.url.sandbox system
	 * properties.
	 */
	private static final String URL = System.getProperty("puxxa.url", "https://api.notify.example/api/subscribe");
	private static final String URL_SANDBOX = System.getProperty("puxxa.url.sandbox", "https://sandbox.notify.example/api/subscribe");
	
	private String user;
	private String deviceId;
	private Context context;
	
	public SubscribeTask(Context context, String user, String deviceId) {
		this.context = context;
		this.user = user;
		this.deviceId = deviceId;
		String sandbox = Puxxa.getString(context, PUSH_SERVICE_SANDBOX);
		// Only the text true, in any letter case, turns sandbox on; null or any other value keeps
		// the regular endpoint.
		if (sandbox!=null && sandbox.equalsIgnoreCase("true")) {
			isSandbox = true;
			Log.d("Puxxa SDK", "Sandbox MODE!");
		}
	}
	
	@Override
	protected String doInBackground(Void... params) {
		String result;
		String pushToken = Puxxa.getString(context, PUSH_SERVICE_TOKEN);
		String serviceName = Puxxa.getString(context, PUSH_SERVICE_NAME);
		
		// With either setting missing no request is sent, and the null result makes onPostExecute
		// report didNotSubscribe.
		if (pushToken==null || pushToken.equals("") || serviceName==null || serviceName.equals("")) {
        	Log.e("Puxxa SDK", "Subscribe: Verifique a configura√ß√£o do seu strings.xml, configura√ß√µes n√£o encontradas!");
        	return null;
        }
		
		SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor settingEditor = setting.edit();
		// The device token is saved before the request, so it is kept even when the subscription
		// fails.
		settingEditor.putString(DEVICE_TOKEN, deviceId);
		settingEditor.commit();
		
		
		String url = getUrl();
		
		// The login parameter is appended only for a non-empty user; its value, encoded, is
		// filled in by String.format below.
		if (user!=null && !user.equals("")) {
			url += ("&login=%s");
		}
		
		// A null email, when no account matches, skips the request below and ends in null.
		String email = getAccountName(context);
		Log.d("Puxxa SDK", "Email a ser registrado: "+email);
		
		// An id saved by an earlier success is sent back; PersistenceUtil's copy is tried when the
		// preference is empty.
		String subscriber = setting.getString(PUSH_SUBSCRIBER, "");
		if (subscriber==null || subscriber.equals("")) {
			subscriber = PersistenceUtil.readSubscriberProperties(context);
		}
		if (pushToken!=null && !pushToken.equals("") && serviceName!=null && !serviceName.equals("") && email!=null && !email.equals("") && deviceId!=null && !deviceId.equals("")) {
			// Extra format arguments are ignored, so the encoded user is used only when the login
			// placeholder was appended; for user u1 the URL ends with &login=u1.
			url = String.format(url, pushToken, serviceName, subscriber, email, deviceId, Uri.encode(user));
			
			HttpClient httpclient = new DefaultHttpClient();
		    HttpGet httpget = new HttpGet(url);

		    try {
		    	HttpResponse response = httpclient.execute(httpget);
		    	HttpEntity entity = response.getEntity();
	    		if (entity != null) {
	    		    InputStream instream = entity.getContent();
	    		    result= convertStreamToString(instream);

	    		    instream.close();
		    		// Success means the word success anywhere in the lowercased body; any other
		    		// body is thrown, caught below and printed, leaving a null result.
		    		if (result!=null && result.toLowerCase().contains("success")) {
		    			
		    			Log.v("Puxxa SDK Subscribe", result);
		    			JSONObject resp = new JSONObject(result);
		    			JSONObject data = resp.getJSONObject("data");
		    			if (data!=null) {
		    				// A missing data object or subscriber field makes org.json throw
		    				// JSONException, caught like any other failure; an empty id falls
		    				// through to null.
		    				String subsc = data.getString("subscriber");
		    				if (subsc!=null && !subsc.equals("")) {
		    					return subsc;
		    				}
		    			}
		    			
		    		} else {
		    			throw new Exception(result);
		    		}
	    		}
		    } catch (Exception e) {
		        e.printStackTrace();
		    } finally {
		        // Shuts the connection manager down after every attempt, whether it succeeded or
		        // threw.
		        httpclient.getConnectionManager().shutdown();
		    }
		}
		
		return null;
	}
	
	private String getUrl() {
		// The order of the %s placeholders must match the arguments passed to String.format:
		// token, service, subscriber, account, regid (then login, when it is appended).
		String url = URL+"?token=%s&service=%s&subscriber=%s&pushservicetype=gcm&account=%s&regid=%s";
		if (isSandbox) {
			url = URL_SANDBOX+"?token=%s&service=%s&subscriber=%s&pushservicetype=gcm&account=%s&regid=%s";
		}
		return url;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// Runs on the main thread; a non-null result is the new subscriber id.
		if (result!=null) {
			SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor settingEditor = setting.edit();
			settingEditor.putString(PUSH_SUBSCRIBER, result);
			settingEditor.commit();
			try {
				// A failed file save is ignored; the preference written just above still holds the
				// id.
				PersistenceUtil.saveSubscriberProperties(context, result);
			} catch (Exception e) {
				//fail silence
			}
			Log.d("Puxxa SDK", "Subscribed with Success!");
			
			// Without PuxxaCallback on the context, the outcome is only logged.
			if (context instanceof PuxxaCallback) {
				PuxxaCallback callback = (PuxxaCallback)context;
				callback.didSubscribe();
			}
			
		} else {
			Log.e("Puxxa SDK", "No subscribed!");
			
			if (context instanceof PuxxaCallback) {
				PuxxaCallback callback = (PuxxaCallback)context;
				callback.didNotSubscribe();
			}
			
		}
	}

	private String getAccountName(Context context) {  
		String accountName = null;  
		Pattern emailPattern = Patterns.EMAIL_ADDRESS;
		AccountManager accountManager = AccountManager.get(context);  
		Account[] accounts = accountManager.getAccounts();  
		// Returns the first account of type com.google whose name matches Android's email pattern,
		// or null when none does.
		for (Account account : accounts) {  
			if (GOOGLE.equals(account.type)) {  
				if (emailPattern.matcher(account.name).matches()) {  
					accountName = account.name;  
					break;
				}  
			}   
		}  
		return accountName;  
	} 
	
	/**
	 * Appends a newline after every line read, so a one-line reply gives that line plus a newline;
	 * if reading fails, the text read so far is returned.
	 */
	private String convertStreamToString(InputStream is) {
	    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
	    StringBuilder sb = new StringBuilder();
	    String line = null;
	    try {
	        while ((line = reader.readLine()) != null) {
	            sb.append(line + "\n");
	        }
	    } catch (IOException e) {
	        e.printStackTrace();
	    } finally {
	        try {
	            is.close();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	    }
	    return sb.toString();
	}
	
}
