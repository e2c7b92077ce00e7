/*
 * Shows the live status of the customer's latest order and keeps polling until the order reaches a
 * final state. onStart requests the order status, and receiveResponse handles each
 * PendingOrderResp: it reads the first order's first status description, paints the two step icons
 * and the message, and, unless the state is final, schedules another request 10 seconds later. The
 * polling timer and the delayed rating prompt are the shared state; onStop cancels both, and the
 * next onStart restarts the cycle. When the order is received, a rating dialog appears unless a
 * stored preference says the user already rated the app.
 */
package br.com.solvovia.ifood;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.solvovia.ifood.model.Pedido;
import br.com.solvovia.ifood.ui.CustomImageButton;
import br.com.solvovia.ifood.ui.NavigationBar;

import com.miretec.webservice.server.GetRestaurant;
import com.miretec.webservice.server.Order;
import com.miretec.webservice.server.PendingOrderResp;
import com.miretec.webservice.server.RestaurantTrack;
import com.miretec.webservice.server.Status;

import java.util.Timer;
import java.util.TimerTask;

public class StatusOrderActivity extends BaseActivity {

	private NavigationBar navigationBar;
	
	private TextView pedido_confirmado;
	private TextView pedido_enviado;
	private TextView pedido_aguarde;
	private ImageView ic_enviado, ic_confirmado;
	private ImageView btn_problemas;
	
	/**
	 * Created with the activity on the main thread; the timer task runs on a background thread and
	 * posts through this handler so that view and agent calls happen on the main thread.
	 */
	private Handler mHandler = new Handler();
	
	/**
	 * One shared instance, so that removeCallbacks in onStop matches the very Runnable posted in
	 * receiveResponse.
	 */
	private AvaliacaoAlert avaliacaoAlert = new AvaliacaoAlert();
	
