/*
 * Shows the menu item the current order holds so the user can confirm it, choose a quantity and an
 * observation, and put it in the cart. onCreate reads the item, styles and fills the labels, lists
 * the chosen garnishes, and calls validaMetadeMaisCara before any price is shown, so a
 * half-and-half surcharge is already on a garnish when calculaValorItem adds them up. The
 * observation comes back from ObservationsActivity through onActivityResult under request code 1.
 * The header action button passes item, qty and observation to the order, clears the order's
 * current item and finishes with RESULT_OK.
 */
package br.com.solvovia.ifood;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.solvovia.ifood.ui.CustomImageButton;
import br.com.solvovia.ifood.ui.NavigationBar;
import br.com.solvovia.ifood.ui.TabBar;
import br.com.solvovia.ifood.utils.StringUtils;

import com.miretec.webservice.server.Garnish;
import com.miretec.webservice.server.GarnishItemMenu;
import com.miretec.webservice.server.GetRestaurantConfigEntry;
import com.miretec.webservice.server.ItemMenu;

import java.math.BigDecimal;

public class AddItemActivity extends BaseActivity {
	private TabBar tab;
	private NavigationBar navigationBar;
	private ItemMenu item;
	private TextView item_obs;
	private TextView item_obs_field;
	private String observation;
	
	private CustomImageButton btn_item_add;
	private CustomImageButton btn_item_sub;
	private CustomImageButton btn_add_obs;
	
	private ImageView bkg_additem;
	private ImageView bkg_qty_items;
	
