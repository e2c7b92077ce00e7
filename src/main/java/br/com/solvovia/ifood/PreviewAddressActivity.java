/*
 * Shows the current order's delivery address for confirmation, with the logged-in user's email and
 * name, and lets the user edit the complement and reference fields. onCreate fills the screen from
 * the order's delivery address, kept in endEntrega. The confirm button copies the two edited
 * fields back into that object and sends a create-place request. receiveResponse handles the
 * reply: on status 0 it stores the returned place ids on the same object, closes this screen and
 * opens the payment preview.
 */
package br.com.solvovia.ifood;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import br.com.solvovia.ifood.ui.NavigationBar;
import br.com.solvovia.ifood.utils.StringUtils;

import com.miretec.webservice.server.CreatePlaceResp;
import com.miretec.webservice.server.GetPlace;

import java.util.HashMap;
import java.util.Map;

public class PreviewAddressActivity extends BaseActivity {

	private EditText complemento_field;
	private EditText referencia_field;
	private NavigationBar navigationBar;
	private GetPlace endEntrega;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.preview_address);
		
		// Read once; the confirm handler and receiveResponse change this same object. The order
		// must already have a delivery address, because its CEP is read unguarded further down.
		endEntrega = aplicacao.getPedido().getEnderecoEntrega();
		
		navigationBar = (NavigationBar) findViewById(R.id.header);
		navigationBar.getActionButton().setImageDrawable(
				getResources().getDrawable(
						R.drawable.navegacao_botao_confirmar));
		navigationBar.getActionButton().setVisibility(View.VISIBLE);
		navigationBar.getActionButton().setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The edits are written into endEntrega first, so the alias and reference
						// placed into the parameters below are the values just typed.
						endEntrega.setReferencia(referencia_field.getText().toString());
						endEntrega.setAlias(complemento_field.getText().toString());
						Map<String, Object> parameters = new HashMap<String, Object>();
						// The location id comes from the order, not from the address object; only
						// the number, alias and reference come from the address.
						parameters.put("LocationId", aplicacao.getPedido().getLocationId());
						parameters.put("AddressStreetNumber", endEntrega.getNumber());
						parameters.put("LocationAlias", endEntrega.getAlias());
						parameters.put("LocationReference", endEntrega.getReferencia());
						parameters.put("DeliveryCompany", aplicacao.getCompanyGroup());
						// Nothing else happens here; a CreatePlaceResp reply is expected in
						// receiveResponse.
						getAgent(PreviewAddressActivity.this).createPlaceWithLocation(parameters);
					}
				});

		Typeface fontBd = Typeface.createFromAsset(getAssets(),
				"fonts/HelveticaNeueLTCom-Bd.ttf");
		
		TextView dados_pessoais = (TextView) findViewById(R.id.dados_pessoais);
		TextView dados_pessoais2 = (TextView) findViewById(R.id.dados_pessoais2);
		TextView email = (TextView) findViewById(R.id.email);
		TextView email_field = (TextView) findViewById(R.id.email_field);
		
		TextView nome = (TextView) findViewById(R.id.nome);
		TextView nome_field = (TextView) findViewById(R.id.nome_field);
		
		TextView cep = (TextView) findViewById(R.id.cep);
		TextView cep_field = (TextView) findViewById(R.id.cep_field);
		
		TextView numero = (TextView) findViewById(R.id.numero);
		TextView numero_field = (TextView) findViewById(R.id.numero_field);

		TextView endereco = (TextView) findViewById(R.id.endereco);
		TextView endereco_field = (TextView) findViewById(R.id.endereco_field);
		
		TextView bairro = (TextView) findViewById(R.id.bairro);
		TextView bairro_field = (TextView) findViewById(R.id.bairro_field);
		
		complemento_field = (EditText) findViewById(R.id.complemento_field);
		TextView complemento = (TextView) findViewById(R.id.complemento);
		
		referencia_field = (EditText) findViewById(R.id.referencia_field);
		TextView referencia = (TextView) findViewById(R.id.referencia);
		
		dados_pessoais.setTypeface(fontBd);
		dados_pessoais2.setTypeface(fontBd);
		
		email.setTypeface(fontBd);
		email_field.setTypeface(fontBd);
		nome.setTypeface(fontBd);
		nome_field.setTypeface(fontBd);
		
		cep.setTypeface(fontBd);
		cep_field.setTypeface(fontBd);
		
		numero.setTypeface(fontBd);
		numero_field.setTypeface(fontBd);
		
		endereco.setTypeface(fontBd);
		endereco_field.setTypeface(fontBd);
		
		bairro.setTypeface(fontBd);
		bairro_field.setTypeface(fontBd);
		
		complemento.setTypeface(fontBd);
		referencia.setTypeface(fontBd);
		
		email_field.setText(aplicacao.user().get("LoggedUserEmail"));
		// The stored name is capitalized only when present; otherwise the field is left blank.
		nome_field.setText(aplicacao.user().get("LoggedUser") != null ? StringUtils.capitalizeSentences(aplicacao.user().get("LoggedUser")) : "");
		// Left-pad the CEP to 8 digits and format it as 00000-000
		String cepStr = endEntrega.getZipeCode().toString();
		// After this loop the string has at least 8 characters, so both substrings below are in
		// range. For example 1310100 becomes "01310100" and then "01310-100". A value longer than
		// 8 digits is not padded and is still split after its fifth character.
		while (cepStr.length() < 8){
			cepStr = "0" + cepStr;
		}
		cepStr = cepStr.substring(0, 5) + "-" + cepStr.substring(5);
		cep_field.setText(cepStr);
		
		// Concatenating with "" turns the boxed number into text. Passing it straight to setText
		// would unbox it to an int, which Android reads as a string resource id.
		numero_field.setText("" + endEntrega.getNumber());
		
		endereco_field.setText(StringUtils.capitalizeSentences(endEntrega.getAddress()));
		bairro_field.setText(endEntrega.getDistrict() != null ? StringUtils.capitalizeSentences(endEntrega.getDistrict()) : "");

		// A null alias or reference is shown as an empty field.
		complemento_field.setText(endEntrega.getAlias() != null ? endEntrega.getAlias() : "");
		referencia_field.setText(endEntrega.getReferencia() != null ? endEntrega.getReferencia() : "");
		
	}
	
	@Override
	public void receiveResponse(Object response) {
		super.receiveResponse(response);
		
		CreatePlaceResp webResp = (CreatePlaceResp) response;
		// A null reply or any nonzero status leaves this screen open and the address unchanged.
		if (webResp != null && webResp.getStatus() == 0){
			
			endEntrega.setPlaceId(webResp.getPlaceId());
			endEntrega.setPlaceIdDelivery(webResp.getPlaceIdDelivery());
			// Finishing before starting the next screen means the payment preview replaces this
			// screen in the back stack.
			this.finish();
			startActivity(new Intent(this, PreviewPaymentActivity.class));
		}
		
	}

}
