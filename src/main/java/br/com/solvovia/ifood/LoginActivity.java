/*
 * Signs the user in either with the typed email and password or through Facebook, and saves the
 * outcome in SharedPreferences named after the app's company group. Both paths call
 * getAgent(...).login. receiveResponse then reads the reply as a LoginResp: status 0 stores the
 * email, password and user name, calls Puxxa.subscribe and closes with RESULT_OK, while any other
 * reply clears them. The Facebook path asks for the email permission, reads the "me" graph object
 * and logs in with its email and id. The registration screen and the Facebook dialog both report
 * back through onActivityResult.
 */
package br.com.solvovia.ifood;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.solvovia.ifood.ui.CustomImageButton;
import br.com.solvovia.ifood.ui.NavigationBar;
import br.com.solvovia.puxxa.Puxxa;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.miretec.webservice.server.LoginResp;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

	private NavigationBar navigationBar;
	private EditText emailField;
	private EditText passwordField;
	private ImageView bkg_big;
	private ImageView bkg_little;
	private CustomImageButton btn_cadastrese;
	private CustomImageButton btn_login_facebook;
	/**
	 * Assigned only after Facebook authorization completes. It opens the same preferences file
	 * that receiveResponse writes to.
	 */
	private SharedPreferences mPrefs;

    /**
     * Only the email permission is requested; the "me" reply must carry an email field for this
     * login to go on.
     */
    private static final String[] FACEBOOK_PERMS = new String[] {
		"email"
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		Typeface fontMd = Typeface.createFromAsset(this.getAssets(),
				"fonts/HelveticaNeueLTCom-Md.ttf");

		TextView complete = (TextView) findViewById(R.id.complete_dados);
		complete.setTextColor(getResources().getColor(R.color.tabelaRealceCor));
		TextView email = (TextView) findViewById(R.id.email);
		email.setTextColor(getResources().getColor(R.color.tabelaNormalCor));
		TextView senha = (TextView) findViewById(R.id.senha);
		senha.setTextColor(getResources().getColor(R.color.tabelaNormalCor));
		TextView sem_cadastro = (TextView) findViewById(R.id.sem_cadastro);
		sem_cadastro.setTextColor(getResources().getColor(R.color.tabelaNormalCor));

		navigationBar = (NavigationBar) findViewById(R.id.header);
		navigationBar
				.setTitle("Login");
		navigationBar.getBackButton().setVisibility(View.VISIBLE);
		navigationBar.getActionButton().setVisibility(View.VISIBLE);
		navigationBar.getActionButton().setImageDrawable(
				this.getResources().getDrawable(
						R.drawable.navegacao_botao_entrar));
		// Manual login passes the field text straight to the agent, and receiveResponse below
		// handles the reply as a LoginResp.
		navigationBar.getActionButton().setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						getAgent(LoginActivity.this).login(emailField.getText().toString(),
								passwordField.getText().toString());
					}
				});

		bkg_big = (ImageView) findViewById(R.id.bkg_big);
		bkg_little = (ImageView) findViewById(R.id.bkg_little);

		complete.setTypeface(fontMd);
		email.setTypeface(fontMd);
		senha.setTypeface(fontMd);
		sem_cadastro.setTypeface(fontMd);

		btn_cadastrese = (CustomImageButton) findViewById(R.id.btn_cadastrese);
		// Registration uses request code 1. An OK from it ends this screen with OK as well,
		// through onActivityResult.
		btn_cadastrese.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent register = new Intent(LoginActivity.this,
						RegisterActivity.class);
				startActivityForResult(register, 1);
			}
		});

		btn_login_facebook = (CustomImageButton) findViewById(R.id.login_facebook);
		btn_login_facebook.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				LoginActivity.aplicacao.getFacebook().authorize(
						LoginActivity.this, FACEBOOK_PERMS,
						new Facebook.DialogListener() {
							public void onFacebookError(FacebookError e) {
							}

							public void onError(DialogError e) {
							}

							public void onComplete(Bundle values) {
								// The token is saved under access_token in the company-group
								// preferences before the profile request is made.
								mPrefs = getSharedPreferences(
										LoginActivity.aplicacao
												.getCompanyGroup(), MODE_PRIVATE);
								SharedPreferences.Editor editor = mPrefs.edit();
								editor.putString("access_token",
										LoginActivity.this.aplicacao
												.getFacebook().getAccessToken());
								editor.commit();

								AsyncFacebookRunner mAsyncRunner = new AsyncFacebookRunner(
										LoginActivity.this.aplicacao
												.getFacebook());
								// Requests the "me" graph path. The listener's callbacks arrive on
								// a background thread.
								mAsyncRunner
										.request(
												"me",
												new AsyncFacebookRunner.RequestListener() {
													public void onComplete(
															String response,
															Object state) {
														try {
															JSONObject json = new JSONObject(
																	response);
															// getString throws JSONException when email or id is
															// missing, which leads to the toast below.
															final String emailFace = json
																	.getString("email");
															final String idFace = json
																	.getString("id");

															// The credentials are stored and the agent call is
															// made on the UI thread, the same way the error
															// toast below is shown.
															LoginActivity.this
																	.runOnUiThread(new Runnable() {

																		public void run() {
																			// Setting these first matters. receiveResponse
																			// copies the text fields into aplicacao only when
																			// the email or password is null or empty, so the
																			// Facebook email and id are the values kept and
																			// saved.
																			LoginActivity.aplicacao.setEmail(emailFace);
																			LoginActivity.aplicacao.setPassword(idFace);
																			// The Facebook id is sent as the password, together
																			// with a third argument of "true" that the manual
																			// path does not pass.
																			getAgent(LoginActivity.this).login(emailFace,
																					idFace, "true");
																		}
																	});
														} catch (JSONException e) {
															// This callback runs off the UI thread
															LoginActivity.this
																	.runOnUiThread(new Runnable() {

																		public void run() {
																			Toast.makeText(LoginActivity.this,
																					"Não foi possível coletar as informações necessárias para autenticação.",
																					Toast.LENGTH_SHORT).show();
																		}
																	});
															e.printStackTrace();
														}
													}

													public void onIOException(
															IOException e,
															Object state) {
													}

													public void onFileNotFoundException(
															FileNotFoundException e,
															Object state) {
													}

													public void onMalformedURLException(
															MalformedURLException e,
															Object state) {
													}

													public void onFacebookError(
															FacebookError e,
															Object state) {
													}
												});
							}

							public void onCancel() {
							}
						});

			}
		});

		emailField = (EditText) findViewById(R.id.email_field);
		emailField.setTextColor(getResources().getColor(R.color.campoNormalCor));
		passwordField = (EditText) findViewById(R.id.senha_field);
		passwordField.setTextColor(getResources().getColor(R.color.campoNormalCor));

		bkg_big.setImageDrawable(getResources().getDrawable(
				R.drawable.login_dados_backgound));
		bkg_little.setImageDrawable(getResources().getDrawable(
				R.drawable.login_cadastro_background));
		btn_cadastrese.setImageDrawable(getResources().getDrawable(
				R.drawable.login_botao_cadastrese));
	}
	
	
	
	@Override
	public void receiveResponse(Object response) {
		 super.receiveResponse(response);
		 LoginResp res = (LoginResp)response;
		 
		 if(res != null && res.getStatus() == 0){
			 SharedPreferences settings = this.getSharedPreferences(aplicacao.getCompanyGroup(), MODE_PRIVATE);
			 // Typed values fill in only what is missing, so credentials already set by the
			 // Facebook path win over the fields.
			 if(this.aplicacao.getEmail() == null || (this.aplicacao.getEmail() != null && this.aplicacao.getEmail().equals(""))){
				 this.aplicacao.setEmail(this.emailField.getText().toString());	
			 }
			 if(this.aplicacao.getPassword() == null || (this.aplicacao.getPassword() != null && this.aplicacao.getPassword().equals(""))){
				 this.aplicacao.setPassword(this.passwordField.getText().toString());
			 }
			 SharedPreferences.Editor e = settings.edit();    					
			 e.putString("LoggedUserEmail", this.aplicacao.getEmail());
			 e.putString("LoggedUserPassword", this.aplicacao.getPassword());
			 e.putString("LoggedUser", res.getName());
			 e.commit();	    					
			 // Subscribes with the same email that was just saved, then reports success to the
			 // caller.
			 Puxxa.subscribe(this, this.aplicacao.getEmail());
			 this.setResult(RESULT_OK);
			 this.finish();
		 }else{
			 // Failure clears both the in-memory credentials and the saved keys. A later attempt
			 // then starts from null values, so receiveResponse reads the text fields again.
			 this.aplicacao.setEmail(null);	         		
			 this.aplicacao.setPassword(null);
			 SharedPreferences settings = this.getSharedPreferences(aplicacao.getCompanyGroup(), MODE_PRIVATE);
			 SharedPreferences.Editor e = settings.edit();    					
			 e.putString("LoggedUserEmail", null);
	         e.putString("LoggedUserPassword", null);
			 e.putString("LoggedUser", null);
			 e.commit();    					   
		 }
}
	
	/**
	 * Request 1 is the registration screen. Every result, whatever its code, is also passed to the
	 * Facebook SDK, whose authorize flow completes through authorizeCallback.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				setResult(RESULT_OK);
				finish();
			}
		}
		aplicacao.getFacebook().authorizeCallback(requestCode, resultCode, data);
	}
}
