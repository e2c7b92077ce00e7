/*
 * Shows a restaurant's lead details and phone number, then either dials the number or reveals it,
 * depending on whether the device can place calls. On devices that can call, each tap of the call
 * button first starts a background POST that reports the lead, then starts the call without
 * waiting for that POST. The POST sends the user's email, a location id and the restaurant id,
 * plus a ts field holding the MD5 hex of those values joined with the current day. All data is
 * read from the shared pedido held by aplicacao, so it must be filled in before this screen opens.
 */
package br.com.solvovia.ifood;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import br.com.solvovia.ifood.ui.CustomImageButton;
import br.com.solvovia.ifood.ui.RestaurantLeadDetails;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class RestaurantLeadActivity extends BaseActivity {

	private RestaurantLeadDetails details;
	private TextView telefone;
	private CustomImageButton btn_ligar;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.restaurant_lead);
		if(aplicacao != null && aplicacao.getPedido() != null && aplicacao.getPedido().getRestaurante() != null && aplicacao.getPedido().getRestaurante().getName() != null) {	
			this.setTitle(aplicacao.getPedido().getRestaurante().getName());
		}
		details = (RestaurantLeadDetails) this.findViewById(R.id.restaurant_details);
		details.loadInfo(aplicacao.getPedido().getRestaurante());
		
		telefone = (TextView) this.findViewById(R.id.telefone);
		// The number is set but hidden; it becomes visible only through the reveal button on
		// devices that cannot place calls.
		telefone.setVisibility(TextView.INVISIBLE);
		telefone.setText(aplicacao.getPedido().getRestaurante().getTelefone1());
		
		btn_ligar = (CustomImageButton) this.findViewById(R.id.btn_ligar);
		// PHONE_TYPE_NONE marks devices that cannot place calls; they get a show-number button
		// instead of a call button.
		if(((TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE)).getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
			btn_ligar.setOnClickListener(new View.OnClickListener() { 
				@Override
				public void onClick(View v) {
					// The task runs asynchronously, so the call intent below starts before the
					// lead POST finishes.
					BuscaTelefoneFornecedorTask task = new BuscaTelefoneFornecedorTask();
					task.execute(); 
					if(((TelephonyManager)RestaurantLeadActivity.this.getSystemService(Context.TELEPHONY_SERVICE)).getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
						// ACTION_CALL places the call directly instead of opening the dialer,
						// which needs the call-phone permission.
						Intent callIntent = new Intent(Intent.ACTION_CALL); 
						callIntent.setData(Uri.parse("tel:" + aplicacao.getPedido().getRestaurante().getTelefone1())); 
						startActivity(callIntent);
					}
				}
			});
		}
		else {
			btn_ligar.setImageResource(R.drawable.listarestaurantes_botao_ver_telefone);
			btn_ligar.setOnClickListener(new View.OnClickListener() { 
				@Override
				public void onClick(View v) {
					btn_ligar.setVisibility(View.GONE);
					telefone.setVisibility(TextView.VISIBLE);
				}
			});
		}
	}
		
	class BuscaTelefoneFornecedorTask extends AsyncTask<Void, Void, Void> {
		 @Override
		 protected Void doInBackground(Void... param) {
		     
			HttpClient httpclient = new DefaultHttpClient();
			// A system property can override the endpoint; otherwise the built-in default is used.
			HttpPost httppost = new HttpPost(System.getProperty("ifood.lead.url", "http://www.delivery.example/buscaTelefoneFornecedor.ajax")); 
			  
			String email = aplicacao.user().get("LoggedUserEmail");
			String cepId;  
			// The order's location id is preferred; the delivery address's place id is used when
			// the order has none.
			if(aplicacao.getPedido().getLocationId() == null) {  
				cepId = String.valueOf(aplicacao.getPedido().getEnderecoEntrega().getPlaceId()); 
			}
			else {
				cepId = aplicacao.getPedido().getLocationId().toString();
			}
			String frnId = String.valueOf(aplicacao.getPedido().getRestaurante().getRestaurantId());
			 
		    try {  
		        // Add your data  
		        List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();  
		        if(email != null){
		        	nameValuePairs.add(new BasicNameValuePair("email", email));     
		        }
		        if(cepId!=null){
		        	nameValuePairs.add(new BasicNameValuePair("cep_id", cepId));   
		        }
		        nameValuePairs.add(new BasicNameValuePair("frn_id",frnId));  

		        Calendar currentDate = Calendar.getInstance(); 
		        SimpleDateFormat formatter = new SimpleDateFormat("ddMMyyyy"); 
		        String dateNow = formatter.format(currentDate.getTime());
		        // Missing values become empty strings only for the hash input; their form fields
		        // were already left out above.
		        if(cepId == null) {
		        	cepId = "";
		        }
		        if(email == null) {
		        	email = "";
		        }
		        // The order is cep id, email, date, restaurant id: with cep id 7, no email and
		        // restaurant id 3, the text is 7, then the eight date digits, then 3, so the token
		        // changes each day.
		        String ts = cepId.concat(email).concat(dateNow).concat(frnId);  
		 
		        nameValuePairs.add(new BasicNameValuePair("ts", md5(ts)));  
		 
		        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));  
		 
		        // Execute HTTP Post Request  
		        httpclient.execute(httppost);  
		         
		    } catch (ClientProtocolException e) { } 
		      catch (IOException e) { } 
		      finally { httpclient.getConnectionManager().shutdown(); }
			 
			// Protocol and I/O failures are swallowed and the finally block always shuts the
			// client down, so the caller never learns whether the POST succeeded.
			return null;
		 }
	}
	 
	public static String md5(String input) {
		         
	        String md5 = null;
	         
	        // A null input yields null, as does a missing MD5 provider below.
	        if(null == input) return null;
	         
	        try {
	             
	        MessageDigest digest = MessageDigest.getInstance("MD5");
	             
	        // getBytes uses the platform default charset, so non-ASCII input is hashed in that
	        // encoding.
	        digest.update(input.getBytes());
	        // Signum 1 keeps the number non-negative, and %032x restores leading zeros, so a
	        // digest whose first byte is 0x0f still prints as 32 hex digits beginning with 0f.
	        md5 = String.format("%032x", new BigInteger(1, digest.digest()));
	         
	        } catch (NoSuchAlgorithmException e) {
	            e.printStackTrace();
	        }
	        return md5;
	}

}
