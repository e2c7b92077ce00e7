/*
 * Custom LinearLayout that inflates restaurant_lead_details and fills its header, star rating,
 * description, address, today's opening hours and card icons from a GetRestaurant in loadInfo. Any
 * section without data is hidden. View references are looked up once in the constructor, which
 * also sets the fonts. No click listener is registered and no animation is built here.
 */
package br.com.solvovia.ifood.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.solvovia.ifood.BaseActivity;
import br.com.solvovia.ifood.R;
import br.com.solvovia.ifood.utils.StringUtils;

import com.miretec.webservice.server.GetRestaurant;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class RestaurantLeadDetails extends LinearLayout {
	/**
	 * Used by loadInfo to create payment icons, reach the window service and cast to BaseActivity
	 * for the logo download.
	 */
	private Context context;
	private LinearLayout details;
	private ImageView iconeStatus;
	private ImageView logo;
	private TextView popularidadeText;
	private ImageView star_1;
	private ImageView star_2;
	private ImageView star_3;
	private ImageView star_4;
	private ImageView star_5;
	private TextView status;
	private TextView description;
	private TextView address;
	private TextView horario;
	private TextView horario_title;
	private TextView formas_pagamento_title;
	private LinearLayout formas_pagamento;
	public boolean expanded = true;

	public RestaurantLeadDetails(final Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setClickable(true);
		final LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// With this as root, the inflated views become children of this layout, so the lookups
		// below can reach them.
		inflater.inflate(R.layout.restaurant_lead_details, this);
		details = (LinearLayout) findViewById(R.id.details);
		View rest_header = details.findViewById(R.id.restaurant_header);
		View rest_info = rest_header.findViewById(R.id.restaurant_info);
		View rest_pop = rest_info.findViewById(R.id.restaurant_pop);
		// rest_header already has the restaurant_header id, so the repeated lookup returns
		// rest_header itself before logo is searched.
		logo = (ImageView) rest_header.findViewById(R.id.restaurant_header)
				.findViewById(R.id.logo);
		iconeStatus = (ImageView) rest_header.findViewById(R.id.ic_status);
		popularidadeText = (TextView) rest_info
				.findViewById(R.id.popularidadeText);
		star_1 = (ImageView) rest_pop.findViewById(R.id.star_1);
		star_2 = (ImageView) rest_pop.findViewById(R.id.star_2);
		star_3 = (ImageView) rest_pop.findViewById(R.id.star_3);
		star_4 = (ImageView) rest_pop.findViewById(R.id.star_4);
		star_5 = (ImageView) rest_pop.findViewById(R.id.star_5);
		status = (TextView) rest_header.findViewById(R.id.status);
		description = (TextView) details.findViewById(R.id.description);
		address = (TextView) details.findViewById(R.id.address);
		horario = (TextView) details.findViewById(R.id.horario);
		horario_title = (TextView) details.findViewById(R.id.horario_title);
		formas_pagamento_title = (TextView) details
				.findViewById(R.id.formas_pagamento_title);
		formas_pagamento = (LinearLayout) details
				.findViewById(R.id.formas_pagamento);
		TextView address_title = (TextView) details
				.findViewById(R.id.address_title);
		// Same ids as the fields of these names, so the fonts set below reach the same views the
		// fields reference.
		TextView horario_title = (TextView) details
				.findViewById(R.id.horario_title);
		TextView formas_pagamento_title = (TextView) details
				.findViewById(R.id.formas_pagamento_title);
		// The medium font goes to body text and section titles; the bold one goes only to the open
		// or closed label.
		Typeface fontMd = Typeface.createFromAsset(context.getAssets(),
				"fonts/HelveticaNeueLTCom-Md.ttf");
		Typeface fontBd = Typeface.createFromAsset(context.getAssets(),
				"fonts/HelveticaNeueLTCom-Bd.ttf");
		status.setTypeface(fontBd);
		description.setTypeface(fontMd);
		address.setTypeface(fontMd);
		horario.setTypeface(fontMd);
		address_title.setTypeface(fontMd);
		horario_title.setTypeface(fontMd);
		formas_pagamento_title.setTypeface(fontMd);

	}

	/**
	 * Expects a non-null restaurante; each section is either filled or set GONE, and the logo
	 * request is the last step.
	 */
	public void loadInfo(GetRestaurant restaurante) {
		// HH gives 24-hour output, so a closing time of 11:30 pm appears as 23:30.
		final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		final Display disp = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		String logoStr = null;
		// The base comes from the system property ifood.logo.url when set, or the default
		// otherwise; the download below runs only when a logo value was present.
		if (restaurante.getLogoUrl() != null && !restaurante.getLogoUrl().equals("")) {
			logoStr = System.getProperty("ifood.logo.url", "http://www.restaurants.example/imagens/ce/logosgde/")
			+ restaurante.getLogoUrl();
		}
		
		if (restaurante.getDescription() != null && !restaurante.getDescription().equals("")) {
			description.setText(restaurante.getDescription());
		} else {
			description.setVisibility(View.GONE);
		}
		// District and city pass through capitalizeSentences; the other parts are concatenated as
		// they come, so a null one shows as null.
		address.setText(restaurante.getAddress()
				+ ", "
				+ restaurante.getNumber()
				+ " - "
				+ StringUtils.capitalizeSentences(restaurante.getDistrict())
				+ "\n"
				+ StringUtils.capitalizeSentences(restaurante.getCity()) + " - "
				+ restaurante.getState() + " - CEP " + restaurante.getZipeCode());
		// Closed only when the flag is exactly S; anything else, null included, counts as open.
		if (restaurante.getClose() != null && restaurante.getClose().equals("S")) {
			iconeStatus.setImageDrawable(getResources().getDrawable(
					R.drawable.restaurantedetalhes_fechado));
			status.setText("Fechado");
		} else {
			iconeStatus.setImageDrawable(getResources().getDrawable(
					R.drawable.restaurantedetalhes_aberto));
			status.setText("Aberto");
		}
		// Stars and percentage are hidden together unless the evaluation is above zero.
		if (restaurante.getEvaluation() != null && restaurante.getEvaluation().intValue() > 0) {
			popularidadeText.setText(restaurante.getEvaluation().intValue() + " %");
			// One star for each 20 % or part of it: 85 gives 5, 80 gives 4, 10 gives 1.
			int avaliacao = (int) Math.ceil(restaurante.getEvaluation().intValue() / 20.0);
			// Lights avaliacao stars: 85 lights five, 80 four, 10 one.
			for (int i = 0; i < avaliacao; i++) {
				// Cases stop at index 4, so an evaluation over 100 still lights no more than
				// star_5; stars past the count are left unchanged.
				switch (i) {
				case 0:
					star_1.setImageDrawable(getResources().getDrawable(
							R.drawable.restaurantedetalhes_estrela_ativa));
					break;
				case 1:
					star_2.setImageDrawable(getResources().getDrawable(
							R.drawable.restaurantedetalhes_estrela_ativa));
					break;
				case 2:
					star_3.setImageDrawable(getResources().getDrawable(
							R.drawable.restaurantedetalhes_estrela_ativa));
					break;
				case 3:
					star_4.setImageDrawable(getResources().getDrawable(
							R.drawable.restaurantedetalhes_estrela_ativa));
					break;
				case 4:
					star_5.setImageDrawable(getResources().getDrawable(
							R.drawable.restaurantedetalhes_estrela_ativa));
					break;
				}
			}
		} else {
			popularidadeText.setVisibility(View.GONE);
			star_1.setVisibility(View.GONE);
			star_2.setVisibility(View.GONE);
			star_3.setVisibility(View.GONE);
			star_4.setVisibility(View.GONE);
			star_5.setVisibility(View.GONE);
		}
		// Numbering follows getDay() plus one: 1 is Sunday (DOM) and 7 is Saturday (SAB).
		HashMap<String, String> dayHash = new HashMap<String, String>();
		dayHash.put("1", "DOM");
		dayHash.put("2", "SEG");
		dayHash.put("3", "TER");
		dayHash.put("4", "QUA");
		dayHash.put("5", "QUI");
		dayHash.put("6", "SEX");
		dayHash.put("7", "SAB");
		String hora = "";
		// On a Saturday getDay() returns 6, so this is 7 and the lookup yields SAB.
		Integer weekDay = (new Date().getDay() + 1);
		// Entries for other days, or with a null day, opening or closing time, are skipped; each
		// kept entry adds one line ending in a newline.
		if (restaurante.getOpeningHours() != null) {
			for (int i = 0; i < restaurante.getOpeningHours().length; i++) {
				if (restaurante.getOpeningHours()[i] != null
						&& restaurante.getOpeningHours()[i].getDayOfWeek() != null
						&& restaurante.getOpeningHours()[i].getOpeningTime() != null
						&& restaurante.getOpeningHours()[i].getClosingTime() != null
						&& restaurante.getOpeningHours()[i]
								.getDayOfWeek().equals(
										dayHash.get(weekDay.toString())))
					hora += StringUtils.capitalizeWords(restaurante.getOpeningHours()[i]
							.getDayOfWeek())
							+ " das "
							+ sdf.format(restaurante.getOpeningHours()[i]
									.getOpeningTime().getTime())
							+ " às "
							+ sdf.format(restaurante.getOpeningHours()[i]
									.getClosingTime().getTime()) + "\n";
			}
		}
		// Empty text hides the hours and their title; otherwise the last character, the trailing
		// newline, is cut off.
		if (hora.equals("")) {
			horario.setVisibility(GONE);
			horario_title.setVisibility(GONE);
		} else
			horario.setText(hora.substring(0, hora.length() - 1));
		// Codes map to themselves, so a non-null lookup just means the code is one of these four
		// cards.
		HashMap<String, String> cartoes = new HashMap<String, String>();
		cartoes.put("VIS", "VIS");
		cartoes.put("MC", "MC");
		cartoes.put("AM", "AM");
		cartoes.put("DNR", "DNR");
		if (restaurante.getPaymentTypes() != null) {
			int k = 0;
			for (int i = 0; i < restaurante.getPaymentTypes().length; i++) {
				// Icon size is in pixels: 27 high with a 10 top margin, dropping to 12 high and a
				// 5 margin on displays shorter than 321.
				ImageView flagCard = new ImageView(context);
				LayoutParams layout = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, 27);
				layout.topMargin = 10;
				if (disp.getHeight() < 321) {
					layout.height = 12;
					layout.topMargin = 5;
				}
				flagCard.setLayoutParams(layout);
				// Each payment type entry must be non-null, since getCode is called on it
				// directly.
				String pgm = cartoes.get(restaurante.getPaymentTypes()[i].getCode());
				if (pgm != null) {
					if (pgm.equals("VIS")) {
						flagCard.setImageDrawable(getResources().getDrawable(
								R.drawable.restaurantedetalhes_formapagamento_vis));
						k++;
					} else if (pgm.equals("MC")) {
						flagCard.setImageDrawable(getResources().getDrawable(
								R.drawable.restaurantedetalhes_formapagamento_mc));
						k++;
					} else if (pgm.equals("AM")) {
						flagCard.setImageDrawable(getResources().getDrawable(
								R.drawable.restaurantedetalhes_formapagamento_am));
						k++;
					} else if (pgm.equals("DNR")) {
						flagCard.setImageDrawable(getResources().getDrawable(
								R.drawable.restaurantedetalhes_formapagamento_dnr));
						k++;
					}
					// Appended after any children formas_pagamento already has.
					formas_pagamento.addView(flagCard);
				}
			}
			// Both checks hide the title: k is zero when no code matched in this call, and the
			// child count is zero when the container holds nothing at all.
			if (k == 0)
				formas_pagamento_title.setVisibility(GONE);
			if (formas_pagamento.getChildCount() == 0) {
				formas_pagamento_title.setVisibility(GONE);
			}
		} else {
			formas_pagamento_title.setVisibility(GONE);
		}
		// The context must be a BaseActivity for this cast; the bitmap returned by the downloader,
		// which also receives logo, is set on the view.
		if (logoStr != null && !logoStr.equals(""))
			logo.setImageBitmap(((BaseActivity) context)
					.getAplicacao().getImageDownloader()
					.download(logoStr, logo));
	}

	/**
	 * Returns the details container located in the constructor.
	 */
	public LinearLayout getDetails() {
		return details;
	}
}
