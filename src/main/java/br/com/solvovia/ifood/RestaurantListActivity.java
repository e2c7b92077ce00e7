/*
 * Shows the restaurants that serve the order's delivery address and hands the tapped one to the
 * order. Rows are fetched page by page through getRestaurantsByPage. The first load happens in
 * onCreate, the radio-group listener reloads when the user switches between online and call mode,
 * and the scroll listener fetches further pages. Each response arrives in receiveResponse, which
 * appends rows and records the total count and per-mode counts. The listeners and the handler
 * share page, lead, runningRequest, firstAccess and the two counts. An empty first result switches
 * to call mode, and later empty results show an alert whose button changes mode or closes the
 * screen.
 */
package br.com.solvovia.ifood;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import br.com.solvovia.ifood.adapter.RestaurantAdapter;
import br.com.solvovia.ifood.model.Restaurante;
import br.com.solvovia.ifood.ui.CustomImageButton;
import br.com.solvovia.ifood.ui.NavigationBar;

import com.miretec.webservice.server.GetRestaurant;
import com.miretec.webservice.server.GetRestaurantsResp;
import com.miretec.webservice.server.GetRestaurantsRespEtcEntry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RestaurantListActivity extends BaseActivity {
	/**
	 * Holds the server's total count as text. onScroll parses it as the paging limit, and
	 * receiveResponse resets it to "0" before handling each response.
	 */
	private TextView result_no;
	private ListView lista;
	/**
	 * Full server objects keyed by restaurant id, so a tapped Restaurante row can be turned back
	 * into the GetRestaurant that is stored in the order.
	 */
	private Map<Integer, GetRestaurant> getRestaurantMap;
	private List<Restaurante> restaurantList;
	private RestaurantAdapter adapter;
	private RadioGroup restaurantGroup;
	private RadioButton optionEntrega;
	private RadioButton optionLigar;
	private ImageView ic_results_no;
	private ProgressBar throbble;
	private NavigationBar navigationBar;
	/**
	 * Rows loaded so far in each mode, set after a successful response. Zero means that mode has
	 * shown nothing, which decides the alert text and where the alert's button goes.
	 */
	private int quantidadeRestaurantesOnline;
	private int quantidadeRestaurantesLead;
	/**
	 * Checked by onScroll before it asks for another page. Raised before the first load and
	 * cleared at the end of every response.
	 */
	private Boolean runningRequest = false;
	/**
	 * Accumulates across responses; keys have the form "DISTANCIA_<id>".
	 */
	private Map<String, String> mapaDistancias;
	/**
	 * One-based page number. Mode switches reset it to 1 and onScroll increments it.
	 */
	private Integer page = 1;
	/**
	 * False for online delivery, true for the call option; it is sent with every request and given
	 * to the adapter.
	 */
	private boolean lead = false;
	/**
	 * Stays true until the first successful response or the first empty-result switch to call
	 * mode.
	 */
	private boolean firstAccess = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.restaurant_list);

		Typeface fontMd = Typeface.createFromAsset(this.getAssets(),
				"fonts/HelveticaNeueLTCom-Md.ttf");
		TextView searched_cep = (TextView) findViewById(R.id.searched_cep);
		searched_cep.setTextColor(getResources().getColor(
				R.color.textoNormalCor));
		TextView restaurants = (TextView) findViewById(R.id.restaurants);
		restaurants.setTextColor(getResources().getColor(
				R.color.textoNormalCor));

		navigationBar = (NavigationBar) findViewById(R.id.header);
		navigationBar.setTitle("Restaurantes");
		navigationBar.getBackButton().setVisibility(View.VISIBLE);

		ic_results_no = (ImageView) findViewById(R.id.ic_results_no);
		ic_results_no.setImageDrawable(getResources().getDrawable(
				R.drawable.listarestaurantes_img_quantidade));
		result_no = (TextView) findViewById(R.id.results_no);
		result_no.setTextColor(getResources().getColor(R.color.textoNormalCor));
		throbble = (ProgressBar) findViewById(R.id.progressBar1);
		searched_cep.setTypeface(fontMd);
		restaurants.setTypeface(fontMd);

		mapaDistancias = new HashMap<String, String>();
		// Formata o CEP com 8 dígitos no padrão 00000-000
		String cep = aplicacao.getPedido().getEnderecoEntrega().getZipeCode()
				.toString();
		// Left-pads to 8 digits before inserting the dash, e.g. 1234567 becomes "01234567" and
		// then "01234-567".
		while (cep.length() < 8) {
			cep = "0" + cep;
		}
		cep = cep.substring(0, 5) + "-" + cep.substring(5);
		searched_cep.setText("CEP " + cep);

		restaurantGroup = (RadioGroup) findViewById(R.id.restaurantGroup);
		optionEntrega = (RadioButton) restaurantGroup
				.findViewById(R.id.option_online);
		quantidadeRestaurantesOnline = 0;
		quantidadeRestaurantesLead = 0;
		optionLigar = (RadioButton) restaurantGroup
				.findViewById(R.id.option_ligar);

		restaurantGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Also runs when receiveResponse or the alert button calls setChecked, so
						// those code paths reload the list as well.
						RadioButton checkedRadioButton = (RadioButton) RestaurantListActivity.this
								.findViewById(checkedId);
						getAgent(RestaurantListActivity.this)
								.setSilentError(true);
						Long locationId;
						// Paging restarts, so the new mode starts from its first page.
						page = 1;
						// Reacts only to the button that became checked. Clears the other mode's
						// rows and resets this mode's count and page before loading.
						if (checkedRadioButton.getId() == R.id.option_online
								&& checkedRadioButton.isChecked()) {

							lead = false;
							adapter.clear();
							adapter.setIsLead(lead);
							quantidadeRestaurantesOnline = 0;

							// Pega o Place ID
							if (aplicacao.getPedido().getEnderecoEntrega()
									.getPlaceId() != 0) {

								// A nonzero placeId takes priority and locationId is sent as null;
								// otherwise the order's locationId is sent with a null placeId.
								// Every request path follows this choice.
								getAgent(RestaurantListActivity.this)
										.getRestaurantsByPage(
												aplicacao.getCompanyGroup(),
												null,
												Long.valueOf(aplicacao
														.getPedido()
														.getEnderecoEntrega()
														.getPlaceId()), page,
												lead);
							} else {
								// Sem Place ID: carrega pelo ID de localização.
								locationId = (long) aplicacao.getPedido()
										.getLocationId();
								getAgent(RestaurantListActivity.this)
										.getRestaurantsByPage(
												aplicacao.getCompanyGroup(),
												locationId, null, page, lead);
							}
						} else if (checkedRadioButton.getId() == R.id.option_ligar
								&& checkedRadioButton.isChecked()) {

							lead = true;
							adapter.clear();
							adapter.setIsLead(lead);
							quantidadeRestaurantesLead = 0;

							if (aplicacao.getPedido().getEnderecoEntrega()
									.getPlaceId() != 0) {
								getAgent(RestaurantListActivity.this)
										.getRestaurantsByPage(
												aplicacao.getCompanyGroup(),
												null,
												Long.valueOf(aplicacao
														.getPedido()
														.getEnderecoEntrega()
														.getPlaceId()), page,
												lead);
							} else {
								// Sem Place ID: carrega pelo ID de localização.
								locationId = (long) aplicacao.getPedido()
										.getLocationId();
								getAgent(RestaurantListActivity.this)
										.getRestaurantsByPage(
												aplicacao.getCompanyGroup(),
												locationId, null, page, lead);
							}
						}
					}
				});

		getRestaurantMap = new HashMap<Integer, GetRestaurant>();
		restaurantList = new ArrayList<Restaurante>();
		// The adapter's initial lead flag follows the call option's checked state at creation
		// time.
		adapter = new RestaurantAdapter(this, R.layout.restaurant_row,
				restaurantList, optionLigar.isChecked());
		lista = (ListView) findViewById(R.id.restaurant_list);
		lista.setAdapter(adapter);
		lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {

				// Asks first only when the order already has items from a different restaurant;
				// otherwise the tapped restaurant is saved at once.
				if (aplicacao.getPedido().getRestaurante() != null
						&& !aplicacao.getPedido().vazio()
						&& aplicacao.getPedido().getRestaurante()
								.getRestaurantId() != restaurantList
								.get(position).getRestaurantId()) {
					// On "Sim" the cart call is made and then the tapped restaurant is saved; on
					// "Não" the order is left as it was.
					AlertDialog.Builder builder = new AlertDialog.Builder(
							RestaurantListActivity.this);
					builder.setMessage(
							"Já existe um pedido de outro restaurante em andamento.\nDeseja limpar o carrinho e começar outro pedido?")
							.setCancelable(false)
							.setPositiveButton("Sim",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											aplicacao
													.getPedido()
													.apagaTodosItensdoRestaurante(
															0);

											Restaurante restaurante = restaurantList
													.get(position);
											// The row id is looked up in getRestaurantMap to get
											// the server object that saveRestaurant needs.
											saveRestaurant(getRestaurantMap
													.get(restaurante
															.getRestaurantId()));
											dialog.dismiss();
										}
									})
							.setNegativeButton("Não",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.dismiss();
										}
									});
					AlertDialog alert = builder.create();
					alert.show();

				} else {
					Restaurante restaurante = restaurantList.get(position);
					saveRestaurant(getRestaurantMap.get(restaurante
							.getRestaurantId()));
				}
			}

		});

		//Faz o paginacao
		lista.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// Skips paging while the count text is empty, which happens when the response
				// carried no COUNT_RESTAURANTES_TOTAL entry.
				if (result_no.getText() != null
						&& !"".equals(result_no.getText().toString().trim())) {

					Integer max = Integer.parseInt(result_no.getText()
							.toString());

					// Assumes 30 rows per page. The trigger row sits 15 rows into the newest page:
					// page 1 gives 15, page 2 gives 45, page 3 gives 75.
					int size = 30;
					int nextFetch;
					if (page == 1) {
						nextFetch = 15;
					} else {
						nextFetch = ((page - 1) * size) + 15;
					}

					// Example with page 1, 30 rows loaded and max 100: once row 15 is visible, 30
					// <= 30, 30 <= 100 and 30 < 100 all hold, so page 2 is requested. With max 40
					// page 2 is still fetched, but on page 2 the trigger 45 + 15 = 60 exceeds 40,
					// so paging stops.
					if (firstVisibleItem <= nextFetch
							&& nextFetch <= firstVisibleItem + visibleItemCount
							&& (nextFetch + 15) >= restaurantList.size()
							&& (nextFetch + 15) <= max
							&& restaurantList.size() < max && !runningRequest) {

						Long locationId;
						// Incremented before the request so that the page sent is the next one.
						page = page + 1;
						getAgent(RestaurantListActivity.this)
								.setSilentError(true);
						if (aplicacao.getPedido().getEnderecoEntrega()
								.getPlaceId() != 0) {
							getAgent(RestaurantListActivity.this)
									.getRestaurantsByPage(
											aplicacao.getCompanyGroup(),
											null,
											Long.valueOf(aplicacao.getPedido()
													.getEnderecoEntrega()
													.getPlaceId()), page, lead);
						} else {
							// Sem Place ID: carrega pelo ID de localização.
							locationId = (long) aplicacao.getPedido()
									.getLocationId();
							getAgent(RestaurantListActivity.this)
									.getRestaurantsByPage(
											aplicacao.getCompanyGroup(),
											locationId, null, page, lead);
						}
					}

				}

			}
		});

		getAgent(this).setSilentError(true);

		// Keeps onScroll from requesting a page before the first response arrives.
		runningRequest = true;
		if (aplicacao.getPedido().getEnderecoEntrega().getPlaceId() != 0) {
			getAgent(this).getRestaurantsByPage(aplicacao.getCompanyGroup(),
					null,
					Long.valueOf(aplicacao.getPedido().getEnderecoEntrega().getPlaceId()),
					page, lead);

		} else {
			// Sem Place ID: carrega pelo ID de localização.
			Long locationId = (long) aplicacao.getPedido().getLocationId();
			getAgent(this).getRestaurantsByPage(aplicacao.getCompanyGroup(),
					locationId, null, page, lead);
		}
	}

	/**
	 * Stores the restaurant in the order, then routes it. In call mode it opens the lead screen;
	 * if the restaurant's close flag is "S" it shows the closed prompt; otherwise it opens a
	 * category screen chosen by the categoriaPaginada resource flag.
	 */
	public void saveRestaurant(GetRestaurant r) {
		aplicacao.getPedido().setRestaurante(r);

		if (optionLigar != null && optionLigar.isChecked()) {

			Intent intent = new Intent(this, RestaurantLeadActivity.class);
			startActivity(intent);

		} else if (aplicacao.getPedido() != null
				&& aplicacao.getPedido().getRestaurante() != null
				&& aplicacao.getPedido().getRestaurante().getClose() != null
				&& aplicacao.getPedido().getRestaurante().getClose()
						.equals("S")) {

			alertRestaurantClose();

		} else {

			Intent i;
			if (getResources().getBoolean(R.bool.categoriaPaginada)) {
				i = new Intent(this, CategoryPagedActivity.class);
			} else {
				i = new Intent(this, CategoryListActivity.class);
			}
			startActivity(i);
		}

	}

	/**
	 * Warns that the restaurant is closed. "Continuar" still opens the category screen with the
	 * same resource-flag choice as saveRestaurant, and "Cancelar" only dismisses the dialog.
	 */
	public void alertRestaurantClose() {
		final Dialog dialog = new Dialog(this,
				android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.dialog_restaurant_close);

		dialog.setTitle(null);

		TextView text_title = (TextView) dialog.findViewById(R.id.text_title);
		text_title.setText("Restaurante Fechado");

		TextView text = (TextView) dialog.findViewById(R.id.text);
		text.setText(R.string.restaurante_fechado);

		CustomImageButton btn_continuar_popin = (CustomImageButton) dialog
				.findViewById(R.id.btn_continuar_popin);
		btn_continuar_popin.setImageDrawable(getResources().getDrawable(
				R.drawable.popin_botao_continuar));
		btn_continuar_popin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent i;
				if (getResources().getBoolean(R.bool.categoriaPaginada)) {
					i = new Intent(RestaurantListActivity.this,
							CategoryPagedActivity.class);
				} else {
					i = new Intent(RestaurantListActivity.this,
							CategoryListActivity.class);
				}
				startActivity(i);
				dialog.dismiss();
			}
		});

		CustomImageButton btn_cancelar_popin = (CustomImageButton) dialog
				.findViewById(R.id.btn_cancelar_popin);
		btn_cancelar_popin.setImageDrawable(getResources().getDrawable(
				R.drawable.popin_botao_cancelar));
		btn_cancelar_popin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	@Override
	public void receiveResponse(Object response) {
		super.receiveResponse(response);

		throbble.setVisibility(ProgressBar.GONE);

		// Reset first, so a failed response leaves a count of "0", which stops onScroll because
		// size < max can no longer hold.
		result_no.setText("0");

		GetRestaurantsResp resp = (GetRestaurantsResp) response;
		// Status 0 means success. Any other status, or a null response, goes to the empty-result
		// handling or only clears runningRequest.
		if (resp != null && resp.getStatus() == 0) {
			List<GetRestaurant> restaurantes = Arrays.asList(resp
					.getRestaurant());

			// Stays empty if no COUNT_RESTAURANTES_TOTAL entry comes back, and then result_no
			// shows empty text.
			String count = "";
			// Pega as distâncias.
			if (resp.getEtc() != null) {
				// The total-count entry is kept apart; every other key/value pair goes into the
				// distance map.
				for (GetRestaurantsRespEtcEntry etc : resp.getEtc()) {
					if (etc.getKey() != null
							&& etc.getKey().equals("COUNT_RESTAURANTES_TOTAL")) {
						count = etc.getValue();
					} else {
						mapaDistancias.put(etc.getKey(), etc.getValue());
					}
				}
			}

			for (GetRestaurant rest : restaurantes) {
				getRestaurantMap.put(rest.getRestaurantId(), rest);

				Restaurante restaurante = new Restaurante();
				restaurante.setAvgPrice(rest.getAvgPrice());
				restaurante.setClose(rest.getClose());
				restaurante.setDeliveryTime(rest.getDeliveryTime());
				restaurante.setDescription(rest.getDescription());
				// Distâncias
				restaurante.setDistance(mapaDistancias.get("DISTANCIA_"
						+ String.valueOf(rest.getRestaurantId())));
				restaurante.setEvaluation(rest.getEvaluation());
				restaurante.setFoodType(rest.getFoodType());
				restaurante.setName(rest.getName());
				restaurante.setRestaurantId(rest.getRestaurantId());

				restaurantList.add(restaurante);
			}

			// Records the number of rows loaded so far in the checked mode, which is not the
			// server's total.
			if (restaurantGroup.getCheckedRadioButtonId() == optionEntrega
					.getId()) {
				quantidadeRestaurantesOnline = restaurantList.size();
			} else if (restaurantGroup.getCheckedRadioButtonId() == optionLigar
					.getId()) {
				quantidadeRestaurantesLead = restaurantList.size();
			}

			result_no.setText(count);
			firstAccess = false;

			adapter.notifyDataSetChanged();
		} else if (resp != null) {
			/*
			 * Caso não tenha restaurantes no CEP: no primeiro acesso troca
			 * para a opção de ligar, senão mostra o popup.
			 */
			if (!optionLigar.isChecked() && firstAccess) {
				firstAccess = false;
				optionLigar.setChecked(true);
			} else {
				int segIndex = restaurantGroup.getCheckedRadioButtonId();
				// Alerts only when the checked mode has no rows. The server message is replaced
				// when the other mode did return restaurants.
				if (((segIndex == optionEntrega.getId() && quantidadeRestaurantesOnline == 0) || (segIndex == optionLigar
						.getId() && quantidadeRestaurantesLead == 0))) {
					String message = resp.getMessage();
					if (restaurantGroup.getCheckedRadioButtonId() == optionEntrega
							.getId()
							&& quantidadeRestaurantesLead != 0) {
						message = "O endereço escolhido é coberto apenas para pedidos por telefone.";
					} else if (restaurantGroup.getCheckedRadioButtonId() == optionLigar
							.getId()
							&& quantidadeRestaurantesOnline != 0) {
						message = "O endereço escolhido é coberto apenas para pedidos online.";
					}
					if (result_no.getText().equals("0")) {
						showAlertMessage(message);
					}
				}
			}
		}
		// Cleared on every outcome, including a null response, so paging can resume.
		runningRequest = false;
	}

	/**
	 * Shows a warning dialog. A message such as "Erro: sem cobertura" is split at ":" into the
	 * title "Erro" and the body " sem cobertura"; any text after a second colon is dropped, and a
	 * message with no colon keeps the title "AVISO".
	 */
	public void showAlertMessage(String message) {
		final Dialog dialog = new Dialog(this,
				android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.dialog_alert);

		TextView title = (TextView) dialog.findViewById(R.id.text_title_alert);
		title.setText("AVISO");

		TextView messageTextView = (TextView) dialog
				.findViewById(R.id.text_message_alert);
		messageTextView.setText(message);

		String[] split = message.split(":");

		if (split.length > 1) {
			title.setText(split[0]);
			messageTextView.setText(split[1]);
		} else {
			messageTextView.setText(message);
		}

		CustomImageButton buttonBack = (CustomImageButton) dialog
				.findViewById(R.id.button_back_alert);
		buttonBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// With no rows in either mode the screen closes; otherwise the button switches to
				// the mode that has rows, which reloads the list through the radio listener.
				if (quantidadeRestaurantesOnline == 0
						&& quantidadeRestaurantesLead == 0) {
					finish();
				} else if (restaurantGroup.getCheckedRadioButtonId() == optionEntrega
						.getId() && quantidadeRestaurantesLead != 0) {
					optionLigar.setChecked(true);
				} else if (restaurantGroup.getCheckedRadioButtonId() == optionLigar
						.getId() && quantidadeRestaurantesOnline != 0) {
					optionEntrega.setChecked(true);
				}
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
