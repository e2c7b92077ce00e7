/*
 * Shows the garnish groups of a menu item one at a time inside a single activity, checking each
 * group's selection before moving on. It works on the item returned by Pedido.cloneItemMenu for
 * the order's current item. The forward button runs verifyChoices, then either moves choiceIndex
 * to the next group and redraws with redesignScreen, or, on the last group, hands the working item
 * to the order with setItem and opens AddItemActivity. When that activity returns RESULT_OK, this
 * one returns RESULT_OK too and closes.
 */
package br.com.solvovia.ifood;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.solvovia.ifood.adapter.OptionAdapter;
import br.com.solvovia.ifood.model.Pedido;
import br.com.solvovia.ifood.ui.NavigationBar;
import br.com.solvovia.ifood.utils.StringUtils;

import com.miretec.webservice.server.Garnish;
import com.miretec.webservice.server.GarnishItemMenu;
import com.miretec.webservice.server.ItemMenu;

public class ItemOptionsActivity extends BaseActivity {

	private ListView lista;
	private ItemMenu item;
	private Garnish choice;
	private TextView item_choices;
	private NavigationBar navigationBar;
	/**
	 * Current group position. The forward button advances it in place, and nothing moves it back.
	 */
	private Integer choiceIndex;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_options);
		setTitle("Acompanhamentos");
		navigationBar = (NavigationBar) findViewById(R.id.header);
		navigationBar.getActionButton().setVisibility(View.VISIBLE);
		navigationBar.getActionButton().setImageDrawable(
				this.getResources().getDrawable(
						R.drawable.navegacao_botao_avancar));
		navigationBar.getActionButton().setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {

						if (verifyChoices()) {
							// With 2 groups: at index 0, 2 != 1, so the screen moves to group 1.
							// At index 1, 2 == 2, so the item is committed.
							if (item.getChoices().length == choiceIndex + 1) {
                                // This is the only place the working item reaches the order;
                                // leaving the screen earlier never calls setItem.
                                aplicacao.getPedido().setItem(item);
								Intent itentAdd = new Intent(ItemOptionsActivity.this,AddItemActivity.class);
								startActivityForResult(itentAdd, 1);
							} else {
								// The index advances before the array is read and the screen
								// redrawn, so the heading and the list both show the new group.
								choiceIndex++;
								choice = item.getChoices()[choiceIndex];
								redesignScreen();
							}
						}
					}
				});

		// All later reads and selections in this screen go through this item, not through the
		// order's own getItem.
		item = Pedido.cloneItemMenu(getAplicacao().getPedido().getItem());
		// Always starts at the first group; unlike the step-by-step screen, no index is passed in.
		choiceIndex = 0;
		if (item.getChoices() != null && item.getChoices().length > 0) {
			if (item.getChoices()[choiceIndex] != null) {
				choice = item.getChoices()[choiceIndex];
			}
		}

		Typeface fontBd = Typeface.createFromAsset(this.getAssets(),
				"fonts/HelveticaNeueLTCom-Bd.ttf");
		Typeface fontMd = Typeface.createFromAsset(this.getAssets(),
				"fonts/HelveticaNeueLTCom-Md.ttf");

		TextView restaurant_name = (TextView) findViewById(R.id.restaurant_name);
		restaurant_name.setTextColor(getResources().getColor(R.color.textoRealceCor));
		TextView restaurant_item = (TextView) findViewById(R.id.restaurant_item);
		restaurant_item.setTextColor(getResources().getColor(R.color.textoRealceCor));
		TextView item_description = (TextView) findViewById(R.id.item_description);
		item_description.setTextColor(getResources().getColor(R.color.textoNormalCor));
		item_choices = (TextView) findViewById(R.id.item_choices);
		item_choices.setTextColor(getResources().getColor(R.color.textoRealceCor));

		restaurant_name.setTypeface(fontMd);
		restaurant_item.setTypeface(fontBd);
		item_description.setTypeface(fontMd);
		item_choices.setTypeface(fontMd);

		restaurant_name.setText(aplicacao.getPedido().getRestaurante().getName());

		if (item.getDescription() != null && !item.getDescription().equals("")) {
			restaurant_item.setText(StringUtils.capitalizeSentences(item.getDescription()));
		} else {
			restaurant_item.setText("Item");
		}


		if (item.getDetails() != null && !item.getDetails().equals("")) {
            item_description.setText(StringUtils.capitalizeSentences(item.getDetails()));
		} else {
			item_description.setText("Detalhes");
		}

		lista = (ListView) findViewById(R.id.options_list);
		redesignScreen();
	}

	/**
	 * Same check as in the step-by-step screen: adds up the positive quantities of the current
	 * group and compares the total with its min and max. With min 1 and max 3, qty 2 passes and
	 * qty 0 gives the between message.
	 */
	private boolean verifyChoices() {
		boolean success = false;
		int qty = 0;
		for (GarnishItemMenu choicesItem : choice.getGarnishItens()) {
			if (choicesItem.getQty() != null && choicesItem.getQty().intValue() > 0) {
				Log.d("Nome Complemento Qty", choicesItem.getDescription()
						+ " " + choicesItem.getQty());
				qty += choicesItem.getQty().intValue();
			}
		}
		
		int max = choice.getMax();
		int min = choice.getMin();
		
		
		// With min = max = 3 and qty 2, this gives the exact-count message.
		if (min > 1 && max == min && qty != min) {
			String message = "Você deve escolher exatamente "+max+" item(s).";
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		} else if ((max-min <= 1 && !(min > 1)) || (qty >= min && qty <= max)) {
			if (qty >= min && qty <= max) {
				success = true;
			} else {
				String message = "Você deve escolher uma opção para continuar.";
				Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			}
		} else {
			String message = "Você deve escolher entre "+min+" e "+max+" item(s).";
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		}

		return success;
	}

	/**
	 * Called at start and after each advance. A new OptionAdapter replaces the previous group's
	 * list.
	 */
	private void redesignScreen() {
		String choicesTitle = null;
		if (choice.getMin() != choice.getMax()) {
			choicesTitle = StringUtils.capitalizeWords(choice.getName()) + "\n(Mínimo:" + String.valueOf(choice.getMin()) + " / Máximo:"
					+ String.valueOf(choice.getMax()) + "):";
		} else {
			if (choice.getMax() == 1) {
				choicesTitle = StringUtils.capitalizeWords(choice.getName())
						+ "\n(Escolha 1 complemento):";
			} else {
				if (choice.getMax() > 1) {
					choicesTitle = StringUtils.capitalizeWords(choice.getName())
							+ "\n(Escolha " + String.valueOf(choice.getMax())
							+ " complementos):";
				} else {
					choicesTitle = StringUtils.capitalizeWords(choice.getName());
				}
			}

		}

		item_choices.setText(choicesTitle);
        lista.setAdapter(new OptionAdapter(this, R.layout.option_row, choice));
	}

	/**
	 * Here request code 1 is used only for AddItemActivity, so its OK closes this screen with OK.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {      
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				setResult(RESULT_OK);
				finish();
			}
		}
	}
}
