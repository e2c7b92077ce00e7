/*
 * Runs the start screen, where a delivery address is found by street, by postal code (CEP) or by
 * the current position, and turns the server's replies into the next screen. Requests go out
 * through getAgent, and their replies come back into receiveResponse, which branches on the
 * response type. The numero and fromAlert fields carry state from a dialog to the reply that
 * follows it. numero points at the house-number box of the number dialog, and fromAlert marks a
 * reply that answers a number the user has already confirmed. Location updates are requested in
 * onStart and removed in onStop.
 */
package br.com.solvovia.ifood;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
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
import com.miretec.webservice.server.VersionResp;

import java.util.Arrays;
import java.util.List;

/**
 * Tela inicial do aplicativo. A busca é feita através das opções
 * Localizar Rua, Localizar CEP ou Meu Endereço.
 */
public class Main extends BaseActivity {

	public static final String NOTIFICATION_ID = "NOTIFICATION_ID";

	private NavigationBar navigationBar;

	private CustomImageButton btn_buscar_rua;
	private CustomImageButton btn_buscar_cep;
	private CustomImageButton btn_localatual;
	private EditText numero;
	private EditText digite_cep;

	/**
	 * True only after the user confirms a number in showNumberAlert. A reply with several
	 * locations then uses the first one instead of opening the chooser again. onStart,
	 * showBuscarPorCEPAlert, the location button and the number dialog's cancel button all reset
	 * it.
	 */
	private Boolean fromAlert = false;
	/**
	 * Holds the latest fix from locationListener. It keeps its value after onStop, but the button
	 * that reads it stays disabled until a new fix arrives.
	 */
	private Location location;
	/**
	 * The chooser in createAlertView shows this list and indexes it by click position. It is
	 * replaced each time a multi-result reply is shown to the user.
	 */
	private List<SearchLocation> locations;

	private LocationManager locationManager;

	/**
	 * Registered in onStart and removed in onStop. Each fix replaces location and re-enables the
	 * current-location button.
	 */
	private LocationListener locationListener = new LocationListener() {
		public void onLocationChanged(Location loc) {
			location = loc;
			btn_localatual.setEnabled(true);
			btn_localatual.setAlpha(255);
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
			// The button is disabled until the next fix arrives.
			if (status == LocationProvider.OUT_OF_SERVICE || status == LocationProvider.TEMPORARILY_UNAVAILABLE) {
				btn_localatual.setEnabled(false);
				btn_localatual.setAlpha(150);
			}
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {

		}
	};

	public void onCreate(Bundle savedInstanceState) {

		// Calling super method
		super.onCreate(savedInstanceState);

		// Setting the layout
		setContentView(R.layout.main);

		// Checking if user is Logged
		if (aplicacao.isLogged()) {
			getAgent(this).setSilentError(true);
		}
		
		// Checking client app version
        PackageManager manager = this.getPackageManager();
        try {
		        // The versionName of this package is sent for checking, and the answer arrives as
		        // a VersionResp in receiveResponse.
		        PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
		        getAgent(this).validateVersion(info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
		        // When the package lookup fails, no version check is sent, so this screen never
		        // calls setVersionOk.
		        e.printStackTrace();
		}		

		// Mapping location manager
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		// Binding layout
		navigationBar = (NavigationBar) findViewById(R.id.header);
		navigationBar.setTitle("");
		navigationBar.getBackButton().setVisibility(View.GONE);
		// The action button's image and click target are set in onStart according to login state.
		navigationBar.getActionButton().setVisibility(View.VISIBLE);

		btn_buscar_rua = (CustomImageButton) findViewById(R.id.btn_buscar_rua);
		btn_buscar_rua.requestFocus();
		btn_buscar_rua.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Redirecting to the AddressActivity
				Intent intent = new Intent(Main.this, AddressActivity.class);
				startActivity(intent);

			}
		});

