/*
 * Screen where the user enters a campaign code and has it checked. Tapping the action button puts
 * a non-empty code on the shared order and asks the server for the delivery fee of that order, and
 * the response decides whether the code stays. A status of zero shows a confirmation dialog that
 * closes the screen; any other status shows an error toast and removes the code and payments from
 * the order.
 */
package br.com.solvovia.ifood;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.solvovia.ifood.adapter.CouponAdapter;
import br.com.solvovia.ifood.ui.NavigationBar;

import com.miretec.webservice.server.GetDeliveryFeeResp;

import java.util.ArrayList;

public class CouponActivity extends BaseActivity {

	private NavigationBar navigationBar;
	private ListView lista;
	private ImageView bkg_coupon;
	private ImageView ic_separator;
	private ImageView bkg_codpromocional;
	private EditText codPromocional_field;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon);
		setTitle("Campanha");

		navigationBar = (NavigationBar)findViewById(R.id.header);
		navigationBar.setTitle("Campanha");
		
		navigationBar.getBackButton().setVisibility(View.VISIBLE);
		navigationBar.getActionButton().setVisibility(View.VISIBLE);
		// The action button is shown with the validate image and triggers the check below.
		navigationBar.getActionButton().setImageDrawable(getResources().getDrawable(R.drawable.navegacao_botao_validar));
		
		navigationBar.getActionButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// An empty field stops here with a toast and sends no request.
				if (codPromocional_field.getText().toString().equals("")) {
					
					Toast.makeText(CouponActivity.this, "O código promocional está vazio.", Toast.LENGTH_SHORT).show();
					
				} else {
				
					// The code is set before the order parameter is built, so the fee request
					// carries it.
					aplicacao.getPedido().setCodigoCampanha(codPromocional_field.getText().toString());
					// The Agent replies through receiveResponse below.
					getAgent(CouponActivity.this).getDeliveryFee(aplicacao.getPedido().makeOrderParameter(aplicacao.getCompanyGroup()));
					
				}
				
			}
		});

		bkg_coupon = (ImageView)findViewById(R.id.bkg_coupon);
		ic_separator = (ImageView)findViewById(R.id.ic_separator);
		bkg_codpromocional = (ImageView)findViewById(R.id.bkg_codpromocial);
		
		//Definição da Fonte utilizada
		Typeface fontMd   = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeueLTCom-Md.ttf");
		
		//Texto Campanha
		TextView texto_campanha = (TextView)findViewById(R.id.texto_campanha);
		texto_campanha.setTextColor(getResources().getColor(R.color.textoNormalCor));
		
		//Label do CodPromocional
		TextView codpromocional = (TextView)findViewById(R.id.codpromocional);
		codpromocional.setTextColor(getResources().getColor(R.color.textoNormalCor));
		
		//textField do CodPromocional
		codPromocional_field = (EditText)findViewById(R.id.codpromocional_field);
		codPromocional_field.setTextColor(getResources().getColor(R.color.campoNormalCor));
		
		// The font loaded from assets is applied to the two labels only; the input field keeps its
		// default typeface.
		texto_campanha.setTypeface(fontMd);
		codpromocional.setTypeface(fontMd);

		
		lista = (ListView)findViewById(R.id.coupon_list);
		// The coupon list is created with an empty list.
		lista.setAdapter(new CouponAdapter(this, R.layout.coupon_row, new ArrayList<>()));
		
		lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			}
		});
		
		bkg_coupon.setImageDrawable(getResources().getDrawable(R.drawable.campanha_lista_background));
		ic_separator.setImageDrawable(getResources().getDrawable(R.drawable.ic_separator_white));
		bkg_codpromocional.setImageDrawable(getResources().getDrawable(R.drawable.campanha_codigo_background));
	}
	
	@Override
	public void receiveResponse(Object response) {
		super.receiveResponse(response);
		
		// Responses of any other type are ignored.
		if (response instanceof GetDeliveryFeeResp) {
			GetDeliveryFeeResp resp = (GetDeliveryFeeResp)response;
			if (resp.getStatus() == 0) {
				// The code is stored again from the field's current text before the dialog
				// appears.
				aplicacao.getPedido().setCodigoCampanha(codPromocional_field.getText().toString());
				AlertDialog alert = new AlertDialog.Builder(this).create();
				alert.setMessage("Campanha Válida. Seu desconto será computado na tela de confirmação de pedido.");
				alert.setIcon(android.R.drawable.ic_dialog_info);
				alert.setButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Closing the dialog also finishes this screen, returning to the previous
						// one.
						finish();
					}
				});
				alert.show(); 
			} else {
				Toast.makeText(this, "O código promocional é inválido!", Toast.LENGTH_SHORT).show();
				// Any non-zero status removes the code, and the payments that carried it, so an
				// invalid code never stays on the order.
				aplicacao.getPedido().setCodigoCampanha(null);
				aplicacao.getPedido().setPayments(null);
			}
		}
		
	}
	
}
