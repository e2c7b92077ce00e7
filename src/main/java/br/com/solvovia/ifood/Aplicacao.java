/*
 * Application subclass that holds state shared by every screen: the current order (Pedido), cached
 * login email and password, the optional Facebook session and a version flag. On start it builds
 * the Facebook object when an id is configured and registers for push messages with the stored
 * user email. Login data lives in private SharedPreferences named by the company group string, and
 * user(), isLogged() and logout() read or write the same three keys there. rastrearPedido()
 * reports the current order as an analytics transaction to two trackers.
 */
package br.com.solvovia.ifood;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import br.com.solvovia.ifood.model.ItemPedido;
import br.com.solvovia.ifood.model.Pedido;
import br.com.solvovia.ifood.utils.ImageDownloader;
import br.com.solvovia.puxxa.Puxxa;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Item;
import com.google.analytics.tracking.android.Tracker;
import com.google.analytics.tracking.android.Transaction;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

public class Aplicacao extends Application {
	
	public static final String SETTING_AVALIACAO = "SETTING_AVALIACAO"; 
	public static final String GENERIC_TRACKER_UA = "UA-XXXXXXXX-X";
 	private Facebook facebook;
	private Boolean versionOk;
	private Pedido pedido;
	private String email;
	private String password;
	
	/**
	 * The order exists from construction, so getPedido() returns a non-null order until setPedido
	 * replaces it.
	 */
	public Aplicacao() {
		this.pedido = new Pedido();
	}
	
	/**
	 * Static and shared across all screens; getImageDownloader returns this same instance.
	 */
	public static ImageDownloader ImageDownloader = new ImageDownloader();
	
	@Override
	public void onCreate() {
		super.onCreate();
		// The Facebook object is created only for a non-empty id; otherwise getFacebook() returns
		// null.
		String facebookId = getString(R.string.facebook_id);
		if (facebookId != null && !facebookId.equals("")) {
			this.facebook = new Facebook(facebookId);
		}
		String gcmProjectId = getString(R.string.google_project_id);
        // user() runs here to supply the stored email, which is null before any login, and as a
        // side effect it caches email and password in the fields.
        Puxxa.registrar(this, gcmProjectId, user().get("LoggedUserEmail"));
	}
	
	public String getCompanyGroup() {
		return getResources().getString(R.string.companyGroup);
	}
	
	/**
	 * Builds a fresh map on each call from the company-group preferences; absent keys give null
	 * values, and DeliveryCompany is always the company group. It also overwrites the cached email
	 * and password fields.
	 */
	public  Map<String, String> user() {
		Map<String, String> user = new HashMap<String, String>();
		String email = null;
		String pass = null;
		String nome = null;
		SharedPreferences setting = getSharedPreferences(getCompanyGroup(), Context.MODE_PRIVATE);
		if (setting != null){
			email = setting.getString("LoggedUserEmail", null);
			this.email = email;
			pass = setting.getString("LoggedUserPassword", null);
			this.password = pass;
			nome = setting.getString("LoggedUser", null);
		}
		user.put("LoggedUserEmail", email);
		user.put("LoggedUserPassword", pass);
		user.put("LoggedUser", nome);
		user.put("DeliveryCompany", getCompanyGroup());
		return user;
	}
	
	public boolean isLogged(){
		SharedPreferences setting = getSharedPreferences(getCompanyGroup(), Context.MODE_PRIVATE);
		String e = setting.getString("LoggedUserEmail", null);
		String p = setting.getString("LoggedUserPassword", null);
		// Logged in only when both the stored email and password are non-null and non-empty; the
		// stored name is not checked.
		return (e != null && p != null && !e.equals("") && !p.equals(""));
	}
	
	/**
	 * The local login keys are cleared synchronously, while the Facebook token is cleared only
	 * after the asynchronous Facebook logout completes; any error callback leaves the token
	 * stored.
	 */
	public void logout() {
		final SharedPreferences settings = getSharedPreferences(getCompanyGroup(), Context.MODE_PRIVATE);
		String facebookToken = settings.getString(FACEBOOK_ACCESS_TOKEN, null);
		SharedPreferences.Editor e = settings.edit();
		e.putString("LoggedUserEmail", null);
		e.putString("LoggedUserPassword", null);
		e.putString("LoggedUser", null);
		e.commit();
		
		if (facebookToken != null) {
		
			AsyncFacebookRunner mAsyncRunner = new AsyncFacebookRunner(this.facebook);
			mAsyncRunner.logout(this, new AsyncFacebookRunner.RequestListener() {
				@Override
				public void onComplete(String response, Object state) {
					SharedPreferences.Editor e = settings.edit();
					e.putString(FACEBOOK_ACCESS_TOKEN, null);
					e.commit();
				}
				@Override
				public void onIOException(IOException e, Object state) {}
				@Override
				public void onFileNotFoundException(FileNotFoundException e, Object state) {}
				@Override
				public void onMalformedURLException(MalformedURLException e, Object state) {}
				@Override
				public void onFacebookError(FacebookError e, Object state) {}
			});
		}
		
	}
	
	public Boolean getVersionOk() {
		return versionOk;
	}
	public void setVersionOk(Boolean versionOk) {
		this.versionOk = versionOk;
	}
	
	public Pedido getPedido() {
		return pedido;
	}
	public void setPedido(Pedido pedido) {
		this.pedido = pedido;
	}

	public final String FACEBOOK_ACCESS_TOKEN = "access_token";

	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	
	public void rastrearPedido() {
		
		// Amounts go to the tracker in micros: each value is multiplied by one million and
		// rounded, so a total of 25.50 becomes 25500000. Tax is always zero, and the id is the
		// sent order's number, so a sent order must be set before this runs.
		Transaction myTrans = new Transaction.Builder(pedido.getPedidoEnviado().getNumber().toString(),
			Math.round(pedido.calculaTotalPedido() * 1000000d))
		    .setAffiliation("Pedidos")
		    .setTotalTaxInMicros(0L)
		    .setShippingCostInMicros(Math.round(pedido.getTaxaEntrega() * 1000000d))
		    .build();
			// Each line item uses its code, name, computed value in micros and quantity as an int.
			for (ItemPedido ip : this.pedido.getItens()) {
				myTrans.addItem(new Item.Builder(
						ip.getCodigo(),
						ip.getNome(),
						Math.round(ip.calculaValor() * 1000000d), // Price, in micros
						ip.getQuantidade().intValue())
						.setProductCategory("")
						.build()) ;
			}
			
			Tracker myTracker = EasyTracker.getTracker();
			myTracker.trackTransaction(myTrans);
			
			// The same transaction is sent to the app's default tracker and to a second, generic
			// account.
			Tracker genericTracker = GoogleAnalytics.getInstance(this).getTracker(GENERIC_TRACKER_UA);
			genericTracker.trackTransaction(myTrans);
			
	}

	public static ImageDownloader getImageDownloader() {
		return ImageDownloader;
	}

	public Facebook getFacebook() {
		return facebook;
	}

}
