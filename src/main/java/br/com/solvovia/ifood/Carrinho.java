/*
 * Screen that shows the cart layout; all other behaviour comes from BaseActivity.
 */
package br.com.solvovia.ifood;

import android.os.Bundle;

public class Carrinho extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.carrinho);
	}
	
}
