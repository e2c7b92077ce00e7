/*
 * Collects credit card details for the current order, checks them, attaches the card to the
 * order's credit card payment and sends the order through the agent. On a successful reply it
 * stores and tracks the sent order, clears it and opens the status screen. onCreate fills a radio
 * group with one button per supported card brand and keeps bandeiras aligned with the group's
 * children by index. The action button's listener and receiveResponse share canExecuteMakeOrder
 * and the button's enabled state, so only one submission is in flight at a time.
 */
package br.com.solvovia.ifood;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import br.com.solvovia.ifood.ui.NavigationBar;
import br.com.solvovia.ifood.ui.SegmentedControlButton;
import br.com.solvovia.ifood.utils.StringUtils;

import com.miretec.webservice.server.CreditCard;
import com.miretec.webservice.server.MakeOrderResp;
import com.miretec.webservice.server.Payment;
import com.miretec.webservice.server.PaymentType;

import java.util.ArrayList;

public class CreditCardActivity extends BaseActivity {

	private NavigationBar navigationBar;
	/**
	 * True while no order request is pending. A tap clears it; each validation failure restores
	 * it, and receiveResponse restores it whatever the response is.
	 */
	private Boolean canExecuteMakeOrder;

	/* field */
	private EditText ano_text;
	private EditText mes_text;
	private EditText numero_cartao;
	private EditText cod_seguranca;
	private TextView preco;
	private RadioGroup bandeiraGroup;
	/**
	 * Brands in the same order as bandeiraGroup's children, so the checked button's index picks
	 * its PaymentType. Stays null when the restaurant has no payment type of type "1".
	 */
	private ArrayList<PaymentType> bandeiras;