	/**
	 * Null while the screen is stopped; replaced on every response, so at most one refresh is ever
	 * pending.
	 */
	private Timer refreshTimer = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.status_order);

		Typeface fontBd = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeueLTCom-Bd.ttf");
		Typeface fontMd = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeueLTCom-Md.ttf");

		pedido_aguarde = (TextView)findViewById(R.id.pedido_aguarde);
		
		ic_enviado = (ImageView) findViewById(R.id.ic_enviado);
		ic_confirmado = (ImageView) findViewById(R.id.ic_confirmado);
		
		// The field is typed ImageView, but the layout must hold a CustomImageButton here, or this
		// cast throws ClassCastException.
		btn_problemas = (CustomImageButton) findViewById(R.id.btn_problemas);
		
		navigationBar = (NavigationBar)findViewById(R.id.header);
		navigationBar.setTitle("Status do Pedido");
		navigationBar.getBackButton().setVisibility(View.VISIBLE);
		
		pedido_enviado = (TextView)findViewById(R.id.pedido_enviado);
		pedido_confirmado = (TextView)findViewById(R.id.pedido_confirmado);
	
		pedido_aguarde.setTypeface(fontBd);
		pedido_confirmado.setTypeface(fontMd);
		pedido_enviado.setTypeface(fontMd);
		
		
		btn_problemas.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(StatusOrderActivity.this, ProblemOrderActivity.class);
				startActivity(intent);
			}
		});
		
		// Both steps start yellow (pending) until the first response repaints them.
		btn_problemas.setImageDrawable(getResources().getDrawable(R.drawable.statuspedido_botao_problemas));
		ic_enviado.setImageDrawable(getResources().getDrawable(R.drawable.statuspedido_pedido_amarelo));
		ic_confirmado.setImageDrawable(getResources().getDrawable(R.drawable.statuspedido_pedido_amarelo));
		
	}

	@Override
	public void onStart() {
		super.onStart();
		
		// Every start issues a fresh request, which restarts the polling cycle that onStop broke.
		getAgent(this).getOrdersStatus();		
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// A cancelled Timer drops its queued task; nulling the field lets the next response build
		// a new one.
		if(refreshTimer != null)
			refreshTimer.cancel();	
		refreshTimer = null;
		// A pending rating prompt goes too; onStart's fetch posts it again.
		mHandler.removeCallbacks(avaliacaoAlert);
	}
	
	@Override
	public void receiveResponse(Object resp) {
		super.receiveResponse(resp);
		// A cancelled Timer can't schedule again (it throws IllegalStateException), so each
		// response gets a new Timer, and cancelling the old one discards any refresh still queued.
		if(refreshTimer == null){
			refreshTimer = new Timer();
		} else {
			refreshTimer.cancel();			
			refreshTimer = new Timer();
		}

    	if (resp instanceof PendingOrderResp) {
        	PendingOrderResp response = (PendingOrderResp) resp;
			// Stays true unless a final state is found; true means another request is scheduled.
			Boolean atualiza = true;
        	// Only status 0 counts as success; any other status shows the server's message in a
        	// failure dialog.
        	if (response != null && response.getStatus() == 0) {
	            if(response.getOrders() != null && response.getOrders().length > 0) {     
	            	
	                // Only the first order in the response is tracked.
	                Order pedidoCliente = response.getOrders()[0];
	                
	                // Makes sure a Pedido with a restaurant exists; the restaurant name is filled
	                // from the first restaurant entry only when no restaurant was set before, so
	                // an existing one is left untouched.
	                if(aplicacao.getPedido() == null) {
	                	aplicacao.setPedido(new Pedido());	      
	                }
	                
	                if(aplicacao.getPedido().getRestaurante() == null) {
	                	aplicacao.getPedido().setRestaurante(new GetRestaurant());
	                	
		                if(pedidoCliente.getRestaurants() != null && pedidoCliente.getRestaurants().length > 0) {
		                	RestaurantTrack r = pedidoCliente.getRestaurants()[0];            	
		                	aplicacao.getPedido().getRestaurante().setName(r.getName());
		                }
	                }
	                
	                // With no status entries, the icons stay as they were and polling continues.
	                if(pedidoCliente.getStatus() != null && pedidoCliente.getStatus().length > 0) {
	                	Status st = pedidoCliente.getStatus()[0];
	                	// Plain case-sensitive substring tests on the description. Any text
	                	// containing AGUARDANDO or ENVIANDO takes the yellow branch whatever else
	                	// it contains.
	                	Boolean pedidoAguardando = st.getDescription().contains("AGUARDANDO");
	                	Boolean pedidoEnviando = st.getDescription().contains("ENVIANDO");
	                	Boolean pedidoEnviado = st.getDescription().contains("ENVIADO");
	                	Boolean pedidoRecusado  = st.getDescription().contains("RECUSADO");
	                	Boolean pedidoSemConfirmacao  = st.getDescription().contains("SEM CONFIRMAÇÃO");
	                	Boolean pedidoErro = st.getDescription().contains("ERRO");
	                	Boolean pedidoCancelado = st.getDescription().contains("CANCELADO");
	                	Boolean pedidoRecebido = st.getDescription().contains("RECEBIDO");

	             
	                	// Example: "PEDIDO ENVIADO" has neither AGUARDANDO nor ENVIANDO and
	                	// contains ENVIADO, so it gives sent green, confirmed yellow and continued
	                	// polling. A description that matches no known word changes nothing and
	                	// keeps polling.
	                	if( ! pedidoEnviando && ! pedidoAguardando  ) {
		                	if(pedidoEnviado) {
		                			
		                        ic_enviado.setImageDrawable(getResources().getDrawable(R.drawable.statuspedido_pedido_verde));
		                        ic_confirmado.setImageDrawable(getResources().getDrawable(R.drawable.statuspedido_pedido_amarelo));
		                        pedido_aguarde.setText(R.string.pedido_aguarde2);
		                	} else if (pedidoSemConfirmacao || pedidoRecusado) {

		                		// Refused or unconfirmed: sending succeeded (green) but
		                		// confirmation failed (red). This is final, so polling stops.
		                		ic_enviado.setImageDrawable(getResources().getDrawable(R.drawable.statuspedido_pedido_verde));
		                		ic_confirmado.setImageDrawable(getResources().getDrawable(R.drawable.statuspedido_pedido_vermelho));
		                		pedido_aguarde.setText(R.string.pedido_aguarde3);
		                		atualiza = false;
		                		
		                	} else if (pedidoErro || pedidoCancelado) {
	
		                		// Error or cancelled: both steps red, final, no further polling.
		                		ic_enviado.setImageDrawable(getResources().getDrawable(R.drawable.statuspedido_pedido_vermelho));
		                		ic_confirmado.setImageDrawable(getResources().getDrawable(R.drawable.statuspedido_pedido_vermelho));
		                		pedido_aguarde.setText(R.string.pedido_aguarde4);
		                		atualiza = false;
		                	
		                	} else if (pedidoRecebido) {
	
		                		// Received: both steps green.
		                		ic_enviado.setImageDrawable(getResources().getDrawable(R.drawable.statuspedido_pedido_verde));
		                		ic_confirmado.setImageDrawable(getResources().getDrawable(R.drawable.statuspedido_pedido_verde));
		                		pedido_aguarde.setText(R.string.pedido_aguarde5);
		                		atualiza = false;
		                		// Final state. The rating prompt appears 5 seconds (5000 ms) later
		                		// on the main thread, unless the screen stops before.
		                		mHandler.postDelayed(avaliacaoAlert, 5000);
		                	} 
	                	} else {
	     
	                		// Still waiting or sending: both steps yellow and the first waiting
	                		// message, with polling kept on.
	                		ic_enviado.setImageDrawable(getResources().getDrawable(R.drawable.statuspedido_pedido_amarelo));
	                		ic_confirmado.setImageDrawable(getResources().getDrawable(R.drawable.statuspedido_pedido_amarelo));
	                		pedido_aguarde.setText(R.string.pedido_aguarde1);         		
	                	}	
	                	
	                	
	                }
	                // The refresh runs 10 seconds (10000 ms) later. The TimerTask runs off the
	                // main thread, hence the post to mHandler.
	                if(atualiza == true) {
						refreshTimer.schedule(new TimerTask() {
							public void run() {
								mHandler.post(new Runnable() {
									public void run() {
										Log.d("Refreshing Order Status..","");
										getAgent(StatusOrderActivity.this).getOrdersStatus();
									}
								});									
							}
						}, 10000);             	
					}
	            } else {
	            	// No orders: this branch schedules no refresh, and the non-cancelable dialog's
	            	// only button closes the screen.
	            	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	            	builder.setMessage("Nenhum pedido foi encontrado!")
	            	       .setCancelable(false)
	            	       .setTitle("Sem Pedido")
	            	       .setNeutralButton("Voltar", new DialogInterface.OnClickListener() {
	            	           public void onClick(DialogInterface dialog, final int id) {
	            	        	    dialog.dismiss();
	            	           		StatusOrderActivity.this.finish();
	            	           }
	            	       });
	            	AlertDialog alert = builder.create();
	            	alert.show();
	            }
        	} else {
        		// The failure dialog likewise can only be left through Voltar, which finishes the
        		// activity.
        		AlertDialog.Builder builder = new AlertDialog.Builder(this);
            	builder.setMessage(response.getMessage())
            	       .setCancelable(false)
            	       .setTitle(R.string.falha)
            	       .setNeutralButton("Voltar", new DialogInterface.OnClickListener() {
            	           public void onClick(DialogInterface dialog, final int id) {
            	        	    dialog.dismiss();
            	           		StatusOrderActivity.this.finish();
            	           }
            	       });
            	AlertDialog alert = builder.create();
            	alert.show();
			}
    	}
	}
	
	/**
	 * Wraps showAvaliacaoAlert as a Runnable so that it can be posted with a delay and removed by
	 * identity.
	 */
	public class AvaliacaoAlert implements Runnable {
		@Override
		public void run() {
			showAvaliacaoAlert();
		}
	}
	
	/**
	 * Reads the SETTING_AVALIACAO flag from the preferences file named by the company group and
	 * shows the dialog only while the flag is false (missing counts as false).
	 */
	private void showAvaliacaoAlert() {
		/*
		 * Recuperando as configurações
		 */
		SharedPreferences setting = getSharedPreferences(aplicacao.getCompanyGroup(), MODE_PRIVATE);
		Boolean avaliou = false;
		
		if (setting != null) {
			avaliou = setting.getBoolean("SETTING_AVALIACAO", false);
		}
		
		if (!avaliou) {
			// A translucent theme with no title bar, so the dialog layout draws its own frame.
			final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
			dialog.setContentView(R.layout.dialog_evaluation);
			dialog.setTitle(null);
			
			TextView text_title = (TextView)dialog.findViewById(R.id.text_title);
			text_title.setText("Gostou?");
			TextView text = (TextView)dialog.findViewById(R.id.text);
			text.setText("Enquanto seu pedido não chega, aproveite para contar o que achou da gente.");
			
			CustomImageButton popin_botao_avaliaragora = (CustomImageButton)dialog.findViewById(R.id.popin_botao_avaliaragora);
			popin_botao_avaliaragora.setImageDrawable(getResources().getDrawable(R.drawable.popin_botao_avaliaragora));
			popin_botao_avaliaragora.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
					String package_name = getApplicationContext().getPackageName();
					intent.setData(Uri.parse("market://details?id=" + package_name));
	                startActivity(intent);
	                dialog.dismiss();
	                
	        		// The flag is stored only after "rate now". "Later" just dismisses, so the
	        		// prompt can appear again for a later received order.
	        		SharedPreferences settings = getSharedPreferences(aplicacao.getCompanyGroup(), MODE_PRIVATE);
	        		SharedPreferences.Editor e = settings.edit();
	        		e.putBoolean("SETTING_AVALIACAO", true);
	        		// commit writes the preference synchronously before returning.
	        		e.commit();
				}
			});
			
			CustomImageButton popin_botao_avaliardepois = (CustomImageButton)dialog.findViewById(R.id.popin_botao_avaliardepois);
			popin_botao_avaliardepois.setImageDrawable(getResources().getDrawable(R.drawable.popin_botao_avaliardepois));
			popin_botao_avaliardepois.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			
			dialog.show();
		}
	}

}
