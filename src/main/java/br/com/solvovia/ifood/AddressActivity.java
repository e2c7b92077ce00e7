/*
 * Lets the user pick a state, city, street and number and turns them into a delivery address for
 * the current order. Picking a state sends an address-details request whose CIDADE_ entries refill
 * the city spinner, and the search button sends the full address once validaCampos passes. Both
 * replies come back through receiveResponse, which refills the cities, resolves a single matching
 * location at once, offers a chooser dialog for several, or shows a not-found alert.
 * getRestaurantsWithLocationId stores the resolved location on the order and then either opens the
 * restaurant list or asks for restaurants. A single restaurant in the reply leads to the category
 * screen or to the closed-restaurant dialog.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import br.com.solvovia.ifood.adapter.AddressDialogAdapter;
import br.com.solvovia.ifood.ui.CustomImageButton;
import br.com.solvovia.ifood.ui.NavigationBar;

import com.miretec.webservice.server.GetPlace;
import com.miretec.webservice.server.GetRestaurant;
import com.miretec.webservice.server.GetRestaurantsResp;
import com.miretec.webservice.server.SearchLocation;
import com.miretec.webservice.server.SearchLocationResp;
import com.miretec.webservice.server.SearchLocationRespEtcEntry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class AddressActivity extends BaseActivity{
	
	private NavigationBar navigationBar;
	private EditText endereco_field;
	private EditText numero_field;
	private ArrayAdapter<CharSequence> adapter_estado;
	private ArrayAdapter<CharSequence> adapter_cidade;
	private Spinner	estado_spinner;
	private Spinner	cidade_spinner; 
	/**
	 * A new chooser is built for each reply with several locations; it is kept in a field so the
	 * row-click and cancel handlers can dismiss it.
	 */
	private Dialog adressListDialog;
	private ImageView bkg_address;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address); 

		Typeface fontMd = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeueLTCom-Md.ttf");
		Typeface fontBd = Typeface.createFromAsset(getAssets(),"fonts/HelveticaNeueLTCom-Bd.ttf");

		TextView header_title = (TextView) findViewById(R.id.header_title);
		TextView endereco = (TextView)findViewById(R.id.endereco);
		TextView numero = (TextView)findViewById(R.id.numero);
		
		setTitle("Local para Entrega");
		
		navigationBar = (NavigationBar)findViewById(R.id.header);
		navigationBar.getActionButton().setVisibility(View.VISIBLE);
		navigationBar.getActionButton().setImageDrawable(getResources().getDrawable(R.drawable.navegacao_botao_buscar));
		// The request is sent only when validaCampos passes, and validaCampos shows its own toast
		// when it fails.
		navigationBar.getActionButton().setOnClickListener(new View.OnClickListener() {
			@Override 
			public void onClick(View v) {
				if (validaCampos()) {
					getAgent(AddressActivity.this).getAddressDetails(
							cidade_spinner.getSelectedItem().toString(), 
							estado_spinner.getSelectedItem().toString(),
							numero_field.getText().toString(),
							endereco_field.getText().toString());
				}
			}
		});
		
		endereco_field = (EditText)findViewById(R.id.endereco_field);
		endereco_field.setTextColor(getResources().getColor(R.color.campoNormalCor));
		
		numero_field = (EditText)findViewById(R.id.numero_field);
		numero_field.setTextColor(getResources().getColor(R.color.campoNormalCor));
		
		estado_spinner = (Spinner) findViewById(R.id.spinner_estado);
		cidade_spinner = (Spinner) findViewById(R.id.spinner_cidade);
		
		header_title.setTypeface(fontBd);
		endereco.setTypeface(fontMd);
		endereco.setTextColor(getResources().getColor(R.color.tabelaNormalCor));
		numero.setTypeface(fontMd);
		numero.setTextColor(getResources().getColor(R.color.tabelaNormalCor));
		
		adapter_estado = ArrayAdapter.createFromResource(this,R.array.estados, android.R.layout.simple_spinner_item);
		adapter_estado.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		estado_spinner.setAdapter(adapter_estado);
		
		estado_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				// Any state other than the single-space entry sends a lookup with a null city and
				// number, passing the state as both the state and the street argument. The reply
				// is expected to carry CIDADE_ entries, which receiveResponse loads into the city
				// spinner.
				if (!estado_spinner.getSelectedItem().toString().equals(" ") && estado_spinner.getSelectedItem() != null && !estado_spinner.getSelectedItem().equals("")) {
					getAgent(AddressActivity.this).getAddressDetails(null, 
							estado_spinner.getSelectedItem().toString(), 
							null, 
							estado_spinner.getSelectedItem().toString());
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parentView) {}
		});
		
		// The spinner starts with one single-space entry so it has a selection before any cities
		// arrive; that entry is replaced once a reply lists cities.
		adapter_cidade = new ArrayAdapter<CharSequence>(this,android.R.layout.simple_spinner_item);
		adapter_cidade.add(" ");
		adapter_cidade.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		cidade_spinner.setAdapter(adapter_cidade);
		
		bkg_address = (ImageView)findViewById(R.id.bkg_address);
		bkg_address.setImageDrawable(getResources().getDrawable(R.drawable.cadastro_dados_background));
		
	}
	
	/**
	 * Returns true only when the street and number text are non-empty, a city item is selected and
	 * the state text is not empty; otherwise it shows a toast and returns false. A single-space
	 * city or state is not the empty string, so it passes this check.
	 */
	private boolean validaCampos() {
		
		boolean	valid = false;
		
		if (!endereco_field.getText().toString().equals("") && !numero_field.getText().toString().equals("")
				&& cidade_spinner.getSelectedItem() != null
				&& !estado_spinner.getSelectedItem().toString().equals("") && estado_spinner.getSelectedItem() != null
				&& !estado_spinner.getSelectedItem().toString().equals("")) {
			valid = true;
		} else {
			Toast.makeText(this, "Preencha os campos antes de realizar a busca.", Toast.LENGTH_SHORT).show();
		}
				
		return valid;
	}
	
	@Override
	public void receiveResponse(Object response) {
		// The base handling runs first, then the type of the reply picks the branch.
		super.receiveResponse(response);
		if (response instanceof SearchLocationResp) {
			final SearchLocationResp resp = (SearchLocationResp) response;
			if (resp != null) {
				if (resp.getStatus() == 0) {
					ArrayList<String> cidades = new ArrayList<String>();
					if (resp.getEtc() != null) {
						// Only entries whose key contains CIDADE_ are taken as cities; any other
						// etc entry is ignored.
						for (SearchLocationRespEtcEntry key : resp.getEtc()) {
							if (key.getKey() != null && key.getKey().contains("CIDADE_")) {
								cidades.add(key.getValue());
							}
						}
					}
					// If any city is found, the reply only refills the spinner: the old items are
					// cleared and the cities are added sorted, so Santos and Campinas become
					// Campinas, Santos.
					if (cidades.size() > 0) {
						adapter_cidade.clear();
						Collections.sort(cidades);
						for (String cidade : cidades) {
							adapter_cidade.add(cidade);
						}
					} else {
						// With no cities, a non-empty location list is resolved, while a null or
						// empty list shows the not-found alert.
						if (resp.getSearchLocation() != null && (resp.getSearchLocation() == null || resp.getSearchLocation().length != 0)) {
							
							// A single location is used at once, with no dialog.
							if (resp.getSearchLocation() != null && resp.getSearchLocation().length == 1) {
								SearchLocation location = resp.getSearchLocation()[0];
								getRestaurantsWithLocationId(location);
							}
							else {
								// Several locations open a chooser that lists them in reply order.
								adressListDialog = new Dialog(this);
								adressListDialog.setContentView(R.layout.dialog_address_list);
								adressListDialog.setTitle("Selecione um endereço");
								
								ListView lista = (ListView)adressListDialog.findViewById(R.id.address_list);
								lista.setAdapter(new AddressDialogAdapter(getBaseContext(), R.layout.dialog_address_row ,Arrays.asList(resp.getSearchLocation())));
								lista.setOnItemClickListener(new AdapterView.OnItemClickListener(){
									@Override
									public void onItemClick(AdapterView<?> parent,
											View view, int position, long id) {
										
										// The row position indexes the same array the adapter was
										// built from, so the tapped row maps to its own location.
										SearchLocation location = resp.getSearchLocation()[position];
										getRestaurantsWithLocationId(location);
										adressListDialog.dismiss();
									}
								});
								Button btn_cancelar = (Button)adressListDialog.findViewById(R.id.btn_cancelar);
								btn_cancelar.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										adressListDialog.dismiss();
									}
								});
								adressListDialog.show();
							}
						} else {
							showAlertEnderecoNaoEncontrado();
						}
					}
				}
			}
			
		} else if (response instanceof GetRestaurantsResp) {
			GetRestaurantsResp resp = (GetRestaurantsResp)response;
			if (resp != null) {
				if (resp.getStatus() == 0) {
					// Only a reply with exactly one restaurant moves on here; any other count
					// leaves the screen unchanged.
					if (resp.getRestaurant().length == 1) {
						GetRestaurant restaurante = resp.getRestaurant()[0];
						// The restaurant is stored on the order before its close flag is checked,
						// so it stays selected even when the closed dialog is shown.
						aplicacao.getPedido().setRestaurante(restaurante);
						// A close flag equal to S shows the closed dialog; any other value,
						// including null, goes straight to the categories.
						if (aplicacao.getPedido() != null &&
								aplicacao.getPedido().getRestaurante() != null &&
								aplicacao.getPedido().getRestaurante().getClose() != null &&
								aplicacao.getPedido().getRestaurante().getClose().equals("S")) {
							alertRestaurantClose();
						} else {
							Intent intent;
							// The categoriaPaginada boolean resource chooses between the paged
							// category screen and the list category screen.
							if (getResources().getBoolean(R.bool.categoriaPaginada)) {
								 intent = new Intent(this, CategoryPagedActivity.class);
							} else {
								intent = new Intent(this, CategoryListActivity.class);
							}
							startActivity(intent);
							
						}
					}
				}
			}
		}
	}
	
	/**
	 * Shows the restaurant-closed dialog. Continue still opens the category screen chosen by
	 * categoriaPaginada, while Cancel only dismisses it and leaves the restaurant set on the
	 * order.
	 */
	public void alertRestaurantClose() {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.dialog_restaurant_close);
        dialog.setTitle(null);
        TextView text_title = (TextView) dialog.findViewById(R.id.text_title);
        text_title.setText("Restaurante Fechado");
        TextView text = (TextView) dialog.findViewById(R.id.text);
        text.setText(R.string.restaurante_fechado);
        
        final CustomImageButton btn_continuar_popin = (CustomImageButton) dialog.findViewById(R.id.btn_continuar_popin);
        btn_continuar_popin.setImageDrawable(getResources().getDrawable(R.drawable.popin_botao_continuar));
        btn_continuar_popin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	Intent intent;
            	if (getResources().getBoolean(R.bool.categoriaPaginada)) {
            		intent = new Intent(AddressActivity.this, CategoryPagedActivity.class);
            	} else {
            		intent = new Intent(AddressActivity.this, CategoryListActivity.class);
            	}
				startActivity(intent);
            	
            	dialog.dismiss();
            }
        });
        
        final CustomImageButton btn_cancelar_popin = (CustomImageButton) dialog.findViewById(R.id.btn_cancelar_popin);
        btn_cancelar_popin.setImageDrawable(getResources().getDrawable(R.drawable.popin_botao_cancelar));
        btn_cancelar_popin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
	
	/**
	 * Copies the chosen location and the typed number into a new GetPlace, then stores it as the
	 * order's delivery address together with the location id. The number field must hold a base-10
	 * integer for parseInt.
	 */
	private void getRestaurantsWithLocationId(SearchLocation location) {
		boolean pulaRestaurante = getResources().getBoolean(R.bool.pulaRestaurantes);
		
		GetPlace address = new GetPlace();
		address.setNumber(Integer.parseInt(numero_field.getText().toString()));
		address.setZipeCode(location.getZipeCode());
		address.setAddress(location.getAddress());
		address.setState(location.getState());
		address.setDistrict(location.getDistrict());
		address.setCity(location.getCity());
		
		getAplicacao().getPedido().setEnderecoEntrega(address);
		// The location id is narrowed to int for the order, while the request below passes it as
		// returned.
		getAplicacao().getPedido().setLocationId((int)location.getLocationId());
		
		// When pulaRestaurantes is set, restaurants are requested and the reply returns to
		// receiveResponse; otherwise the restaurant list screen opens.
		if (pulaRestaurante) {
			// A positive place id on the delivery address is sent in place of the location id.
			if (aplicacao.getPedido().getEnderecoEntrega().getPlaceId() > 0) {
				getAgent(this).getRestaurants(aplicacao.getCompanyGroup(), null, aplicacao.getPedido().getEnderecoEntrega().getPlaceId());
			} else {
				getAgent(this).getRestaurants(aplicacao.getCompanyGroup(), location.getLocationId(), null);
			}
		} else {
			Intent intent = new Intent(this, RestaurantListActivity.class);
			startActivity(intent);
		}
	}
	
	/**
	 * A plain not-found alert; it closes with either OK or the back key because it is cancelable.
	 */
	private void showAlertEnderecoNaoEncontrado() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		AlertDialog	alert = builder.create();
		alert.setIcon(android.R.drawable.ic_dialog_alert);
		alert.setMessage("Endereço não encontrado!");
		alert.setCancelable(true);
		alert.setButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		alert.show();
	}

}
