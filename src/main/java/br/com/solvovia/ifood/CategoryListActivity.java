/*
 * Lists the menu categories of the restaurant set on the current order and opens the item list for
 * a tapped category. The menu is requested in onCreate, and the list is filled when the Agent
 * delivers the response.
 */
package br.com.solvovia.ifood;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import br.com.solvovia.ifood.adapter.CategoryAdapter;
import br.com.solvovia.ifood.ui.RestaurantDetails;

import com.miretec.webservice.server.Category;
import com.miretec.webservice.server.GetMenuResp;

import java.util.Arrays;
import java.util.List;

public class CategoryListActivity extends BaseActivity {
	private ListView lista;
	private List<Category> categoryList;
	private RestaurantDetails details;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category_list);
		if (aplicacao != null && aplicacao.getPedido() != null && aplicacao.getPedido().getRestaurante() != null && aplicacao.getPedido().getRestaurante().getName() != null) {
			setTitle(aplicacao.getPedido().getRestaurante().getName());
		}
		lista = (ListView)findViewById(R.id.categorylist);
		details = (RestaurantDetails)findViewById(R.id.restaurant_details); 
		// Needs a restaurant already set on the order; its id selects the menu.
		Long restaurantId = new Long(aplicacao.getPedido().getRestaurante().getRestaurantId());
		getAgent(this).getMenu(restaurantId);
	}
	
	@Override
	public void receiveResponse(Object response) {
		super.receiveResponse(response);
		GetMenuResp resp = (GetMenuResp) response;
		// A null response or an empty menu leaves the list without an adapter and the details
		// panel unloaded.
		if (resp != null && resp.getMenu() != null && resp.getMenu().length > 0) {
			this.categoryList = Arrays.asList(resp.getMenu());
			lista.setAdapter(new CategoryAdapter(this, R.layout.category_row, this.categoryList));
			lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,	int position, long id) {
					Intent i = new Intent(CategoryListActivity.this, ItemListActivity.class);
					// The tapped category's items are stored on the shared order before
					// ItemListActivity starts, and the category name goes along as the NOME extra.
					CategoryListActivity.this.getAplicacao().getPedido().setItenMenu(CategoryListActivity.this.categoryList.get(position).getItens());
					i.putExtra("NOME", CategoryListActivity.this.categoryList.get(position).getName());
					startActivity(i);
				}
			});
			details.loadInfo(aplicacao.getPedido().getRestaurante());
		}
	}
	
}
