package br.com.solvovia.ifood.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.solvovia.ifood.R;

/**
 * Barra de navegação.
 * 
 * <p/>
 * Área superior da tela em que são colocados os botões de navegação.
 * 
 */
public class NavigationBar extends LinearLayout {
	/**
	 * Must be an Activity, because the back button casts it to finish the screen.
	 */
	private Context context;
	private ImageView headerImage;
	private CustomImageButton backButton;
	private CustomImageButton actionButton;
	private TextView headerTitle;

	// Construtor da barra de navegação.
	public NavigationBar(Context context) {
		super(context);
		this.context = context;
		inflateNavigation();
	}

	public NavigationBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		inflateNavigation();
	}

	// Inicia o layout da barra de navegação.
	public void inflateNavigation() {
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.navigation_bar, this);

		// Seta a fonte da barra de navegação.
		Typeface helveticaBd = Typeface.createFromAsset(context.getAssets(),
				"fonts/HelveticaNeueLTCom-Bd.ttf");

		// Recursos da barra de navegação.
		headerImage = (ImageView) findViewById(R.id.header_image);
		// These views come from navigation_bar; each lookup needs its id in that layout, or the
		// field stays null.
		backButton = (CustomImageButton) findViewById(R.id.btn_voltar);
		headerTitle = (TextView) findViewById(R.id.header_title);
		actionButton = (CustomImageButton) findViewById(R.id.btn_action);
		// Hidden by default; callers show it through getActionButton.
		actionButton.setVisibility(View.GONE);
		headerTitle.setTypeface(helveticaBd);

		// Listener de click do botão de voltar.
		backButton.setOnClickListener(new OnClickListener() {

			// Finishes the Activity that hosts the bar; a second tap before it has gone finds the
			// context already released and does nothing.
			@Override
			public void onClick(View v) {
				if (context != null)
					((Activity) context).finish();
				context = null;
			}
		});

		// Se tem barra de navegação personalizada, cria layout do imageview
		// headerImage com a cor padrão da barra de navegação.
		if (getResources().getBoolean(R.bool.barraNavegacaoPersonalizada)) {
			headerImage.setBackgroundColor(getResources().getColor(
					R.color.barraNavegacaoCor));
		} else {
			// Mantém o layout antigo do headerImage.
			headerImage.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.bkg_header));
		}
	}

	public CustomImageButton getBackButton() {
		return backButton;
	}

	/**
	 * Replaces only the reference. The inflated view and its click listener stay as they are.
	 */
	public void setBackButton(CustomImageButton backButton) {
		this.backButton = backButton;
	}

	public TextView getHeaderTitle() {
		return headerTitle;
	}

	public void setHeaderTextView(TextView headerTextView) {
		this.headerTitle = headerTextView;
	}

	public CustomImageButton getActionButton() {
		return actionButton;
	}

	public void setActionButton(CustomImageButton actionButton) {
		this.actionButton = actionButton;
	}
	
	/**
	 * Writes to whatever view headerTitle refers to at the moment.
	 */
	public void setTitle(String title) {
		headerTitle.setText(title);
	}

}
