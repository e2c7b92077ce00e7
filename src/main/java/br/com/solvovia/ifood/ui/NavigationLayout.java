/*
 * Builds a header bar in code rather than from XML. A FrameLayout stacks a background image, a
 * back button and a title TextView, and becomes this layout's only child. All three constructors
 * run the same setup, so inflating from XML or creating the layout in code gives the same
 * children.
 */
package br.com.solvovia.ifood.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.solvovia.ifood.R;

/**
 * Barra de navegação.
 * 
 * <p/>
 * Área superior da tela em que são colocados os botões de navegação.
 * 
 */
public class NavigationLayout extends RelativeLayout {
	private CustomImageButton backButton;
	private TextView headerTitle;
	private CustomImageButton filterButton;

	public NavigationLayout(Context context) {
		super(context);
		initNavigationLayout();
	}

	public NavigationLayout(Context context, AttributeSet attr) {
		super(context, attr);
		initNavigationLayout();
	}

	public NavigationLayout(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
		initNavigationLayout();
	}

	private void initNavigationLayout() {
		// The background spans the full width, and its height follows the drawable.
		LayoutParams backgroundLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		LayoutParams defaultLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		// FrameLayout draws children in the order they are added, so the background goes first to
		// stay beneath the button and the title.
		FrameLayout frame = new FrameLayout(getContext());
		ImageView background = new ImageView(getContext());
		background.setLayoutParams(backgroundLayoutParams);
		background.setImageDrawable(this.getResources().getDrawable(R.drawable.bkg_header));
		frame.addView(background);

		// Recursos da barra de navegação.
		backButton = new CustomImageButton(getContext());
		// No click listener is set here; callers reach the button through getBackButton and attach
		// their own.
		backButton.setLayoutParams(defaultLayoutParams);
		backButton.setImageDrawable(this.getResources().getDrawable(R.drawable.navegacao_botao_voltar));
		frame.addView(backButton);
		
		headerTitle = new TextView(getContext());
		frame.addView(headerTitle);
		
		filterButton = new CustomImageButton(getContext());
		
		addView(frame);
	}

	public CustomImageButton getBackButton() {
		return backButton;
	}

	/**
	 * This only swaps the field and does not replace the view on screen. Afterwards getBackButton
	 * returns the new object, not the displayed button, so a listener added to it will not react
	 * to taps.
	 */
	public void setBackButton(CustomImageButton backButton) {
		this.backButton = backButton;
	}

	public TextView getHeaderTitle() {
		return headerTitle;
	}

	/**
	 * Like setBackButton, this leaves the displayed TextView in place, so text set through the new
	 * object is not shown.
	 */
	public void setHeaderTitle(TextView headerTextView) {
		this.headerTitle = headerTextView;
	}

	public CustomImageButton getFilterButton() {
		return filterButton;
	}

	public void setFilterButton(CustomImageButton filterButton) {
		this.filterButton = filterButton;
	}
}
