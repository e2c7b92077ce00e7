/*
 * Builds a two-tab bar from the tab_bar layout and links its taps to activity navigation. The
 * context is cast to BaseActivity during setup and on each tap, so it must be one, or a
 * ClassCastException follows. The tab for the current screen starts selected, and taps on a
 * selected tab do nothing.
 */
package br.com.solvovia.ifood.ui;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import br.com.solvovia.ifood.BaseActivity;
import br.com.solvovia.ifood.PreviewOrderActivity;
import br.com.solvovia.ifood.R;

public class TabBar extends LinearLayout {

	private TabButton inicioTabButton;
	private TabButton carrinhoTabButton;
	private Context context;

	// ==============================================
	// Constructors
	// ==============================================

	public TabBar(Context context) {
		super(context);
		this.context = context;
		inflateNavigation();
	}

	public TabBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		inflateNavigation();
	}

	// ==============================================
	// Navigation
	// ==============================================

	public void inflateNavigation() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.tab_bar, this);
		
		// Both ids must resolve to TabButton views in tab_bar, or the casts or the init calls
		// below fail.
		inicioTabButton = (TabButton) findViewById(R.id.inicioButton);
		carrinhoTabButton = (TabButton) findViewById(R.id.carrinhoButton);
		
		inicioTabButton.initTabButton("Restaurantes", R.drawable.ic_tab_inicio);
		
		if (((BaseActivity)context) instanceof PreviewOrderActivity) {
			carrinhoTabButton.setSelected(true);
		} else {
			inicioTabButton.setSelected(true);
		}
		
		// The badge refresh inside initTabButton only acts once the title reads Carrinho, so the
		// label is set here first.
		carrinhoTabButton.initTabButton("Carrinho", R.drawable.ic_tab_carrinho);
		
		
		inicioTabButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaving the cart screen just finishes the current activity, so the activity
				// below it in the task shows again.
				if (!inicioTabButton.isSelected()) {
					((BaseActivity)context).finish();
				}
			}
		});
		
		carrinhoTabButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the order preview only when an order exists with at least one item. An
				// empty or null item list shows a toast, and a null order does nothing.
				if (!carrinhoTabButton.isSelected()) {
					if (((BaseActivity)context).getAplicacao().getPedido() != null) {
						if (((BaseActivity)context).getAplicacao().getPedido().getItens() != null &&
								((BaseActivity)context).getAplicacao().getPedido().getItens().size() > 0) {
							context.startActivity(new Intent(context, PreviewOrderActivity.class));
						} else {
							Toast.makeText(context, "Não há itens no carrinho!", Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		});
	}
	
	public TabButton getInicioTab() {
		return inicioTabButton;
	}
	
	public TabButton getCarrinhoTab() {
		return carrinhoTabButton;
	}
	
	/**
	 * Call this after the order's items change so the cart badge shows the new count.
	 */
	public void refreshCarrinho() {
		carrinhoTabButton.refreshCarrinhoTab();
	}
}
