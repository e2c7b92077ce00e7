/*
 * Shows the shopping cart and leads the user from it toward delivery address and payment. The
 * advance button checks, in order, whether the restaurant is closed, whether the cart is empty,
 * whether the user is logged in and whether the delivery address already has a place id. From that
 * it opens payment or login, or asks for the user's saved places. The saved-places reply leads to
 * the address list, the address preview, or an address lookup by CEP and number. The lookup's
 * reply fills the address and then opens the address preview. Long-pressing a row, or the
 * remove-items button, switches rows between quantity controls and a delete button.
 */
package br.com.solvovia.ifood;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.solvovia.ifood.adapter.OrderAdapter;
import br.com.solvovia.ifood.ui.CustomImageButton;
import br.com.solvovia.ifood.ui.NavigationBar;
import br.com.solvovia.ifood.utils.StringUtils;

import com.miretec.webservice.server.GetPlace;
import com.miretec.webservice.server.GetPlacesResp;
import com.miretec.webservice.server.SearchLocation;
import com.miretec.webservice.server.SearchLocationResp;

import java.util.ArrayList;
import java.util.List;

public class PreviewOrderActivity extends BaseActivity {

	private ImageView bkg_order_box;
	private CustomImageButton btn_codpromocional;
	private CustomImageButton btn_removeritens;
	private ListView lista;
	private TextView valorsemfrete;
	private TextView subtotal;
	private TextView subtotal_field;
	private NavigationBar navigationBar;