	/**
	 * Quantity chosen for the cart; it starts at 1 and the minus button never takes it below 1.
	 */
	private Integer qty = 1;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_item);
        
        // The order must already hold an item when this screen starts, because onCreate
        // dereferences it without a null check.
        item = getAplicacao().getPedido().getItem();
        // Starting empty means the observation labels below are hidden until an observation comes
        // back.
        observation = "";
        
        tab = (TabBar) findViewById(R.id.tabs);
        bkg_additem = (ImageView) findViewById(R.id.bkg_additem);
        bkg_qty_items = (ImageView) findViewById(R.id.bkg_qty_items);
        
        Typeface fontBd = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeueLTCom-Bd.ttf");
        Typeface fontMd = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeueLTCom-Md.ttf");
        
        TextView restaurant_name = (TextView) findViewById(R.id.restaurant_name);
		restaurant_name.setTextColor(getResources().getColor(R.color.textoRealceCor));
		TextView restaurant_item = (TextView) findViewById(R.id.restaurant_item);
		restaurant_item.setTextColor(getResources().getColor(R.color.textoNormalCor));
        TextView item_description = (TextView) findViewById(R.id.item_description);
        item_description.setTextColor(getResources().getColor(R.color.textoNormalCor));
        TextView item_complementos = (TextView) findViewById(R.id.item_complementos);
        item_complementos.setTextColor(getResources().getColor(R.color.textoRealceCor));
        TextView item_complementos_field = (TextView) findViewById(R.id.item_complementos_field);
        item_complementos_field.setTextColor(getResources().getColor(R.color.textoNormalCor));
        item_obs = (TextView) findViewById(R.id.item_obs);
        item_obs.setTextColor(getResources().getColor(R.color.textoRealceCor));
        item_obs_field = (TextView) findViewById(R.id.item_obs_field);
        item_obs_field.setTextColor(getResources().getColor(R.color.textoNormalCor));
        
        navigationBar = (NavigationBar) findViewById(R.id.header);
		navigationBar.setTitle("Adicionar Item");
		navigationBar.getBackButton().setVisibility(View.VISIBLE);
		navigationBar.getActionButton().setVisibility(View.VISIBLE);
		navigationBar.getActionButton().setImageDrawable(getResources().getDrawable(R.drawable.navegacao_botao_adicionar));
		navigationBar.getActionButton().setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Adding is blocked only when the restaurant's close flag is exactly "S"; a null
				// order, restaurant or flag falls through to the add branch.
				if(aplicacao.getPedido() != null && aplicacao.getPedido().getRestaurante() != null
						&& aplicacao.getPedido().getRestaurante().getClose() != null && aplicacao.getPedido().getRestaurante().getClose().equals("S")) {
					Toast.makeText(AddItemActivity.this, "O restaurante escolhido está fechado no momento.", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(AddItemActivity.this, "O item '" + StringUtils.capitalizeSentences(item.getDescription()) + "' foi adicionado ao carrinho!", Toast.LENGTH_SHORT).show();
					// The current item is cleared from the order only after it has been added with
					// the chosen quantity and observation.
					aplicacao.getPedido().adicionaItem(item, qty, observation);
					aplicacao.getPedido().setItem(null);
					AddItemActivity.this.setResult(RESULT_OK);
					tab.refreshCarrinho();
					AddItemActivity.this.finish();
				}
			}
			
		});
		
		TextView valor_unit = (TextView) findViewById(R.id.valor_unit);
		valor_unit.setTextColor(getResources().getColor(R.color.tabelaNormalCor));
		TextView valor_unit_field = (TextView) findViewById(R.id.valor_unit_field);
		valor_unit_field.setTextColor(getResources().getColor(R.color.tabelaRealceCor));
		TextView valor = (TextView) findViewById(R.id.valor);
		valor.setTextColor(getResources().getColor(R.color.tabelaNormalCor));
		final TextView valor_field = (TextView) findViewById(R.id.valor_field);
		valor_field.setTextColor(getResources().getColor(R.color.tabelaRealceCor));
		
		final TextView qty_items_field = (TextView) findViewById(R.id.qty_items_field);
		
		restaurant_name.setTypeface(fontMd);
		restaurant_item.setTypeface(fontBd);
        item_description.setTypeface(fontMd);
        item_complementos.setTypeface(fontMd);
        item_complementos_field.setTypeface(fontMd);
        item_obs.setTypeface(fontMd);
        item_obs_field.setTypeface(fontMd);
        valor_unit.setTypeface(fontMd);
        valor_unit_field.setTypeface(fontMd);
        valor.setTypeface(fontMd);
        valor_field.setTypeface(fontMd);
        
        restaurant_name.setText(aplicacao.getPedido().getRestaurante().getName());
        restaurant_item.setText(StringUtils.capitalizeSentences(item.getDescription()));
        if(item.getDetails() != null && !"".equals(item.getDetails())) {
        	item_description.setText(StringUtils.capitalizeSentences(item.getDetails()));
        } else {
        	item_description.setVisibility(View.GONE);
        }
        
        //Complementos
        if(!item.getNeedChoices().equals("N")) {
        	String complementos = "";
        	for (Garnish opt : item.getChoices()) {
				if(opt.getGarnishItens() != null) {
					for (GarnishItemMenu itm : opt.getGarnishItens()) {
						if(itm.getQty() != null && itm.getQty().intValue() > 0) {
							// Only garnish items with a positive quantity are listed, one per line
							// as quantity, a space, then the description.
							complementos += itm.getQty().intValue() + " " + StringUtils.capitalizeSentences(itm.getDescription()) + "\n";
						}
					}
				}
			}
        	item_complementos_field.setText(complementos);
        } else {
        	item_complementos.setVisibility(View.GONE);
        	item_complementos_field.setVisibility(View.GONE);
        }
        
        //Observacoes
        if(observation != null && !"".equals(observation)) {
        	item_obs_field.setText(observation);
        } else {
        	item_obs.setVisibility(View.GONE);
        	item_obs_field.setVisibility(View.GONE);
        }
        
        //Meio a Meio
        validaMetadeMaisCara();
        
        qty_items_field.setText(qty + "");
        valor_unit_field.setText(StringUtils.formatCurrency(calculaValorItem(item)));
        // The total is the unit price with garnishes times qty, for example 28.0 times 2 gives
        // 56.0.
        valor_field.setText(StringUtils.formatCurrency(calculaValorItem(item) * qty));
        
        btn_add_obs = (CustomImageButton) findViewById(R.id.btn_add_obs);
        btn_add_obs.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Request code 1 is the one onActivityResult checks before reading the
				// observation.
				startActivityForResult(new Intent(AddItemActivity.this, ObservationsActivity.class), 1);
			}
        	
        });
        
        btn_item_add = (CustomImageButton) findViewById(R.id.btn_item_add);
        btn_item_add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// qty is rebuilt from the shown text plus one, and the field is set from its old
				// text plus one, so the field and qty stay equal.
				qty = Integer.parseInt(qty_items_field.getText().toString())+1;
				qty_items_field.setText((Integer.parseInt(qty_items_field.getText().toString())+1) + "");
				valor_field.setText(StringUtils.formatCurrency(calculaValorItem(item) * qty));
			}
		});
        
        btn_item_sub = (CustomImageButton) findViewById(R.id.btn_item_sub);
        btn_item_sub.setOnClickListener(new View.OnClickListener() {
        	
			@Override
			public void onClick(View v) {
				// The decrement only happens above 1, so the quantity and the total never drop
				// below one unit.
				if(Integer.parseInt(qty_items_field.getText().toString()) > 1) {
					qty = Integer.parseInt(qty_items_field.getText().toString())-1;
					qty_items_field.setText((Integer.parseInt(qty_items_field.getText().toString())-1) + "");
					valor_field.setText(StringUtils.formatCurrency(calculaValorItem(item) * qty));
				}
			}
		});
        
        bkg_additem.setImageDrawable(getResources().getDrawable(R.drawable.adicionaritem_info_background));
        bkg_qty_items.setImageDrawable(getResources().getDrawable(R.drawable.adicionaritem_botoes_background));
        btn_item_add.setImageDrawable(getResources().getDrawable(R.drawable.adicionaritem_botao_adicionar));
        btn_item_sub.setImageDrawable(getResources().getDrawable(R.drawable.adicionaritem_botao_subtrair));
        btn_add_obs.setImageDrawable(getResources().getDrawable(R.drawable.adicionaritem_botao_obs));
    }
    
    @Override
    public void onStart() {
    	super.onStart();
    	
    	// This branch can only hide the labels; making them visible again is left to
    	// onActivityResult.
    	if(observation != null && !"".equals(observation)) {
        	item_obs_field.setText(observation);
        } else {
        	item_obs.setVisibility(View.GONE);
        	item_obs_field.setVisibility(View.GONE);
        }
    }
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		if(resultCode == RESULT_OK && requestCode == 1) {
			// A missing "obsItem" extra gives null, which is handled like an empty string and
			// hides the labels.
			observation = data.getStringExtra("obsItem");
			if(observation != null && !"".equals(observation)) {
	        	item_obs_field.setText(observation);
	        	item_obs.setVisibility(View.VISIBLE);
	        	item_obs_field.setVisibility(View.VISIBLE);
	        } else {
	        	item_obs.setVisibility(View.GONE);
	        	item_obs_field.setVisibility(View.GONE);
	        }
		}
	}
	
	/**
	 * Starts from the item's unit price and, for every garnish item with a positive quantity and a
	 * non-null unit price, adds quantity times the sum of unit price and addition. Example: unit
	 * 20, garnish quantity 2 at 3 with addition 1 gives 20 + 2 * (3 + 1) = 28. Each product is
	 * turned into a double, so the sum is done in double arithmetic.
	 */
	private Double calculaValorItem(ItemMenu i) {
		Double valor = i.getUnitPrice().doubleValue();
				
				if(i.getChoices() != null && i.getChoices().length > 0) {
					for (Garnish g : i.getChoices()) {
						if(g.getGarnishItens() != null) {
							for (GarnishItemMenu gim : g.getGarnishItens()) {
								if(gim != null && gim.getQty() != null && gim.getQty().intValue() > 0 && gim.getUnitPrice() != null) {
									if(gim.getAddition() != null) {
										valor += gim.getQty().multiply(gim.getUnitPrice().add(gim.getAddition() != null ? gim.getAddition() : new BigDecimal(0))).doubleValue();
									} else {
										valor += gim.getQty().multiply(gim.getUnitPrice()).doubleValue();
									}
								}
							}
						}
					}
				}
		return valor;
	}
	
	/**
	 * Implements charging the dearer half on a two-flavor item. It finds the group typed "SABOR"
	 * or "SBR" and the group typed "SABOR2" or "SBR2", and the last match of each wins. Unless the
	 * restaurant's COBRANCA setting is "INDIVIDUAL", it takes the first item with quantity exactly
	 * 1 in each group and puts the price difference as an addition on the cheaper one.
	 */
	private void validaMetadeMaisCara() {
		int idxSabor1 = 0;
		int idxSabor2 = 0;
		int i = 0;
		
		if (item.getChoices() == null || item.getChoices().length <= 0) {
			return;
		}
		
		for (Garnish g : item.getChoices()) {
			if("SABOR".equals(g.getType()) || "SBR".equals(g.getType())) {
				idxSabor1 = i;
			}
			
			if("SABOR2".equals(g.getType()) || "SBR2".equals(g.getType())) {
				idxSabor2 = i;
			}
			
			i++;
		}

		// Index 0 counts as no second flavor, so a second-flavor group in the first position also
		// ends the method here.
		if (idxSabor2 <= 0) {
			return;
		}
		
		boolean cobraMaior = true;
		
		GetRestaurantConfigEntry config = null;
		// The first entry keyed "COBRANCA" decides the charging mode; with no such entry the
		// dearer half is charged.
		for (GetRestaurantConfigEntry conf : aplicacao.getPedido().getRestaurante().getConfig()) {
			if("COBRANCA".equals(conf.getKey())) {
				config = conf;
				break;
			}
		}

		if(config != null && "COBRANCA".equals(config.getKey()) && "INDIVIDUAL".equals(config.getValue())) {
			cobraMaior = false;
		}
		
		if(cobraMaior) {
			Garnish sabor1 = item.getChoices()[idxSabor1];
			Garnish sabor2 = item.getChoices()[idxSabor2];
			
			if (sabor1 == null || sabor2 == null) {
				return;
			}
			
			double valorS1 = 0;
			double valorS2 = 0;
			
			GarnishItemMenu it1 = null;
			// If no item in the group has quantity 1, valorS1 stays 0 and it1 is left pointing at
			// the group's last item.
			for (int j = 0; j < sabor1.getGarnishItens().length; j++) {
				it1 = sabor1.getGarnishItens()[j];
				if(it1.getQty() != null && it1.getQty().intValue() == 1) {
					valorS1 = it1.getUnitPrice().doubleValue();
					break;
				}
			}
			GarnishItemMenu it2 = null;
			for (int j = 0; j < sabor2.getGarnishItens().length; j++) {
				it2 = sabor2.getGarnishItens()[j];
				if(it2.getQty() != null && it2.getQty().intValue() == 1) {
					valorS2 = it2.getUnitPrice().doubleValue();
					break;
				}
			}
			
			// Example: flavor one costs 30.0 and flavor two 40.0, so it1 gets an addition of 10
			// and both halves are priced at 40. When the prices are equal, it2 gets an addition of
			// 0.
			if(valorS2 > valorS1) {
				// new BigDecimal(double) keeps the exact binary value of the double difference.
				it1.setAddition(new BigDecimal(valorS2-valorS1));
			} else {
				it2.setAddition(new BigDecimal(valorS1-valorS2));
			}
		}
	}
	
}