	private SegmentedControlButton option_vis;
	private SegmentedControlButton option_mc;
	private SegmentedControlButton option_am;
	private SegmentedControlButton option_dnr;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.credit_card);

		this.canExecuteMakeOrder = true;

		navigationBar = (NavigationBar) this.findViewById(R.id.header);
		navigationBar.setTitle("Cartão de Crédito");
		navigationBar.getBackButton().setVisibility(View.VISIBLE);
		navigationBar.getActionButton().setVisibility(View.VISIBLE);

		navigationBar.getActionButton().setImageDrawable(getResources().getDrawable(R.drawable.navegacao_botao_finalizar));
		navigationBar.getActionButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				if(canExecuteMakeOrder) {
					navigationBar.getActionButton().setEnabled(false);
					canExecuteMakeOrder = false;
					// All four fields must be non-empty before any length check runs; otherwise
					// the branch at the end shows the fill-all-fields message.
					if (numero_cartao != null && numero_cartao.getText() != null && !numero_cartao.getText().toString().equals("")
							&& mes_text != null && mes_text.getText() != null && !mes_text.getText().toString().equals("")
							&& ano_text != null && ano_text.getText() != null && !ano_text.getText().toString().equals("")
							&& cod_seguranca != null && cod_seguranca.getText() != null && !cod_seguranca.getText().toString().equals("")) {

						// These checks count characters, not digits. For example, a 15-character
						// number fails here; a 16-character number moves on to the month, which
						// must be exactly 2 characters, such as "07". The security code only needs
						// at least 2 characters, with no upper bound.
						if (numero_cartao.getText().length() != 16) {
							Toast.makeText(CreditCardActivity.this, "Campo Número deve conter exatamente 16 digitos.", Toast.LENGTH_SHORT).show();
							navigationBar.getActionButton().setEnabled(true);
							canExecuteMakeOrder = true;
						} else if (mes_text.getText().length() != 2) {
							Toast.makeText(CreditCardActivity.this, "Campo Mês da Validade deve conter exatamente 2 digitos.", Toast.LENGTH_SHORT).show();
							navigationBar.getActionButton().setEnabled(true);
							canExecuteMakeOrder = true;
						} else if (ano_text.getText().length() != 2) {
							Toast.makeText(CreditCardActivity.this, "Campo Ano da Validade deve conter exatamente 2 digitos.", Toast.LENGTH_SHORT).show();
							navigationBar.getActionButton().setEnabled(true);
							canExecuteMakeOrder = true;
						} else if (cod_seguranca.getText().length() < 2) {
							Toast.makeText(CreditCardActivity.this, "Campo Codigo de Segurança invalido.", Toast.LENGTH_SHORT).show();
							navigationBar.getActionButton().setEnabled(true);
							canExecuteMakeOrder = true;
						} else {

							int radioButtonID = bandeiraGroup.getCheckedRadioButtonId();
							View radioButton = bandeiraGroup.findViewById(radioButtonID);
							int idx = bandeiraGroup.indexOfChild(radioButton);

							// A checked id that matches no child gives -1, for example when
							// nothing is selected, and the user is asked to pick a brand.
							if(idx != -1) {
								PaymentType bandeira = bandeiras.get(idx);

								CreditCard cartao = new CreditCard();
								// Sixteen digits always fit in a long: the largest is
								// 9999999999999999, below Long.MAX_VALUE of about 9.2e18.
								cartao.setNumero(Long.parseLong(numero_cartao.getText().toString()));
								// Month text, a slash, then year text, each exactly 2 characters,
								// so the result is always 5 characters long.
								cartao.setValidade(mes_text.getText().toString() + "/" + ano_text.getText().toString());
								cartao.setCodigoCartaoCredito(bandeira.getCode());
								cartao.setCodigoSeguranca(cod_seguranca.getText().toString());

								aplicacao.getPedido().setCreditCard(cartao);

								Boolean found = false;

								// attach the card to the order's credit card payment
								for(Payment p : aplicacao.getPedido().getPayments()) {
									// Only the first payment of type "CC" gets the card, because
									// break stops the search.
									if(p.getType().equals("CC")) {
										p.setCreditCard(cartao);
										found = true;
										break;
									}
								}

								// An order with no "CC" payment is never sent. The button is
								// re-enabled and the method returns before makeOrder.
								if(!found) {
									Toast.makeText(CreditCardActivity.this, "Erro opção desejada não encontrada", Toast.LENGTH_SHORT).show();
									navigationBar.getActionButton().setEnabled(true);
									canExecuteMakeOrder = true;
									return;
								}

								// The button stays disabled after this call; only receiveResponse
								// enables it again.
								getAgent(CreditCardActivity.this).makeOrder(aplicacao.getPedido().makeOrderParameter(aplicacao.getCompanyGroup()));

							} else {
								Toast.makeText(CreditCardActivity.this, "Selecione a bandeira do cartão de crédito.", Toast.LENGTH_SHORT).show();
								navigationBar.getActionButton().setEnabled(true);
								canExecuteMakeOrder = true;
							}
						}
					} else {
						Toast.makeText(CreditCardActivity.this, "Preencha todos os campos antes de continuar.", Toast.LENGTH_SHORT).show();
						navigationBar.getActionButton().setEnabled(true);
						canExecuteMakeOrder = true;
					}
				}
			}
		});

		// The listener reads these fields only when tapped, so assigning them after it is
		// registered still works.
		mes_text = (EditText) this.findViewById(R.id.validade_mes);
		ano_text = (EditText) this.findViewById(R.id.validade_ano);
		numero_cartao = (EditText) this.findViewById( R.id.numero_field );
		cod_seguranca = (EditText) this.findViewById( R.id.cod_seg_field );

		preco = (TextView) this.findViewById( R.id.preco );

		bandeiraGroup = (RadioGroup) this.findViewById( R.id.bandeiraGroup );

		// collect the restaurant's credit card brands
		for(PaymentType p : aplicacao.getPedido().getRestaurante().getPaymentTypes()) {
			if(p.getType().equals("1")) {
				if(bandeiras == null) {
					bandeiras = new ArrayList<PaymentType>();
				}

				bandeiras.add(p);
			}
		}

		// Codes other than VIS, MC, AM and DNR add no button and leave bandeiras, so each button's
		// index is its brand's.
		for(PaymentType p : new ArrayList<PaymentType>(bandeiras)) {
			if(p.getCode().equals("VIS")) {
				option_vis = new SegmentedControlButton(this);
				option_vis.setBackgroundDrawable(getResources().getDrawable(R.drawable.restaurantedetalhes_formapagamento_vis));
				bandeiraGroup.addView(option_vis);
			} else if(p.getCode().equals("MC")) {
				option_mc = new SegmentedControlButton(this);
				option_mc.setBackgroundDrawable(getResources().getDrawable(R.drawable.restaurantedetalhes_formapagamento_mc));
				bandeiraGroup.addView(option_mc);
			} else if(p.getCode().equals("AM")) {
				option_am = new SegmentedControlButton(this);
				option_am.setBackgroundDrawable(getResources().getDrawable(R.drawable.restaurantedetalhes_formapagamento_am));
				bandeiraGroup.addView(option_am);
			} else if(p.getCode().equals("DNR")) {
				option_dnr = new SegmentedControlButton(this);
				option_dnr.setBackgroundDrawable(getResources().getDrawable(R.drawable.restaurantedetalhes_formapagamento_dnr));
				bandeiraGroup.addView(option_dnr);
			} else {
				// Removing from bandeiras while the loop walks a copy avoids a
				// ConcurrentModificationException. remove drops the first element equal to p.
				bandeiras.remove(p);
			}
		}

		// The first brand starts checked, so a brand is selected by default. With no buttons
		// nothing is checked, and a submit ends in the select-a-brand message.
		if(bandeiraGroup.getChildCount() > 0) {
			((SegmentedControlButton) bandeiraGroup.getChildAt(0)).setChecked(true);
		}

		// Shows the order total as currency.
		preco.setText(StringUtils.formatCurrency(aplicacao.getPedido().calculaTotalPedido()));

	}

	/**
	 * Any response, not only MakeOrderResp, ends the pending state. A MakeOrderResp with status 0
	 * is treated as success.
	 */
	@Override
	public void receiveResponse(Object response) {
		super.receiveResponse(response);
		if(response instanceof MakeOrderResp) {
			MakeOrderResp resp = (MakeOrderResp) response;
			if(resp != null && resp.getStatus() == 0) {
				// The order is stored as sent and tracked before clean() is called on the same
				// order object.
				aplicacao.getPedido().setPedidoEnviado(resp);
				aplicacao.rastrearPedido();
				aplicacao.getPedido().clean();
				// The result is set before finish so the calling activity receives RESULT_OK.
				// StatusOrderActivity is started after finish, from this activity as its context.
				setResult(RESULT_OK);
				finish();

				Intent intent = new Intent(CreditCardActivity.this, StatusOrderActivity.class);
				startActivity(intent);
			}
		}
		// This also runs on failures and on other response types, so the user can submit again.
		canExecuteMakeOrder = true;
		navigationBar.getActionButton().setEnabled(true);
	}
}