		btn_buscar_cep = (CustomImageButton) findViewById(R.id.btn_buscar_cep);
		btn_buscar_cep.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Showing the CEP popup
				showBuscarPorCEPAlert();

			}
		});

		btn_localatual = (CustomImageButton) findViewById(R.id.btn_localatual);
		// Starts disabled and dimmed until locationListener delivers a fix.
		btn_localatual.setEnabled(false);
		btn_localatual.setAlpha(150);
		btn_localatual.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (location != null) {
					// Reseting values
					numero = null;
					fromAlert = false;

					// Looking up the address for the current coordinates
					getAgent(Main.this).getAddressDetailsByCoordinates(
							location.getLatitude(), location.getLongitude());
				}

			}
		});
		
		// Checking user logged status
		if (aplicacao.isLogged()) {
			// A logged-in user is sent straight to AddressListActivity, and Main stays in the task
			// beneath it.
			startActivity(new Intent(this, AddressListActivity.class));
		} 
		
	}

	public void onStart() {
		super.onStart();

		// Reset each time the screen becomes visible, so a number or flag left from an earlier
		// search does not steer the next reply.
		numero = null;
		fromAlert = false;

		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);

		// With enabledOnly true, the result is an enabled provider that meets the coarse criteria,
		// or null. On null no updates are requested and the current-location button stays
		// disabled.
		String provider = locationManager.getBestProvider(criteria, true);
		if (provider != null) {
			// A minTime and minDistance of 0 ask for every update the provider produces.
			locationManager.requestLocationUpdates(provider, 0, 0,
					locationListener);
		}

		// Check if user is logged
		if (aplicacao.isLogged()) {

			// Setting person button
			navigationBar.getActionButton().setImageDrawable(
					getResources().getDrawable(
							R.drawable.navegacao_botao_minhaconta));
			// The listener is set again on every onStart, so the button follows login changes made
			// on other screens.
			navigationBar.getActionButton().setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							Main.this.startActivity(new Intent(Main.this,
									AddressListActivity.class));
						}
					});

		} else {

			// Setting enter button
			navigationBar.getActionButton().setImageDrawable(
					getResources().getDrawable(R.drawable.navegacao_botao_entrar));
			navigationBar.getActionButton().setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							// This request code is the one onActivityResult checks.
							Main.this.startActivityForResult(new Intent(
									Main.this, LoginActivity.class), REQUEST_LOGIN_JACADASTRADO);
						}
					});

		}

	}

	public void onStop() {
		super.onStop();
		// Updates stop while the screen is hidden. Disabling the button keeps an old fix from
		// being used on return until a new one arrives.
		locationManager.removeUpdates(locationListener);
		btn_localatual.setEnabled(false);
		btn_localatual.setAlpha(150);
	}

	/**
	 * Executa uma trativa caso houver somente um endereço retorne.
	 */
	private void getRestaurants(SearchLocation firstLocation) {

		// Builds the full delivery address from the chosen location's street fields plus the
		// number the user typed.
		GetPlace address = new GetPlace();
		// numero must point at the number dialog's box, and its text must be decimal digits within
		// int range for parseInt.
		address.setNumber(Integer.parseInt(numero.getText().toString()));
		// The zip code goes through its text form and is parsed into a long.
		address.setZipeCode(Long.parseLong(firstLocation.getZipeCode()
				.toString()));
		address.setAddress(firstLocation.getAddress());
		address.setState(firstLocation.getState());
		address.setDistrict(firstLocation.getDistrict());
		address.setCity(firstLocation.getCity());

		// Updating the delivery address
		getAplicacao().getPedido().setEnderecoEntrega(address);
		// The cast narrows the location id to int, so a value above Integer.MAX_VALUE wraps.
		getAplicacao().getPedido().setLocationId(
				(int) firstLocation.getLocationId());

		// Redirecting to RestaurantListActivity
		Intent intent = new Intent(this, RestaurantListActivity.class);
		startActivity(intent);

		// Cleared after navigating, so the dialog's box is not read by a later reply.
		numero = null;
	}

	@Override
	/**
	 * Sobreescrevendo o receiveResponse da BaseActivity conforme a necessidade desta
	 * tela.
	 */
	public void receiveResponse(Object obj) {
		// The base handling runs first for every response type, before this screen's branches.
		super.receiveResponse(obj);

		if (obj instanceof SearchLocationResp) {

			SearchLocationResp searchLocRes = (SearchLocationResp) obj;

			// The pulaRestaurantes resource flag chooses the path. True asks the server for
			// restaurants directly. False opens RestaurantListActivity through getRestaurants.
			boolean pulaRestaurante = getResources().getBoolean(R.bool.pulaRestaurantes);
			if (searchLocRes.getSearchLocation() != null
					&& searchLocRes.getSearchLocation().length == 1) {

				// Verificar se o numero está nulo ou "" e exibir popup
				if (numero == null || numero.getText() == null
						|| "".equals(numero.getText().toString())) {

					// No number has been typed yet. The dialog's confirm button queries again with
					// the number, so this branch runs again with numero filled.
					showNumberAlert(searchLocRes.getSearchLocation()[0]);

				} else {
					if (pulaRestaurante) {
												
						SearchLocation loc = searchLocRes.getSearchLocation()[0];
												
						// This address gets only the number and zip code, while getRestaurants
						// also copies the street, district, city and state.
						GetPlace address = new GetPlace();
						address.setNumber(Integer.valueOf(numero.getText().toString()));
						address.setZipeCode(loc.getZipeCode());

						getAplicacao().getPedido().setEnderecoEntrega(address);
						// Long.valueOf(...).intValue() narrows the id the same way the cast in
						// getRestaurants does.
						getAplicacao().getPedido().setLocationId(Long.valueOf(loc.getLocationId()).intValue());

						// A positive place id on the delivery address selects the lookup by place;
						// otherwise the location id set just above is used. The answer returns as
						// a GetRestaurantsResp.
						if(getAplicacao().getPedido().getEnderecoEntrega().getPlaceId() > 0) {
							getAgent(this).getRestaurants(aplicacao.getCompanyGroup(), null, getAplicacao().getPedido().getEnderecoEntrega().getPlaceId());
						} else {
							getAgent(this).getRestaurants(aplicacao.getCompanyGroup(), getAplicacao().getPedido().getLocationId().longValue(), null);
						}
					} else {
						
						// Redirecting to RestaurantListActivity automatically
						getRestaurants(searchLocRes.getSearchLocation()[0]);

					}
				}
			} else if (searchLocRes.getSearchLocation() != null
					&& searchLocRes.getSearchLocation().length > 1) {

				// The user has already picked a location and typed a number, so the first of
				// several matches is used.
				if (fromAlert) {

					if (pulaRestaurante) {
						SearchLocation loc = searchLocRes.getSearchLocation()[0];
						
						GetPlace address = new GetPlace();
						address.setNumber(Integer.valueOf(numero.getText().toString()));
						address.setZipeCode(loc.getZipeCode());

						getAplicacao().getPedido().setEnderecoEntrega(address);
						getAplicacao().getPedido().setLocationId(Long.valueOf(loc.getLocationId()).intValue());

						if(getAplicacao().getPedido().getEnderecoEntrega().getPlaceId() > 0) {
							getAgent(this).getRestaurants(aplicacao.getCompanyGroup(), null, getAplicacao().getPedido().getEnderecoEntrega().getPlaceId());
						} else {
							getAgent(this).getRestaurants(aplicacao.getCompanyGroup(), getAplicacao().getPedido().getLocationId().longValue(), null);
						}
					} else {
						
						// Redirecionando para RestaurantListActivity automaticamente
						getRestaurants(searchLocRes.getSearchLocation()[0]);

					}

				} else {
					
					// Exibindo um alerta para o usuario escolher uma opção
					locations = Arrays.asList(searchLocRes
							.getSearchLocation());
					// The list is kept in a field so the chooser's click handler can index it by
					// position.
					createAlertView();
				}

			} else {

				// The result was null or empty, so the number is cleared and the next search
				// starts without one.
				numero = null;
				AlertDialog alert = new AlertDialog.Builder(this).create();

				
				// Only the first etc entry is checked. A key of coordx or coordy reports that the
				// coordinate lookup failed; anything else is reported as CEP not found.
				if (searchLocRes.getEtc() != null && searchLocRes.getEtc().length > 0 && (searchLocRes.getEtc()[0].getKey().equals("coordx") || searchLocRes.getEtc()[0].getKey().equals("coordy"))) {
					alert.setMessage("A localização atual não pode ser definida. Por favor, procure pelo CEP ou nome da rua.");
				} else {
					alert.setMessage("CEP Não encontrado");
				}	

				alert.setButton(getString(android.R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				alert.setCancelable(true);
				alert.show();

			}

		} else if (obj instanceof GetRestaurantsResp) {

			GetRestaurantsResp result = (GetRestaurantsResp) obj;
			// A non-zero status leads to no navigation from this screen.
			if (result != null && result.getStatus() == 0) {
				
				// Exactly one restaurant is chosen automatically and stored on the order. Any
				// other count, zero included, opens RestaurantListActivity.
				if (result.getRestaurant().length == 1) {
					GetRestaurant restaurante = result.getRestaurant()[0];
					aplicacao.getPedido().setRestaurante(restaurante);
					
					// A close value of "S" shows the closed-restaurant dialog. null or any other
					// value goes straight to the category screen.
					if(aplicacao.getPedido() != null && aplicacao.getPedido().getRestaurante() != null && aplicacao.getPedido().getRestaurante().getClose() != null && aplicacao.getPedido().getRestaurante().getClose().equals("S")){
							alertRestaurantClose();
					} else {
						Intent i;
						
						// The categoriaPaginada flag picks the paged or the list category screen.
						// alertRestaurantClose repeats the same choice.
						if (getResources().getBoolean(R.bool.categoriaPaginada)){
							i = new Intent(this, CategoryPagedActivity.class);
						} else {
							i = new Intent(this, CategoryListActivity.class);
						}					
				        startActivity(i);
				        numero = null;
					}		
				} else {
					startActivity(new Intent(this, RestaurantListActivity.class));
				}
			}

		} else if (obj instanceof VersionResp) {
			
			VersionResp result = (VersionResp) obj;
			// Any non-zero status marks the version as not OK; zero marks it OK.
			if(result.getStatus() != 0) {
				aplicacao.setVersionOk(false);
			} else {
				aplicacao.setVersionOk(true);
			}
		}
		
		
	}
	
	public void alertRestaurantClose(){
			// The restaurant is already on the order when this opens. Continuar still goes to its
			// category screen, and Cancelar only dismisses, leaving the restaurant set.
			final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
			dialog.setContentView(R.layout.dialog_restaurant_close);
			dialog.setTitle(null);
				
			TextView textTitle = (TextView)dialog.findViewById(R.id.text_title);
			textTitle.setText("Restaurante Fechado");
			
			TextView text = (TextView)dialog.findViewById(R.id.text);
			text.setText(R.string.restaurante_fechado);
						
			CustomImageButton btn_continuar_popin = (CustomImageButton) dialog.findViewById(R.id.btn_continuar_popin);	
			btn_continuar_popin.setImageDrawable(getResources().getDrawable(R.drawable.popin_botao_continuar));
			btn_continuar_popin.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i;
					
					if (getResources().getBoolean(R.bool.categoriaPaginada)){
						i = new Intent(Main.this, CategoryPagedActivity.class);
					} else {
						i = new Intent(Main.this, CategoryListActivity.class);
					}					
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
	
	/**
	 * Exibe um alerta para que o usuario informe o CEP.
	 */
	private void showBuscarPorCEPAlert() {

		// Cleared so a CEP search that returns one address asks for the house number, and one
		// that returns several shows the chooser.
		numero = null;
		fromAlert = false;

		final Dialog dialog = new Dialog(this,
				android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.dialog_address_cep);

		TextView textTitle = (TextView) dialog.findViewById(R.id.text_title);
		textTitle.setText(R.string.informe_cep);

		CustomImageButton buttonCancel = (CustomImageButton) dialog.findViewById(R.id.button_cancel);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
				dialog.dismiss();
			}
		});

		// Kept in a field so the OK handler below can read this dialog's box.
		digite_cep = (EditText) dialog.findViewById(R.id.address_cep);

		CustomImageButton buttonOk = (CustomImageButton) dialog.findViewById(R.id.button_ok);
		buttonOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// The text is trimmed only for the emptiness check. The untrimmed text is what
				// gets sent.
				if (digite_cep.getText().toString().trim().equals("")) {
					Toast.makeText(Main.this,"O campo 'CEP' está vazio.",
							Toast.LENGTH_SHORT).show();
				} else {

					// With null street and number, the lookup is by CEP alone. The reply returns
					// through receiveResponse as a SearchLocationResp.
					getAgent(Main.this).getAddressDetails(null, digite_cep.getText().toString(), null);
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getApplicationWindowToken(),0);

					dialog.dismiss();
				}

			}
		});
		dialog.show();

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED opens the keyboard as soon as the dialog appears, so both buttons hide it
		// explicitly before dismissing.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
				InputMethodManager.HIDE_IMPLICIT_ONLY);

	}

	/**
	 * Exibe um alerta para que o usuario informe um numero para endereço.
	 * 
	 * @param searchLocation
	 */
	private void showNumberAlert(final SearchLocation searchLocation) {
		final Dialog dialog = new Dialog(this,
				android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.dialog_address_number);

		TextView textTitle = (TextView) dialog.findViewById(R.id.text_title);
		textTitle.setText(R.string.informe_numero);

		TextView rua = (TextView) dialog.findViewById(R.id.address_logradouro);
		rua.setText(searchLocation.getAddress());

		TextView cidadeEstado = (TextView) dialog.findViewById(R.id.address_cidadeEstado);
		cidadeEstado.setText(searchLocation.getCity() + " - " + searchLocation.getState());

		// numero is read later, in receiveResponse and getRestaurants, after this dialog is
		// dismissed. The reference must therefore survive until that reply arrives.
		numero = (EditText) dialog.findViewById(R.id.address_numero);

		CustomImageButton buttonCancel = (CustomImageButton) dialog.findViewById(R.id.button_cancel);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Both fields are cleared so any later reply is handled as a fresh search.
				fromAlert = false;
				numero = null;
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
				dialog.dismiss();
			}
		});

		CustomImageButton buttonOk = (CustomImageButton) dialog.findViewById(R.id.button_ok);
		buttonOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// An empty number ignores the click and leaves the dialog open.
				if (numero.getText() != null && !"".equals(numero.getText().toString())) {
					// Set before the request, so a reply with several matches takes the first one
					// instead of reopening the chooser.
					fromAlert = true;
					getAgent(Main.this).getAddressDetails(searchLocation.getAddress(), searchLocation.getZipeCode().toString(), numero.getText().toString());
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getApplicationWindowToken(),0);
					dialog.dismiss();
				}

			}
		});

		dialog.show();

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}
	
	/**
	 * Callback method
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Validating data origin 
		if(requestCode==REQUEST_LOGIN_JACADASTRADO && resultCode == RESULT_OK) {
			// Only the login started from onStart's button is handled. A successful login opens
			// AddressListActivity, as onCreate does for a user who is already logged in.
			if (aplicacao.isLogged()) {
				startActivity(new Intent(this, AddressListActivity.class));
			}
		} 
		
	}

	/**
	 * Exibe um dialog para escolha do endereço
	 */
	private void createAlertView() {

		final Dialog addressListDialog = new Dialog(this);
		addressListDialog.setContentView(R.layout.dialog_address_list);
		addressListDialog.setTitle("Selecione um endereço");

		ListView lista = (ListView) addressListDialog.findViewById(R.id.address_list);

		// The adapter is built over the same list the click handler indexes.
		lista.setAdapter(new AddressDialogAdapter(getBaseContext(),
				R.layout.dialog_address_row, locations));
		lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> a, View v, int position,
					long id) {

				SearchLocation location = locations.get(position);
				addressListDialog.dismiss();

				// The chooser hands off to the number dialog, which sets fromAlert once a number
				// is confirmed.
				showNumberAlert(location);
			}
		});

		Button botaoCancelar = (Button) addressListDialog.findViewById(R.id.btn_cancelar);
		botaoCancelar.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				addressListDialog.dismiss();
				// fromAlert needs no reset here, because this dialog opens only on the branch
				// where it is false.
				numero = null;
			}
		});

		addressListDialog.show();

	}

}
