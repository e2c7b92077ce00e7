/*
 * Lets the user find a delivery address either by CEP or by street name, each with a house number,
 * then show the matched location and register it as the order's delivery place. The two tabs set
 * buscaCep, which decides which input is shown, what validaCampos checks, which argument
 * getAddressDetails receives and which not-found message appears. Replies come in through
 * receiveResponse. A SearchLocationResp leads to a pick list, a direct selection or an alert.
 * selectLocation fills place and locationId, which criaEndereco needs before it sends
 * createPlaceWithLocation. A CreatePlaceResp stores the place in the order and then opens the
 * restaurant list, or, when the pulaRestaurantes flag is set, fetches restaurants and goes
 * straight to a category screen.
 */
package br.com.solvovia.ifood;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.solvovia.ifood.adapter.AddressDialogAdapter;
import br.com.solvovia.ifood.ui.CustomImageButton;
import br.com.solvovia.ifood.ui.NavigationBar;
import br.com.solvovia.ifood.utils.StringUtils;

import com.miretec.webservice.server.CreatePlaceResp;
import com.miretec.webservice.server.GetPlace;
import com.miretec.webservice.server.GetRestaurant;
import com.miretec.webservice.server.GetRestaurantsResp;
import com.miretec.webservice.server.SearchLocation;
import com.miretec.webservice.server.SearchLocationResp;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeliveryPlaceActivity extends BaseActivity {
	private TextView tab_cep;
	private TextView tab_endereco;
	private TextView digite_dados;
	private TextView cepEndereco;
	
	private TextView cep_2;
	private TextView cep2_field;
	
	private TextView endereco_2;
	private TextView endereco2_field;
	
	private TextView bairro;
	private TextView bairro_field;
	
	private TextView complemento;
	private TextView referencia;
	
	private EditText cep_field;
	private EditText endereco_field;
	
	private EditText numero_field;
	private EditText complemento_field;
	private EditText referencia_field;
	private CustomImageButton btn_procurar;
	private CustomImageButton btn_salvarefazer;
	private ImageView bkg_deliveryplace;
	private NavigationBar navigationBar;
	/**
	 * Location id of the last selected search result, set in selectLocation and sent as LocationId
	 * by criaEndereco.
	 */
	private long locationId;
	/**
	 * Stays null until selectLocation builds it. criaEndereco refuses to send while it is null,
	 * and the CreatePlaceResp branch writes the server ids into it.
	 */
	private GetPlace place;

	
	/**
	 * True while the CEP tab is active and false for the address tab. Both tab listeners and every
	 * search, validation and alert path read it.
	 */
	private boolean buscaCep;
		 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.delivery_place);
		
		// The screen starts with no selected place and the CEP tab active, matching the initial
		// colors, background and visible input below.
		place = null;
		buscaCep = true;
						
				
		bkg_deliveryplace = (ImageView) findViewById(R.id.bkg_deliveryplace);
		bkg_deliveryplace.setImageDrawable(getResources().getDrawable(R.drawable.localentrega_cep_background));
		
		navigationBar = (NavigationBar) findViewById(R.id.header);
		navigationBar.setTitle("Endere\u00e7o");
		navigationBar.getBackButton().setVisibility(View.VISIBLE);
		// The action button stays hidden until selectLocation shows a result. It and
		// btn_salvarefazer both lead to criaEndereco.
		navigationBar.getActionButton().setVisibility(View.GONE);
		navigationBar.getActionButton().setImageDrawable(getResources().getDrawable(R.drawable.navegacao_botao_cadastrar2));
		navigationBar.getActionButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				criaEndereco();				
			}
		});
		
		
		        
        Typeface fontMd = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeueLTCom-Md.ttf");
        Typeface fontBd = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeueLTCom-Bd.ttf");
                        
        TextView header_title = (TextView) findViewById(R.id.header_title);
        // Endereco
        tab_cep = (TextView) findViewById(R.id.tab_cep);
        tab_cep.setTextColor(getResources().getColor(R.color.tabelaRealceCor));
        tab_endereco = (TextView) findViewById(R.id.tab_endereco);
        tab_endereco.setTextColor(getResources().getColor(R.color.tabelaNormalCor));
        
        digite_dados = (TextView) findViewById(R.id.digite_dados);
        digite_dados.setTextColor(getResources().getColor(R.color.tabelaRealceCor));
        digite_dados.setText(R.string.digitecepenumero);
        
        cepEndereco = (TextView) findViewById(R.id.cepEndereco);
        cepEndereco.setTextColor(getResources().getColor(R.color.tabelaNormalCor));
        cepEndereco.setText(R.string.cep);
        
        TextView numero = (TextView) findViewById(R.id.numero);
        numero.setTextColor(getResources().getColor(R.color.tabelaNormalCor));
        
        
        // Resultado da busca
        cep_2 = (TextView) findViewById(R.id.cep_2);
        cep_2.setTextColor(getResources().getColor(R.color.tabelaNormalCor));
        
        endereco_2 = (TextView) findViewById(R.id.endereco_2);
        endereco_2.setTextColor(getResources().getColor(R.color.tabelaNormalCor));
        
        bairro = (TextView) findViewById(R.id.bairro);
        bairro.setTextColor(getResources().getColor(R.color.tabelaNormalCor));
        
        complemento = (TextView) findViewById(R.id.complemento);
        complemento.setTextColor(getResources().getColor(R.color.tabelaNormalCor));
        
        referencia = (TextView) findViewById(R.id.referencia);
        referencia.setTextColor(getResources().getColor(R.color.tabelaNormalCor));
        
        // Campos de preenchimento
        endereco2_field = (TextView) findViewById(R.id.endereco2_field);
        endereco2_field.setTextColor(getResources().getColor(R.color.campoNormalCor));
        
        cep2_field = (TextView) findViewById(R.id.cep2_field);
        cep2_field.setTextColor(getResources().getColor(R.color.campoNormalCor));
        
        bairro_field = (TextView) findViewById(R.id.bairro_field);
        bairro_field.setTextColor(getResources().getColor(R.color.campoNormalCor));
        
        cep_field = (EditText) findViewById(R.id.cep_field);
              
        // Campo de endereço
        endereco_field = (EditText) findViewById(R.id.endereco_field);
        // The address input starts GONE because CEP is the default tab. The tab listeners swap
        // cep_field and endereco_field between VISIBLE and GONE.
        endereco_field.setVisibility(View.GONE);
        
        complemento_field = (EditText) findViewById(R.id.complemento_field);
        
        // Campos de referencia
        referencia_field = (EditText) findViewById(R.id.referencia_field);
        
        numero_field = (EditText) findViewById(R.id.numero_field);
        
        // The result widgets start INVISIBLE, which keeps their layout space, while
        // escondeResultado later sets them GONE, which collapses it.
        endereco_2.setVisibility(View.INVISIBLE);
		endereco2_field.setVisibility(View.INVISIBLE);
		cep_2.setVisibility(View.INVISIBLE);
		cep2_field.setVisibility(View.INVISIBLE);
		bairro.setVisibility(View.INVISIBLE);
		complemento.setVisibility(View.INVISIBLE);
		complemento_field.setVisibility(View.INVISIBLE);
		referencia.setVisibility(View.INVISIBLE);
		referencia_field.setVisibility(View.INVISIBLE);
		bairro_field.setVisibility(View.INVISIBLE);
        
        
 		// Seta as fonts dos elementos nessa activity
        header_title.setTypeface(fontBd);
        tab_cep.setTypeface(fontMd);
        tab_endereco.setTypeface(fontMd);
        digite_dados.setTypeface(fontMd);
        cepEndereco.setTypeface(fontBd);
        numero.setTypeface(fontBd);
        
        cep_2.setTypeface(fontMd);
        endereco_2.setTypeface(fontMd);
        cep2_field.setTypeface(fontMd);
        endereco2_field.setTypeface(fontMd);
        bairro_field.setTypeface(fontMd);
        bairro.setTypeface(fontMd);
        complemento.setTypeface(fontMd);
        referencia.setTypeface(fontMd);
 		
 		
 		btn_salvarefazer = (CustomImageButton) findViewById(R.id.btn_salvarefazer);
 		// Stays hidden until a location is selected, so criaEndereco cannot be reached from here
 		// before a search.
 		btn_salvarefazer.setVisibility(View.INVISIBLE);
 		btn_salvarefazer.setOnClickListener(new View.OnClickListener() {
 			@Override
 			public void onClick(View v) {
 				criaEndereco();
 			}
 		});
 		
 		btn_procurar = (CustomImageButton) findViewById(R.id.btn_procurar);
 		btn_procurar.setOnClickListener(new View.OnClickListener() {			
 			@Override
 			public void onClick(View v) {
 				// Valida os campos
 				if (validaCampos())	{
     				// Coloca numero
 					if (buscaCep) {
 						// A CEP search passes null as the address and the address search passes
 						// null as the CEP. The number goes in both; the result is handled by the
 						// SearchLocationResp branch of receiveResponse.
 						getAgent(DeliveryPlaceActivity.this).getAddressDetails(null, cep_field.getText().toString(), numero_field.getText().toString());
 					} else {
 						getAgent(DeliveryPlaceActivity.this).getAddressDetails(endereco_field.getText().toString(), null, numero_field.getText().toString());
 					}
 	 			}
 				
 				// This runs even when validation fails, so every press hides the previous result
 				// and both save controls until a new location is selected.
 				escondeResultado();
 			}
 		});
 		
 		
 		// Muda a imagem de fundo
 		tab_cep.setOnClickListener(new View.OnClickListener() {
 			
 			@Override
 			public void onClick(View v) {
 				// Switching tabs changes the background, labels and highlighted tab, swaps the
 				// visible input and hides any shown result before setting buscaCep.
 				bkg_deliveryplace.setImageDrawable(getResources().getDrawable(R.drawable.localentrega_cep_background));
 				
 				digite_dados.setText(R.string.digitecepenumero);
 				cepEndereco.setText(R.string.cep);
 				
 				tab_cep.setTextColor(getResources().getColor(R.color.tabelaRealceCor));
 		        tab_endereco.setTextColor(getResources().getColor(R.color.tabelaNormalCor));
 		        
 		        cep_field.setVisibility(View.VISIBLE);
 		        endereco_field.setVisibility(View.GONE);
 		        
 		        escondeResultado();
 		        buscaCep = true;
 			}
 		});
 		
 		tab_endereco.setOnClickListener(new View.OnClickListener() {
 			
 			@Override
 			public void onClick(View v) {
 				// Mirror of the CEP tab listener, with the address background, labels and input,
 				// and buscaCep set to false.
 				bkg_deliveryplace.setImageDrawable(getResources().getDrawable(R.drawable.localentrega_endereco_background));
 				
 				digite_dados.setText(R.string.digiteendenumero);
 				cepEndereco.setText(R.string.endereco);
 				
 				tab_cep.setTextColor(getResources().getColor(R.color.tabelaNormalCor));
 		        tab_endereco.setTextColor(getResources().getColor(R.color.tabelaRealceCor));
 		        
 		        cep_field.setVisibility(View.GONE);
 		        endereco_field.setVisibility(View.VISIBLE);
 		        
 		        escondeResultado();
 		        buscaCep = false;
 			}
 		});
 		
 		
 		// Muda as imagens dos botoes
 		btn_procurar.setImageDrawable(getResources().getDrawable(R.drawable.localentrega_botao_procurar));
 		btn_salvarefazer.setImageDrawable(getResources().getDrawable(R.drawable.localentrega_botao_salvarfazerpedido));
 		
	}
	
	/**
	 * Faz as validações dos dados dos campos
	 * CEP (ou endereço) e numero obrigatórios
	 * 
	 * @return true se os campos obrigatórios estão preenchidos
	 */
	private boolean validaCampos() {
		// Fields are only compared with the empty string, so whitespace counts as filled. The
		// number is not checked as numeric here, although selectLocation later parses it with
		// Integer.parseInt.
		boolean retorno = false;
					
		// Valida os campos
		if (buscaCep) {
			// Procura por CEP
			if (cep_field.getText().toString().equals("")) {
				// The checks are chained with else-if, so only the first empty field is reported
				// per press.
				Toast.makeText(this, "O preenchimento do CEP \u00e9 obrigat\u00f3rio.", Toast.LENGTH_SHORT).show();
			} else if (numero_field.getText().toString().equals("")) {
				Toast.makeText(this, "O preenchimento do N\u00famero \u00e9 obrigat\u00f3rio.", Toast.LENGTH_SHORT).show();
			} else {
				retorno = true;
			}
		} else {
			// Procura por Endereço
			if (endereco_field.getText().toString().equals("")) {
				Toast.makeText(this, "O preenchimento do Endere\u00e7o \u00e9 obrigat\u00f3rio.", Toast.LENGTH_SHORT).show();
			} else if (numero_field.getText().toString().equals("")) {
				Toast.makeText(this, "O preenchimento do N\u00famero \u00e9 obrigat\u00f3rio.", Toast.LENGTH_SHORT).show();
			} else {
				retorno = true;
			}
		}
		
		return retorno;
	}
	
	
	/**
	 * Sends the selected location with the typed complement and reference, which go through even
	 * when empty. The number comes from place, which holds the value typed when the location was
	 * selected.
	 */
	private void criaEndereco() {
		// Configura o place e a locationId
		if (place == null) {
			Toast.makeText(DeliveryPlaceActivity.this, "Voc\u00ea ainda n\u00e3o pesquisou por nenhum endere\u00e7o", Toast.LENGTH_SHORT).show();
		} else {
			Map<String, Object> parameters = new HashMap<String, Object>();
			parameters.put("LocationId", locationId);
			parameters.put("AddressStreetNumber", place.getNumber());
			parameters.put("LocationAlias", complemento_field.getText().toString());
			parameters.put("LocationReference", referencia_field.getText().toString());
			// aplicacao is inherited from BaseActivity; its company group identifies the delivery
			// company for the new place.
			parameters.put("DeliveryCompany", aplicacao.getCompanyGroup());
			getAgent(this).createPlaceWithLocation(parameters);
		}
	}
	
	
	
	/**
	 * Uses GONE to collapse the result area and also hides both save controls, so criaEndereco can
	 * only be triggered again after selectLocation runs.
	 */
	private void escondeResultado() {
		endereco_2.setVisibility(View.GONE);
		endereco2_field.setVisibility(View.GONE);
		cep_2.setVisibility(View.GONE);
		cep2_field.setVisibility(View.GONE);
		bairro.setVisibility(View.GONE);
		bairro_field.setVisibility(View.GONE);
		complemento.setVisibility(View.GONE);
		complemento_field.setVisibility(View.GONE);
		referencia.setVisibility(View.GONE);
        referencia_field.setVisibility(View.GONE);
        btn_salvarefazer.setVisibility(View.GONE);
        navigationBar.getActionButton().setVisibility(View.GONE);
	}
	
	
	@Override
	public void receiveResponse(Object response) {		
		// The superclass handles the response first; this class then dispatches on the response
		// type.
		super.receiveResponse(response);
		if (response instanceof SearchLocationResp) {
			SearchLocationResp resp = (SearchLocationResp) response;
			// Replies with a non-zero status fall through without any message or change on screen.
			if (resp!=null && resp.getStatus()== 0) {
				// More than one location opens a pick list, exactly one is selected directly, and
				// a null or empty array shows the not-found alert.
				if ( (resp.getSearchLocation() != null) && (resp.getSearchLocation().length > 1 )) {
					// Mais de um endereco encontrado.. Mostra lista de enderecos
					showListLocationsAlert(resp.getSearchLocation());
				} else if ((resp.getSearchLocation() != null) && (resp.getSearchLocation().length == 1 )) {
					// Apenas um endereco encontrado
					SearchLocation location = resp.getSearchLocation()[0];
					selectLocation(location);
				} else {
					// Endereco nao encontrado
					showAlertEndereco();
				}
			}
			
		} else if (response instanceof CreatePlaceResp) {
			CreatePlaceResp resp = (CreatePlaceResp) response;
			if (resp!=null && resp.getStatus()== 0) {
				// Seta o place (endereço) dentro do pedido da aplicação
				place.setPlaceId(resp.getPlaceId());
				place.setPlaceIdDelivery(resp.getPlaceIdDelivery());
				aplicacao.getPedido().setEnderecoEntrega(place);
				
				// Resource flag: when true, the restaurant list is skipped and a
				// GetRestaurantsResp is expected next.
				boolean pulaRestaurante = getResources().getBoolean(R.bool.pulaRestaurantes);
				if (pulaRestaurante) {
					// Pula lista de restaurantes ====================================
					// Vai diretamente para a lista de categorias, buscando apenas pelo primeiro (id) restaurante
					getAgent(this).getRestaurants(aplicacao.getCompanyGroup(), null, resp.getPlaceId());
				} else {
					// Exibe lista de restaurantes ===================================
					finish();
					startActivity(new Intent(this, RestaurantListActivity.class));
				}
			}
			
		} else if (response instanceof GetRestaurantsResp) {
			// Apenas entra nesse "if" se a busca da lista de restaurantes for pulada!
			GetRestaurantsResp resp = (GetRestaurantsResp) response;
			if (resp!=null && resp.getStatus()== 0) {
				// Seta restaurante
				GetRestaurant restaurante = resp.getRestaurant()[0];
				aplicacao.getPedido().setRestaurante(restaurante);
				
				// Only "S" counts as closed; any other value, including null, goes straight to the
				// category screen because the literal is the receiver of equals.
				if ("S".equals(restaurante.getClose())) { 
					// O restaurante esta fechado
					alertRestaurantClose();
				} else { 
					// O restaurante esta aberto
					finish();
					Intent i;
					// categoriaPaginada chooses the paged or the traditional category screen;
					// alertRestaurantClose makes the same choice.
					if (getResources().getBoolean(R.bool.categoriaPaginada)) {
						// Pagina de categorias paginada =========================
						i = new Intent(this, CategoryPagedActivity.class);
					} else {
						// Pagina de categorias tradicional ======================
						i = new Intent(this, CategoryListActivity.class);
					}
					startActivity(i);
				}
			}
		}
	}
	
	/**
	 * Builds a new place from the chosen location plus the typed number, records its locationId,
	 * then fills and shows the result area and both save controls.
	 */
	private void selectLocation(SearchLocation location) {
		place = new GetPlace();
		
		place.setAddress(location.getAddress());
		place.setCity(location.getCity());
		place.setDistrict(location.getDistrict());
		// Integer.parseInt throws NumberFormatException for non-numeric text; validaCampos only
		// guaranteed the field was not empty.
		place.setNumber(Integer.parseInt(numero_field.getText().toString()));
		place.setState(location.getState());
		place.setZipeCode(location.getZipeCode());
		
		locationId = location.getLocationId();
		
		// The CEP is left-padded with zeros to eight characters and split after five; for example
		// 1310100 becomes "01310100" and then "01310-100". Longer values are not padded.
		String cep = location.getZipeCode().toString();
		
		// Completa o CEP com zeros a esquerda ate 8 digitos
		while (cep.length()<8) {
			cep = "0" + cep;
		}
		
		// After the loop the string has at least eight characters, so both substring calls stay in
		// range.
		cep = cep.substring(0, 5) + "-" + cep.substring(5);
		
		cep2_field.setText("" + cep);
    	// Capitaliza o endereco e o bairro retornados
    	endereco2_field.setText(StringUtils.capitalizeSentences(location.getAddress()) + ", " + numero_field.getText().toString());
    	bairro_field.setText(StringUtils.capitalizeSentences(location.getDistrict()) + " - " + StringUtils.capitalizeSentences(location.getCity()));
		
    	endereco_2.setVisibility(View.VISIBLE);
    	cep_2.setVisibility(View.VISIBLE);
    	bairro.setVisibility(View.VISIBLE);
    	complemento.setVisibility(View.VISIBLE);
    	complemento_field.setVisibility(View.VISIBLE);
    	referencia.setVisibility(View.VISIBLE);
    	referencia_field.setVisibility(View.VISIBLE);
    	endereco2_field.setVisibility(View.VISIBLE);
    	cep2_field.setVisibility(View.VISIBLE);
    	bairro_field.setVisibility(View.VISIBLE);
    	// Showing both controls is what allows criaEndereco to be called with the place built
    	// above.
    	navigationBar.getActionButton().setVisibility(View.VISIBLE);
    	btn_salvarefazer.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Mostra popin de erro com endereço não encontrado
	 */
	private void showAlertEndereco() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		AlertDialog alert = builder.create();
		alert.setIcon( android.R.drawable.ic_dialog_alert);
		
		// The not-found message follows the active tab, not the content of the reply.
		if (buscaCep) {
			alert.setMessage("CEP n\u00e3o encontrado!");
		} else {
			alert.setMessage("Endere\u00e7o n\u00e3o encontrado!");
		}
		
		alert.setCancelable(true);
		alert.setButton("OK", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
			}
		});
		
		alert.show();
	}

	/**
	 * Mostra a lista de localidades encontradas na busca
	 * 
	 * @param searchLocations localidades encontradas
	 */
	private void showListLocationsAlert(SearchLocation[] searchLocations) {
		// Popin de seleção de endereco
		final List<SearchLocation> locations = Arrays.asList(searchLocations);
		final Dialog addressListDialog = new Dialog(DeliveryPlaceActivity.this);
		addressListDialog.setContentView(R.layout.dialog_address_list);
		addressListDialog.setTitle("Selecione um endere\u00e7o");
		
		ListView lista = (ListView) addressListDialog.findViewById(R.id.address_list);
		lista.setAdapter(new AddressDialogAdapter(getBaseContext(), R.layout.dialog_address_row, locations));
		
		lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Recupera o endereco que foi clicado
				SearchLocation location = locations.get(position);
				// Selecting fills place and shows the result before the dialog closes. Cancel only
				// dismisses it, leaving any earlier place and the hidden result as they were.
				selectLocation(location);
				
				addressListDialog.dismiss();
			}
		});
		
		Button botaoCancelar = (Button) addressListDialog.findViewById(R.id.btn_cancelar);
		botaoCancelar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				addressListDialog.dismiss();
			}
		});
		
		addressListDialog.show();
	}

	
	/**
	 * Shown when the chosen restaurant is closed. Continuar still opens the category screen, while
	 * cancelar only dismisses, leaving the user here with the restaurant already stored in the
	 * order.
	 */
	public void alertRestaurantClose() {
		// Popin para indicar que o restaurante esta fechado.
		final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.dialog_restaurant_close);
		
		dialog.setTitle(null);
		
		TextView text_title = (TextView) dialog.findViewById(R.id.text_title);
		text_title.setText("Restaurante Fechado");
		
		TextView text = (TextView) dialog.findViewById(R.id.text);
		text.setText(R.string.restaurante_fechado);
		
		CustomImageButton btn_continuar_popin = (CustomImageButton) dialog.findViewById(R.id.btn_continuar_popin);
		btn_continuar_popin.setImageDrawable(getResources().getDrawable(R.drawable.popin_botao_continuar));
		
		btn_continuar_popin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Prossegue mesmo assim.
				Intent i;
				if (getResources().getBoolean(R.bool.categoriaPaginada)) {
					// Pagina de categorias paginada =========================
					i = new Intent(DeliveryPlaceActivity.this, CategoryPagedActivity.class);
				} else {
					// Pagina de categorias tradicional ======================
					i = new Intent(DeliveryPlaceActivity.this, CategoryListActivity.class);
				}
				
				// Same order as in receiveResponse: this screen finishes, the category screen
				// starts, and then the popup is dismissed.
				finish();
				startActivity(i);
				
				dialog.dismiss();
			}
		});
        
        CustomImageButton btn_cancelar_popin = (CustomImageButton) dialog.findViewById(R.id.btn_cancelar_popin);
        btn_cancelar_popin.setImageDrawable(getResources().getDrawable(R.drawable.popin_botao_cancelar));
		
		btn_cancelar_popin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}

}
