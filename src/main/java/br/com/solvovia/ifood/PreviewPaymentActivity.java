/*
 * Shows a payment summary for the current order and lets the user pick a payment method and submit
 * the order. onCreate builds the payment-method list from the restaurant's payment types, onStart
 * asks for a delivery-fee preview, and receiveResponse fills the summary fields from that preview.
 * finalizaPedido, run by the action button, validates the order and then either re-requests the
 * preview with creditCardSelect set, which opens CreditCardActivity when the answer arrives, or
 * sends makeOrder. canExecuteMakeOrder and the action button's enabled state block a second
 * submission until a response comes back. All steps read and change the shared order held by
 * aplicacao.getPedido().
 */
package br.com.solvovia.ifood;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import br.com.solvovia.ifood.adapter.PaymentAdapter;
import br.com.solvovia.ifood.model.Pedido;
import br.com.solvovia.ifood.ui.NavigationBar;
import br.com.solvovia.ifood.utils.StringUtils;

import com.miretec.webservice.server.GetDeliveryFeeResp;
import com.miretec.webservice.server.GetRestaurant;
import com.miretec.webservice.server.MakeOrderResp;
import com.miretec.webservice.server.Payment;
import com.miretec.webservice.server.PaymentType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PreviewPaymentActivity extends BaseActivity {

	/**
	 * Same object as aplicacao.getPedido(), captured in onCreate; onStart and receiveResponse rely
	 * on it being set there first.
	 */
	private Pedido pedido;
	private NavigationBar navigationBar;
	private ImageView bkg_contorno;
	private ImageView ic_relogio;
	private ImageView ic_cifrao;
	/**
	 * Six spinners shown while the preview is loading; they are hidden only after a successful
	 * GetDeliveryFeeResp.
	 */
	private ProgressBar throbble1, throbble2, throbble3, throbble4, throbble5, throbble6;
	private TextView estimativa_entrega_field, total_itens_field, taxa_entrega_field, desc_cupom_field, credito_field, total_pedido_field;
	private ListView lista;
	/**
	 * False only while a makeOrder request is in flight; onStart and every response set it back to
	 * true.
	 */
	private Boolean canExecuteMakeOrder = true;
	/**
	 * Set by finalizaPedido on the "CC" path and consumed by the next GetDeliveryFeeResp whose
	 * first payment has type "CC".
	 */
	private Boolean creditCardSelect = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Layout
		setContentView(R.layout.preview_payment);
		
		navigationBar = (NavigationBar) findViewById(R.id.header);
		navigationBar.setTitle("Pagamento");
		navigationBar.getBackButton().setVisibility(View.VISIBLE);
		
		navigationBar.getActionButton().setVisibility(View.VISIBLE);
		navigationBar.getActionButton().setImageDrawable(getResources().getDrawable(R.drawable.navegacao_botao_finalizar));
		navigationBar.getActionButton().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finalizaPedido();
			}
		});

		bkg_contorno = (ImageView) findViewById(R.id.bkg_contorno);
		ic_relogio = (ImageView) findViewById(R.id.ic_relogio);
		ic_cifrao = (ImageView) findViewById(R.id.ic_cifrao);

		Typeface fontBd = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeueLTCom-Bd.ttf");
		Typeface fontMd = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeueLTCom-Md.ttf");
		TextView header_title = (TextView) findViewById(R.id.header_title);
		
		TextView estimativa_entrega = (TextView) findViewById(R.id.estimativa_entrega);
		estimativa_entrega.setTextColor(getResources().getColor(R.color.textoNormalCor));
		estimativa_entrega_field = (TextView) findViewById(R.id.estimativa_entrega_field);
		estimativa_entrega_field.setTextColor(getResources().getColor(R.color.textoNormalCor));
		TextView total_itens = (TextView) findViewById(R.id.total_itens);
		total_itens.setTextColor(getResources().getColor(R.color.textoNormalCor));
		total_itens_field = (TextView) findViewById(R.id.total_itens_field);
		total_itens_field.setTextColor(getResources().getColor(R.color.textoNormalCor));
		TextView taxa_entrega = (TextView) findViewById(R.id.taxa_entrega);
		taxa_entrega.setTextColor(getResources().getColor(R.color.textoNormalCor));
		taxa_entrega_field = (TextView) findViewById(R.id.taxa_entrega_field);
		taxa_entrega_field.setTextColor(getResources().getColor(R.color.textoNormalCor));
		TextView desc_cupom = (TextView) findViewById(R.id.desc_cupom);
		desc_cupom.setTextColor(getResources().getColor(R.color.textoNormalCor));
		desc_cupom_field = (TextView) findViewById(R.id.desc_cupom_field);
		desc_cupom_field.setTextColor(getResources().getColor(R.color.textoNormalCor));
		TextView credito = (TextView) findViewById(R.id.credito);
		credito.setTextColor(getResources().getColor(R.color.textoNormalCor));
		credito_field = (TextView) findViewById(R.id.credito_field);
		credito_field.setTextColor(getResources().getColor(R.color.textoNormalCor));
		TextView total_pedido = (TextView) findViewById(R.id.total_pedido);
		total_pedido.setTextColor(getResources().getColor(R.color.textoNormalCor));
		total_pedido_field = (TextView) findViewById(R.id.total_pedido_field);
		total_pedido_field.setTextColor(getResources().getColor(R.color.textoNormalCor));
		
		TextView forma_pagamento = (TextView) findViewById(R.id.forma_pagamento);
		forma_pagamento.setTextColor(getResources().getColor(R.color.textoRealceCor));

		header_title.setTypeface(fontBd);
		estimativa_entrega.setTypeface(fontBd);
		total_itens.setTypeface(fontBd);
		taxa_entrega.setTypeface(fontBd);
		desc_cupom.setTypeface(fontBd);
		credito.setTypeface(fontBd);
		total_pedido.setTypeface(fontBd);
		forma_pagamento.setTypeface(fontBd);
		
		estimativa_entrega_field.setTypeface(fontMd);
		total_itens_field.setTypeface(fontMd);
		taxa_entrega_field.setTypeface(fontMd);
		desc_cupom_field.setTypeface(fontMd);
		credito_field.setTypeface(fontMd);
		total_pedido_field.setTypeface(fontMd);
		
		GetRestaurant r = aplicacao.getPedido().getRestaurante();
		pedido = aplicacao.getPedido();
		
		this.throbble1 = (ProgressBar) findViewById(R.id.progressBar1); 
		this.throbble2 = (ProgressBar) findViewById(R.id.progressBar2);
		this.throbble3 = (ProgressBar) findViewById(R.id.progressBar3);
		this.throbble4 = (ProgressBar) findViewById(R.id.progressBar4);
		this.throbble5 = (ProgressBar) findViewById(R.id.progressBar5);
		this.throbble6 = (ProgressBar) findViewById(R.id.progressBar6);
		
		this.lista = (ListView)findViewById(R.id.payment_list);
		
		// A null payment-type array is replaced by an empty one so the loop below can iterate it
		// and the list shows no entries.
		if (r.getPaymentTypes() == null){
			PaymentType[] pays = {};
			r.setPaymentTypes(pays);
		}
		
		// Separando os cartões de crédito (tipo "1") dos demais tipos de pagamento
		List<PaymentType> tiposPagamento = new ArrayList<PaymentType>();
		List<PaymentType> cartoesDeCredito = new ArrayList<PaymentType>();
		for(PaymentType pgtoTipo : r.getPaymentTypes())
			if (!pgtoTipo.getType().equals("1"))
				tiposPagamento.add(pgtoTipo);
			else
				cartoesDeCredito.add(pgtoTipo);

		// All type "1" entries collapse into one synthetic "CC" row placed second, and individual
		// cards are never listed. Example: types A("2"), B("1"), C("1"), D("3") give the list [A,
		// CC, D]. With only cards the list is just [CC].
		if (cartoesDeCredito.size() > 0){
			PaymentType aux = new PaymentType();
			aux.setCode("CC");
			aux.setType("CC");
			aux.setDescription("CARTÃO DE CRÉDITO");

			if (tiposPagamento.size() > 0)
				tiposPagamento.add(1, aux);
			else
				tiposPagamento.add(aux);
		}
			
		
		// The list is not clickable itself; the chosen entry is read back through
		// adapter.getPaymentType() in finalizaPedido.
		lista.setAdapter(new PaymentAdapter(this, R.layout.payment_row, tiposPagamento,isRestaurantFromDiskCook()));
		lista.setClickable(false);
		

		bkg_contorno.setImageDrawable(getResources().getDrawable(R.drawable.confirmacaopagamento_info_background));
		ic_relogio.setImageDrawable(getResources().getDrawable(R.drawable.confirmacaopagamento_info_relogio));
		ic_cifrao.setImageDrawable(getResources().getDrawable(R.drawable.confirmacaopagamento_info_cifrao));
	}

	@Override
	public void onStart() {
		super.onStart();
		
		// Reset each time the screen becomes visible, for example on returning from
		// CreditCardActivity, and a fresh preview is then requested for the current order.
		canExecuteMakeOrder = true;
		
		// Pegando o preview do pedido
		getAgent(this).getDeliveryFee(pedido.makeOrderParameter(aplicacao.getCompanyGroup()));
	}

	@Override
	public void receiveResponse(Object response) {
		super.receiveResponse(response);

		if (response instanceof GetDeliveryFeeResp) {
			GetDeliveryFeeResp resp = (GetDeliveryFeeResp) response;

			// On a non-zero status the summary stays hidden behind the spinners and the chosen
			// payment type is cleared.
			if(resp.getStatus() == 0){
				Double credito_val = 0d;
				Double desconto_val = 0d;
				Double taxa_entrega_val = 0d;
				
				// Credit sums the values of payments typed "CRE". The delivery fee is taken from
				// the first payment only, so it is not counted once per payment. Discounts are
				// summed over all payments. Example: [{fee 5, discount 2}, {type CRE, value 10,
				// discount 1}] gives fee 5, discount 3 and credit 10.
				if (resp.getPayments() != null && resp.getPayments().length > 0)
					for (int i = 0; i < resp.getPayments().length; i++) {
						Payment pagamento = resp.getPayments()[i];
						if (pagamento.getType() != null && pagamento.getType().equals("CRE"))
							credito_val = credito_val + pagamento.getValue().doubleValue();
						if (i == 0)
							taxa_entrega_val = taxa_entrega_val + pagamento.getDeliveryFee().doubleValue();
						if (pagamento.getDiscount() != null)
							desconto_val = desconto_val + pagamento.getDiscount().doubleValue();
					}
				
				pedido.setTaxaEntrega(taxa_entrega_val);
				pedido.setDescontoCupom(desconto_val);
				// Wrapped in an ArrayList so the list can change size; finalizaPedido later edits
				// element 0 of this list on the "CC" path.
				pedido.setPayments(new ArrayList<Payment>(Arrays.asList(resp.getPayments())));
				
				// The estimate is shown as whole minutes, or as blank when the server sends none.
				estimativa_entrega_field.setText((resp.getEstimateTime() != null ? String.valueOf(resp.getEstimateTime().intValue()) + " min" : ""));
				total_itens_field.setText(StringUtils.formatCurrency(pedido.calculaTotalItens()));
				taxa_entrega_field.setText(StringUtils.formatCurrency((pedido.getTaxaEntrega() != null ? pedido.getTaxaEntrega() : 0d)));
				desc_cupom_field.setText(StringUtils.formatCurrency((pedido.getDescontoCupom() != null ? pedido.getDescontoCupom() : 0d)));
				credito_field.setText(StringUtils.formatCurrency(credito_val));
				total_pedido_field.setText(StringUtils.formatCurrency(pedido.calculaTotalPedido()));
				
				// The values are revealed only here, so on failure the user keeps seeing spinners.
				this.throbble1.setVisibility(View.GONE);
				this.throbble2.setVisibility(View.GONE);
				this.throbble3.setVisibility(View.GONE);
				this.throbble4.setVisibility(View.GONE);
				this.throbble5.setVisibility(View.GONE);
				this.throbble6.setVisibility(View.GONE);
				
				estimativa_entrega_field.setVisibility(View.VISIBLE);
				total_itens_field.setVisibility(View.VISIBLE);
				taxa_entrega_field.setVisibility(View.VISIBLE);
				desc_cupom_field.setVisibility(View.VISIBLE);
				credito_field.setVisibility(View.VISIBLE);
				total_pedido_field.setVisibility(View.VISIBLE);

				// Second half of the "CC" path: finalizaPedido rewrote payment 0 as "CC" and
				// re-requested the preview. When that preview returns, CreditCardActivity opens
				// and the flag is cleared so a later ordinary preview (for example from onStart)
				// does not open it again.
				if (resp.getPayments()[0].getType().equals("CC") && creditCardSelect){
					Intent intent = new Intent(this, CreditCardActivity.class);
					startActivity(intent);
					creditCardSelect = false;
				}
			}else
			    pedido.setTipoPagamento(null);
			
		} else if (response instanceof MakeOrderResp) {

			MakeOrderResp resp = (MakeOrderResp) response;
			// On success the response is stored, tracking starts and the order is cleaned before
			// this screen finishes with RESULT_OK and the status screen opens.
			if(resp.getStatus() == 0){
				pedido.setPedidoEnviado(resp);
				aplicacao.rastrearPedido();
				pedido.clean();

				setResult(RESULT_OK);
				finish();

				Intent intent = new Intent(this, StatusOrderActivity.class);
				startActivity(intent);

			}else
			    pedido.setTipoPagamento(null);
		}
		// Runs for every response type, undoing the disabled state set before makeOrder.
		canExecuteMakeOrder = true;
		navigationBar.getActionButton().setEnabled(true);

	}

    /**
     * The company group is upper-cased so the three codes match in any case; it expects a non-null
     * company group.
     */
    private boolean isRestaurantFromDiskCook() {
        String companyGroup = aplicacao.getPedido().getRestaurante().getCompanyGroup().toUpperCase();
        return "CES".equals(companyGroup) || "CEC".equals(companyGroup) || "CER".equals(companyGroup);
    }
	
    private void finalizaPedido(){
        
        // When the version check fails only a dismissible dialog is shown and nothing is sent.
        if(!aplicacao.getVersionOk()){
        	
 			AlertDialog.Builder builder = new AlertDialog.Builder(this);
             final AlertDialog alert = builder.create();
             alert.setIcon(android.R.drawable.ic_dialog_alert);
             alert.setMessage("A versão do seu aplicativo está desatualizada. Por favor atualize no Google Play.");
             alert.setCancelable(true);
             alert.setButton("OK", new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int which) {
                     dialog.dismiss();
                 }
             });
             
             alert.show();
             
         } else if (canExecuteMakeOrder) {

            //recuperando forma de pagamento
            PaymentAdapter adapter = (PaymentAdapter) lista.getAdapter();
            // A null result means no row is selected, which leads to the "select a payment method"
            // toast.
            pedido.setTipoPagamento(adapter.getPaymentType());
            
            if (pedido.getTipoPagamento() != null){
            	
                // Example: a minimum of 20.0 with a total of 18.5 shows the toast and sends no
                // request.
                if ((aplicacao.getPedido().getRestaurante().getValorMinimoPedido() != null)
                        && (aplicacao.getPedido().getRestaurante().getValorMinimoPedido().doubleValue() > aplicacao.getPedido().calculaTotalPedido())){
                     Toast.makeText(this, "Valor abaixo do mínimo nesse restaurante: ", Toast.LENGTH_SHORT).show();
                } else{
                	// A null change amount counts as 0, and 0 means no change was asked for, so
                	// the check runs only for positive values. Example: total 45 with change 40 is
                	// refused; change 50 or 0 passes.
                	Double change = aplicacao.getPedido().getTrocoPara();
                	if(change == null) change = 0d;
         		
	         		 if (pedido.calculaTotalPedido() > change && change > 0){
	                     Toast.makeText(getBaseContext(), "O valor do troco deve ser maior que o valor total do pedido.", Toast.LENGTH_SHORT).show();
	                 }else{
	                
	                	// "CC" path: no order is sent yet, so the button stays enabled. Payment 0,
	                	// filled by an earlier successful preview, is rewritten with zero change,
	                	// the stored fee and the order total before the preview is requested
	                	// again.
	                	if (aplicacao.getPedido().getTipoPagamento().getCode().equals("CC")){
	     	            	navigationBar.getActionButton().setEnabled(true);
	     	            	canExecuteMakeOrder = true;
	                		
	     	            	aplicacao.getPedido().getPayments().get(0).setType("CC");
	     	            	aplicacao.getPedido().getPayments().get(0).setChange(BigDecimal.valueOf(0l));
	     	            	aplicacao.getPedido().getPayments().get(0).setDeliveryFee(BigDecimal.valueOf(aplicacao.getPedido().getTaxaEntrega().doubleValue()));
	     	            	aplicacao.getPedido().getPayments().get(0).setValue(BigDecimal.valueOf(aplicacao.getPedido().calculaTotalPedido().doubleValue()));
	                		
	                		creditCardSelect = true;
	                		getAgent(this).getDeliveryFee(pedido.makeOrderParameter(aplicacao.getCompanyGroup()));
	                		
	                	}else{
	     	            	
	                		// The button and the flag are locked before makeOrder and unlocked in
	                		// receiveResponse when any answer arrives.
	                		navigationBar.getActionButton().setEnabled(false);
		                	canExecuteMakeOrder = false;
		                	
		                	getAgent(this).makeOrder(pedido.makeOrderParameter(aplicacao.getCompanyGroup()));
	                	}
	                 }
                }
         	} else
                 Toast.makeText(getBaseContext(), "Por favor selecione uma forma de pagamento", Toast.LENGTH_SHORT).show();        
         }
    }
}
