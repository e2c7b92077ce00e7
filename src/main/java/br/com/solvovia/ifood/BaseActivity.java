/*
 * Abstract base for the app's screens: on create it publishes the Application into a static field
 * and loads cached credentials, on start and stop it reports the screen to analytics, and it gives
 * each screen one lazily created web-service Agent. Subclasses that override receiveResponse
 * should call super so the Agent is dropped and the next request builds a new one.
 */
package br.com.solvovia.ifood;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Debug;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import br.com.solvovia.ifood.ui.TabBar;
import br.com.solvovia.ifood.webservice.Agent;
import br.com.solvovia.ifood.webservice.WebServiceDelegate;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

public abstract class BaseActivity extends Activity implements WebServiceDelegate {
	
	/**
	 * Static, so every subclass reads the same Application once any screen's onCreate has run.
	 */
	protected static Aplicacao aplicacao; 
	protected static final int REQUEST_LOGIN_JACADASTRADO = 1;
	protected static final int REQUEST_LOGIN_ACOMPANHEPEDIDO = 2;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("BaseActivity", "Created " + this.getClass().getName() + " - " + Long.toString(Debug.getNativeHeapAllocatedSize()));
		BaseActivity.aplicacao = this.getAplicacao();
		SharedPreferences settings = getSharedPreferences(getAplicacao().getCompanyGroup(), Context.MODE_PRIVATE);
		// Reads the EMAIL and SENHA keys, not the LoggedUser keys that Aplicacao.user() reads, so
		// the cached values depend on which of the two ran last.
		this.getAplicacao().setEmail(settings.getString("EMAIL", null));
		this.getAplicacao().setPassword(settings.getString("SENHA", null));
	}
	
	@Override
	protected void onStart() {
		  super.onStart();
		  String view = this.getClass().getName();
		  
		  EasyTracker.getInstance().activityStart(this); 
		  // Besides EasyTracker, each start opens a new session on the generic tracker and records
		  // a view named by the activity's class name.
		  Tracker genericTracker = GoogleAnalytics.getInstance(getApplicationContext()).getTracker(Aplicacao.GENERIC_TRACKER_UA);
		  genericTracker.setStartSession(true);
		  genericTracker.trackView(view);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}
	
	public void hideTabBar() {
		Activity parent = this.getParent();
		if (parent instanceof TabActivity) {
			((TabActivity)parent).getTabHost().getTabWidget().setVisibility(View.GONE);
		}
	}
	
	public void showTabBar() {
		Activity parent = this.getParent();
		if (parent instanceof TabActivity) {
			((TabActivity)parent).getTabHost().getTabWidget().setVisibility(View.VISIBLE);
		}
	}
	
	private Agent agent;
	
	@Override
	public void receiveResponse(Object response) {
		agent = null;
	}
	
	public Aplicacao getAplicacao() {
		return (Aplicacao) getApplication();
	}
	
	@Override
	public void onContentChanged() {
		super.onContentChanged();
	}


	/**
	 * Only sets the text when both the header and its title view exist in the current layout.
	 */
	public void setTitle(String title) {
		if (findViewById(R.id.header) != null && findViewById(R.id.header).findViewById(R.id.header_title) != null)
			((TextView)findViewById(R.id.header).findViewById(R.id.header_title)).setText(title);
	}
	
	public void refreshCarrinho() {
		TabBar tab = (TabBar) findViewById(R.id.tabs);
		if (tab != null)
			tab.refreshCarrinho();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Returning to a stopped screen refreshes the cart display in the tab bar, if the layout
		// has one.
		refreshCarrinho();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		agent = null;
	}
	
	/**
	 * Returns the cached Agent when one exists, so a delegate passed at that point is ignored;
	 * receiveResponse and onPause null the cache.
	 */
	protected Agent getAgent(WebServiceDelegate delegate) {
		if (this.agent == null) {
			this.agent = new Agent(delegate, getAplicacao());
		}
		return this.agent;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d("BaseActivity", "Destroyed " + this.getClass().getName() + " - " + Long.toString(Debug.getNativeHeapAllocatedSize()));
	}

}
