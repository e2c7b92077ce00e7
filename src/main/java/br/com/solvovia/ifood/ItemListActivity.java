/*
 * Lists the menu items held in the current order under the category name from the intent, and
 * opens either the add-item or the options screen for a tapped item. Items whose getNeedChoices is
 * "N" are set in the order directly; others are set as a copy from Pedido.cloneItemMenu. Both
 * screens use request code 1, and a RESULT_OK back closes this list with RESULT_OK too.
 */
package br.com.solvovia.ifood;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import br.com.solvovia.ifood.adapter.ItemAdapter;
import br.com.solvovia.ifood.model.Pedido;
import br.com.solvovia.ifood.ui.RestaurantDetails;
import br.com.solvovia.ifood.utils.StringUtils;

import com.miretec.webservice.server.ItemMenu;

import java.util.Arrays;
import java.util.List;

public class ItemListActivity extends BaseActivity {
	private String category;
	private RestaurantDetails details;
	private List<ItemMenu> itemList;
	private ListView lista;

	 
	public static final String EXTRA_NOME = "NOME", EXTRA_ITENS = "ITENS";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	 
		// The items come from the order's getItenMenu array, not from the intent; only the
		// category name is read from the intent.
		this.itemList = Arrays.asList(this.getAplicacao().getPedido().getItenMenu());
		this.category = this.getIntent().getStringExtra(EXTRA_NOME);
		this.setContentView(R.layout.item_list);
		
		aplicacao = (Aplicacao) this.getApplication();
		
		setTitle(StringUtils.capitalizeSentences(this.category));
		
		this.details = (RestaurantDetails) this.findViewById(R.id.restaurant_details);
		
		lista = (ListView) this.findViewById(R.id.itemlist);
		lista.setAdapter(new ItemAdapter(this, R.layout.item_row, this.itemList));
		
		lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Only exactly "N" skips the options screen; any other value opens
				// ItemOptionActivity.
				if(itemList.get(position).getNeedChoices().equals("N")) {
					// Item sem opcoes de configuracao
					getAplicacao().getPedido().setItem(itemList.get(position));

					startActivityForResult(new Intent(ItemListActivity.this, AddItemActivity.class), 1);
				} else {
					// Item com opcoes de configuracao
					getAplicacao().getPedido().setItem( Pedido.cloneItemMenu(itemList.get(position)) );
					
					startActivityForResult(new Intent(ItemListActivity.this, ItemOptionActivity.class),
							1);
				}
			}
		 
		});
		
		details.loadInfo(this.aplicacao.getPedido().getRestaurante());
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result or request code is ignored, and the list stays open.
		if ((resultCode == RESULT_OK) && (requestCode == 1)) {
			this.setResult(RESULT_OK);
			this.finish();
		}
	}
	
	
}
