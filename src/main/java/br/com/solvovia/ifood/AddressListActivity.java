/*
 * Lists the user's saved delivery places, fetched by getPlaces on creation, and makes the tapped
 * one the order's delivery address. The passo4 intent extra switches between two modes. With it
 * set, the footer and the new-address button are hidden, only places matching the order's current
 * zip code and number are shown, and a tap opens the payment preview for a result; an OK result is
 * passed back up as this screen finishes. Without it, a tap either requests restaurants for that
 * place or opens the restaurant list. A single open restaurant in the reply opens the category
 * screen.
 */
package br.com.solvovia.ifood;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import br.com.solvovia.ifood.adapter.AddressAdapter;
import br.com.solvovia.ifood.ui.CustomImageButton;
import br.com.solvovia.ifood.ui.NavigationBar;

import com.miretec.webservice.server.GetPlace;
import com.miretec.webservice.server.GetPlacesResp;
import com.miretec.webservice.server.GetRestaurant;
import com.miretec.webservice.server.GetRestaurantsResp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AddressListActivity extends BaseActivity {
	
	private CustomImageButton btn_sair_logout;
	private CustomImageButton btn_meupedido;
	private ListView lista;
	private List<GetPlace> placeList;
	/**
	 * Set once from the passo4 extra in onCreate; every later branch reads it.
	 */
	private Boolean passo4 = false;
	private NavigationBar navigationBar;
	/**
	 * Request code for the payment preview, matched in onActivityResult.
	 */
	private static int REQUEST_PEDIDO = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.address_list);
		
		navigationBar = (NavigationBar)findViewById(R.id.header);
		navigationBar.setTitle("Endereços");
		navigationBar.getBackButton().setVisibility(View.VISIBLE);
		
		// A missing extra counts as false.
		passo4 = getIntent().getBooleanExtra("passo4", false);

		// Outside passo4 mode, the action button opens the screen for adding a new address.
		if (!passo4) {
			navigationBar.getActionButton().setVisibility(View.VISIBLE);
			navigationBar.getActionButton().setImageDrawable(getResources().getDrawable(R.drawable.navegacao_botao_novo));
			navigationBar.getActionButton().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(AddressListActivity.this, DeliveryPlaceActivity.class));
				}
			});
		}
		
		lista = (ListView)findViewById(R.id.address_list);
		
		// The places arrive later in receiveResponse; until then the list has no adapter.
		getAgent(this).getPlaces();
		
		btn_sair_logout = (CustomImageButton)findViewById(R.id.btn_sair_logout);
		btn_sair_logout.requestFocus();
		btn_sair_logout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getAplicacao().logout();
				finish();
			}
		});
		
		btn_meupedido = (CustomImageButton)findViewById(R.id.btn_meupedido);
		btn_meupedido.requestFocus();
		btn_meupedido.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(AddressListActivity.this, StatusOrderActivity.class));
			}
		});
		
		// Step-four mode hides the logout button, the order status button and the whole footer.
		if (getIntent().getExtras() != null && passo4) {
			btn_sair_logout.setVisibility(View.GONE);
			btn_meupedido.setVisibility(View.GONE);
			LinearLayout footer = (LinearLayout)findViewById(R.id.footer);
			footer.setVisibility(View.GONE);
		}
		
	}
	
	@Override
	public void receiveResponse(Object response) {
		super.receiveResponse(response);
		if (response instanceof GetPlacesResp) {
			GetPlacesResp resp = (GetPlacesResp)response;
			if (resp.getStatus() == 0) {
				// A fresh list is made for each reply, so repeated replies do not pile up entries.
				placeList = new ArrayList<GetPlace>();
				if (passo4) {
					// Keeps only the places whose zip code and number equal those of the order's
					// delivery address; the values are unboxed before they are compared.
					if (resp.getGetPlace() != null && resp.getGetPlace().length > 0) {
						GetPlace endEntrega = aplicacao.getPedido().getEnderecoEntrega();
						// The labelled continue skips any place whose id is already kept, so two
						// matches with place id 7 leave a single row.
						places: for (GetPlace place : resp.getGetPlace()) {
							if (place.getZipeCode().longValue() == endEntrega.getZipeCode().longValue() &&
								place.getNumber().intValue() == endEntrega.getNumber().intValue()) {
								for (GetPlace pl : placeList) {
									if (pl.getPlaceId() == place.getPlaceId()) {
										continue places;
									}
								}
								placeList.add(place);
							}
						}
					}
				}
				else if (resp.getGetPlace() != null && resp.getGetPlace().length > 0) {
					// Arrays.asList returns a fixed-size list backed by the reply array.
					placeList = Arrays.asList(resp.getGetPlace());
				} else {
					placeList = new ArrayList<GetPlace>();
				}
				
				// The adapter and the click handler both read placeList, so a row position picks
				// the place shown in that row.
				lista.setAdapter(new AddressAdapter(this, R.layout.address_row, placeList));
				lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						
						// The whole saved place becomes the delivery address before either branch
						// runs.
						aplicacao.getPedido().setEnderecoEntrega(placeList.get(position));
						
						if (passo4) {
							startActivityForResult(new Intent(AddressListActivity.this, PreviewPaymentActivity.class), 
												   REQUEST_PEDIDO);
						} else {
							// When pulaRestaurantes is set, restaurants are requested by this
							// place's id; otherwise the restaurant list opens.
							boolean pulaRestaurante = getResources().getBoolean(R.bool.pulaRestaurantes);
							if (pulaRestaurante) {
								getAgent(AddressListActivity.this).getRestaurants(aplicacao.getCompanyGroup(), null, placeList.get(position).getPlaceId());
							} else {
								startActivity(new Intent(AddressListActivity.this, RestaurantListActivity.class));
							}
						}
					}
				});
				
			}
		} else if (response instanceof GetRestaurantsResp) {
			GetRestaurantsResp resp = (GetRestaurantsResp)response;
			if (resp != null) {
				if (resp.getStatus() == 0) {
					// Exactly one restaurant continues. Any other count opens the restaurant list.
					if (resp.getRestaurant().length == 1) {
						GetRestaurant restaurante = resp.getRestaurant()[0];
						aplicacao.getPedido().setRestaurante(restaurante);
						// A close flag of S shows the closed dialog; null or any other value opens
						// the category screen picked by categoriaPaginada.
						if (aplicacao.getPedido() != null &&
								aplicacao.getPedido().getRestaurante() != null &&
								aplicacao.getPedido().getRestaurante().getClose() != null &&
								aplicacao.getPedido().getRestaurante().getClose().equals("S")) {
							alertRestaurantClose();
						} else {
							Intent intent;
							if (getResources().getBoolean(R.bool.categoriaPaginada)) {
								 intent = new Intent(this, CategoryPagedActivity.class);
							} else {
								intent = new Intent(this, CategoryListActivity.class);
							}
							startActivity(intent);
							
						}
					} else {
						startActivity(new Intent(this, RestaurantListActivity.class));
					}
				}
			}
		}
	}
	
	/**
	 * Continue still opens the category screen even though the restaurant is closed; Cancel only
	 * dismisses the dialog.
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
            		intent = new Intent(AddressListActivity.this, CategoryPagedActivity.class);
            	} else {
            		intent = new Intent(AddressListActivity.this, CategoryListActivity.class);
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
	 * Only an OK result for REQUEST_PEDIDO finishes this screen and reports OK upward; any other
	 * result keeps the screen open.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_PEDIDO) {
				setResult(RESULT_OK);
				finish();
			}
		}
	}

}