	/**
	 * Request codes tell onActivityResult which screen returned. REQUEST_PEDIDO is used for
	 * payment, the address list and the address preview alike.
	 */
	private static int REQUEST_LOGIN = 1;
	private static int REQUEST_PEDIDO = 2;	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.preview_order);

		navigationBar = (NavigationBar) findViewById(R.id.header);
		navigationBar.setTitle("Carrinho");
		navigationBar.getBackButton().setVisibility(View.VISIBLE);
		navigationBar.getActionButton().setVisibility(View.VISIBLE);
		navigationBar.getActionButton().setImageDrawable(
				getResources().getDrawable(R.drawable.navegacao_botao_avancar));
		navigationBar.getActionButton().setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Only a close flag equal to "S" blocks the order; a null flag counts as
						// open.
						if (aplicacao
								.getPedido()
								.getRestaurante()
								.getClose() != null
								&& aplicacao.getPedido().getRestaurante()
										.getClose().equals("S")) {
							Toast.makeText(
									PreviewOrderActivity.this,
									"O restaurante escolhido está fechado no momento.",
									Toast.LENGTH_SHORT).show();
						} else {
							if (aplicacao.getPedido().getItens().size() > 0) {
								if (aplicacao.isLogged()) {
									// A place id of 0 means the delivery address has no saved
									// place yet, so the saved places are fetched instead of going
									// to payment.
									if (aplicacao.getPedido()
											.getEnderecoEntrega() != null && aplicacao.getPedido()
											.getEnderecoEntrega().getPlaceId() != 0l){

										startActivityForResult(
												new Intent(
														PreviewOrderActivity.this,
														PreviewPaymentActivity.class),
												REQUEST_PEDIDO);
									} else {
										// The reply arrives in receiveResponse as a GetPlacesResp.
										getAgent(PreviewOrderActivity.this).getPlaces();
									}

								} else {

									startActivityForResult(new Intent(
											PreviewOrderActivity.this,
											LoginActivity.class), REQUEST_LOGIN);

								}
							} else
								Toast.makeText(PreviewOrderActivity.this,
										"O carrinho está vazio.",
										Toast.LENGTH_SHORT).show();
						}
					}

				});

		// Find the custom image views
		bkg_order_box = (ImageView) findViewById(R.id.bkg_order_box);
		btn_codpromocional = (CustomImageButton) findViewById(R.id.btn_codpromocional);
		btn_removeritens = (CustomImageButton) findViewById(R.id.btn_removeritens);

		Typeface fontMd = Typeface.createFromAsset(getAssets(),
				"fonts/HelveticaNeueLTCom-Md.ttf");

		valorsemfrete = (TextView) findViewById(R.id.valorsemfrete);
		valorsemfrete.setTypeface(fontMd);
		valorsemfrete.setTextColor(getResources().getColor(
				R.color.tabelaNormalCor));

		subtotal = (TextView) findViewById(R.id.subtotal);
		subtotal.setTypeface(fontMd);
		subtotal.setTextColor(getResources().getColor(R.color.tabelaNormalCor));

		subtotal_field = (TextView) findViewById(R.id.subtotal_field);
		subtotal_field.setTypeface(fontMd);
		subtotal_field.setTextColor(getResources().getColor(
				R.color.tabelaRealceCor));

		lista = (ListView) findViewById(R.id.order_list);
		// Returning true consumes the long press, so the row does not also receive a normal click.
		lista.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v,
					int position, long id) {
				changeButtonsStatus(v);
				return true;
			}

		});

		btn_codpromocional.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(PreviewOrderActivity.this,
						CouponActivity.class));
			}

		});

		btn_removeritens.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Only the rows currently created as list children are visited. Each row is
				// toggled on its own, so a row already showing its delete button switches back.
				for (int i = 0; i < lista.getChildCount(); i++) {
					changeButtonsStatus(lista.getChildAt(i));
				}
			}

		});

		bkg_order_box.setImageDrawable(getResources().getDrawable(
				R.drawable.carrinho_info_background));

		btn_removeritens.setImageDrawable(getResources().getDrawable(
				R.drawable.carrinho_botao_excluiritens));
		btn_codpromocional.setImageDrawable(getResources().getDrawable(
				R.drawable.carrinho_botao_campanha));

	}

	@Override
	public void onStart() {
		super.onStart();

		// Computed in onStart rather than onCreate, so the subtotal is recomputed each time the
		// cart becomes visible again, for example after returning from the coupon screen.
		Double subtotal_val = aplicacao.getPedido().calculaTotalItens();

		// The field shows the items-only total ("valor sem frete"), as the adapter's buttons do.
		subtotal_field.setText(StringUtils.formatCurrency(subtotal_val));

		// A new adapter is built on every start and is given the subtotal field together with the
		// value just shown in it.
		lista.setAdapter(new OrderAdapter(this, R.layout.order_row,
				subtotal_field, subtotal_val));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A login that succeeds goes on to fetch saved places, the same step as the advance
		// button. Any successful REQUEST_PEDIDO screen closes the cart. Canceled results do
		// nothing.
		if (resultCode == RESULT_OK && requestCode == REQUEST_LOGIN){
			getAgent(this).getPlaces();
		} else if (resultCode == RESULT_OK && requestCode == REQUEST_PEDIDO){
			this.finish();
		}
	}



	@Override
	public void receiveResponse(Object response) {
		super.receiveResponse(response);
		
		// Any response that is not a GetPlacesResp is treated as a SearchLocationResp in the
		// branch below.
		if (response instanceof GetPlacesResp){
			GetPlacesResp webResp = (GetPlacesResp) response;
			// A nonzero status ends handling with no navigation.
			if (webResp.getStatus() == 0){
				List<GetPlace> ends = new ArrayList<GetPlace>();
				Intent intent;
				GetPlace endEntrega = aplicacao.getPedido().getEnderecoEntrega();
				// Keep only the saved places matching the delivery CEP and number
				if (webResp.getGetPlace() != null && webResp.getGetPlace().length> 0){
					for (GetPlace place : webResp.getGetPlace()){
						// The boxed values are unboxed before comparing, so the CEP and number are
						// compared by value; == on two Long or Integer objects would compare
						// references.
						if (place.getZipeCode().longValue() == endEntrega.getZipeCode().longValue() && place.getNumber().intValue() == endEntrega.getNumber().intValue())
							ends.add(place);
					}
				}
					
				if (ends != null && ends.size() > 0){
					intent = new Intent(PreviewOrderActivity.this, AddressListActivity.class);
					intent.putExtra("passo4", true);
					startActivityForResult(intent, REQUEST_PEDIDO);
				} else if (endEntrega.getAddress() != null && !endEntrega.getAddress().equals("")){
					intent = new Intent(PreviewOrderActivity.this, PreviewAddressActivity.class);
					startActivityForResult(intent, REQUEST_PEDIDO);
				} else {
					// The lookup's reply reaches receiveResponse in the non-GetPlacesResp branch,
					// which then opens the address preview.
					getAgent(PreviewOrderActivity.this).getAddressDetails(null, endEntrega.getZipeCode().toString(), endEntrega.getNumber().toString());
				}
			}
		} else {
			SearchLocationResp webResp = (SearchLocationResp) response;
			
			// Only the first search result is used. On a failed or empty search the address keeps
			// its previous fields.
			if (webResp != null && webResp.getStatus() == 0 && webResp.getSearchLocation() != null && webResp.getSearchLocation().length > 0){
				GetPlace endEntrega = aplicacao.getPedido().getEnderecoEntrega();
				SearchLocation location = webResp.getSearchLocation()[0];
				endEntrega.setAddress(location.getAddress());
				endEntrega.setState(location.getState());
				endEntrega.setDistrict(location.getDistrict());
				endEntrega.setCity(location.getCity());
			}
			
			// The preview opens whatever the search returned.
			startActivityForResult(new Intent(
					PreviewOrderActivity.this,
					PreviewAddressActivity.class), REQUEST_PEDIDO);
			
		}
	}

	// Toggles a row between its quantity/price controls and its delete button
	public void changeButtonsStatus(View v) {

		// The quantity text and the three buttons sit under order_info and then qty_info; the
		// price sits directly under order_info.
		TextView order_qty = (TextView) v.findViewById(R.id.order_info)
				.findViewById(R.id.qty_info).findViewById(R.id.order_qty);
		
		TextView order_price = (TextView) v.findViewById(R.id.order_info)
				.findViewById(R.id.order_price);

		CustomImageButton btn_order_add = (CustomImageButton) v.findViewById(R.id.order_info)
				.findViewById(R.id.qty_info)
				.findViewById(R.id.btn_order_add);

		CustomImageButton btn_order_sub = (CustomImageButton) v.findViewById(R.id.order_info)
				.findViewById(R.id.qty_info)
				.findViewById(R.id.btn_order_sub);

		CustomImageButton btn_order_delete = (CustomImageButton) v.findViewById(R.id.order_info)
				.findViewById(R.id.qty_info)
				.findViewById(R.id.btn_order_delete);

		// The delete button's visibility holds the row's mode. GONE means normal mode, so the
		// first call hides the quantity, price and plus/minus buttons and shows delete, and the
		// second call restores them.
		if (btn_order_delete.getVisibility() == View.GONE) {
			order_qty.setVisibility(View.GONE);
			order_price.setVisibility(View.GONE);
			btn_order_add.setVisibility(View.GONE);
			btn_order_sub.setVisibility(View.GONE);
			btn_order_delete.setVisibility(View.VISIBLE);
		} else {
			order_qty.setVisibility(View.VISIBLE);
			order_price.setVisibility(View.VISIBLE);
			btn_order_add.setVisibility(View.VISIBLE);
			btn_order_sub.setVisibility(View.VISIBLE);
			btn_order_delete.setVisibility(View.GONE);
		}

	}
	
}
