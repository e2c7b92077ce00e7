/*
 * Shows the items of one garnish choice as list rows and writes the user's picks straight into
 * each item's quantity. If the choice's maximum is above 1, rows get +/- buttons, and optionsQty
 * keeps a running total that stops additions once it equals that maximum. Otherwise each row gets
 * a radio button that sets its item to 1 or 0. The adapter's list is Arrays.asList over the
 * choice's own array, so getItem and the click handlers index the same item objects, found through
 * the position tag each button carries.
 */
package br.com.solvovia.ifood.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import br.com.solvovia.ifood.R;
import br.com.solvovia.ifood.ui.CustomImageButton;
import br.com.solvovia.ifood.utils.StringUtils;

import com.miretec.webservice.server.Garnish;
import com.miretec.webservice.server.GarnishItemMenu;

import java.math.BigDecimal;
import java.util.Arrays;

public class OptionAdapter extends ArrayAdapter<GarnishItemMenu> {

	Context context;
	int resource;
	String response;
	/**
	 * Counts the units the items of the choice hold: those they already hold when the adapter is
	 * built, plus the units added minus the units removed through this adapter's +/- buttons.
	 */
	private Integer optionsQty;
	private Garnish choice;
	
	
	/**
	 * Seeds optionsQty from the items' current quantities, counting a null quantity as 0;
	 * quantities 1, null and 2 give 3.
	 */
	public OptionAdapter(Context context, int resource, Garnish choice) {
		super(context, resource, Arrays.asList(choice.getGarnishItens()));
		this.context = context;
		this.resource = resource;
		this.choice = choice;
		optionsQty = 0;
		for (GarnishItemMenu item : choice.getGarnishItens()) {
			optionsQty += item.getQty() != null ? item.getQty().intValue() : 0;
		}
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		View v = convertView;
		final GarnishItemMenu option = getItem(position);
		final ViewHolder cachedHolder;
		
		// A row and its listeners are built only when no recycled view is passed in; recycled rows
		// reuse the holder kept in the view's tag, so listeners are bound once per row view and
		// learn which item to change from the position tag set further down.
		if(v == null){
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(resource, null);
			cachedHolder = new ViewHolder();
			cachedHolder.option_checked = (RadioButton) v.findViewById(R.id.check_option);
			cachedHolder.option_details = (LinearLayout) v.findViewById(R.id.option_details);
			cachedHolder.option_name = (TextView) cachedHolder.option_details.findViewById(R.id.option_name);
			cachedHolder.option_name.setTextColor(getContext().getResources().getColor(R.color.textoNormalCor));
			cachedHolder.option_description = (TextView) cachedHolder.option_details.findViewById(R.id.option_description);
			cachedHolder.option_description.setTextColor(getContext().getResources().getColor(R.color.textoNormalCor));
			cachedHolder.btn_option_add = (CustomImageButton) v.findViewById(R.id.btn_options_add);
			cachedHolder.option_qty = (TextView) v.findViewById(R.id.option_qty);
			cachedHolder.option_qty.setTextColor(getContext().getResources().getColor(R.color.textoNormalCor));
			cachedHolder.btn_option_sub = (CustomImageButton) v.findViewById(R.id.btn_options_sub);
			cachedHolder.option_info = (TextView) v.findViewById(R.id.option_info);
			cachedHolder.option_info.setTextColor(getContext().getResources().getColor(R.color.textoNormalCor));
			cachedHolder.option_price = (TextView) v.findViewById(R.id.option_price);
			cachedHolder.option_price.setTextColor(getContext().getResources().getColor(R.color.textoNormalCor));
			
			
			
			v.setTag(cachedHolder);
			
			// The mode depends only on the choice's maximum, which is the same for every row, so a
			// recycled row already has the right widgets and listeners.
			if(choice.getMax()>1){
				cachedHolder.option_qty.setVisibility(View.VISIBLE);
				cachedHolder.option_info.setVisibility(View.VISIBLE);
				cachedHolder.btn_option_add.setVisibility(View.VISIBLE);
				cachedHolder.btn_option_sub.setVisibility(View.VISIBLE);
				cachedHolder.option_checked.setVisibility(View.GONE);
				cachedHolder.option_details.setVisibility(View.GONE);
				
				cachedHolder.btn_option_add.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// With a maximum of 3 and items holding 1 and 2 units, optionsQty is 3, so
						// a tap only shows the limit message; the quantity read in the else branch
						// is not null because getView turns a null quantity into 0 before the row
						// is shown.
						if(optionsQty==choice.getMax()){
							Toast.makeText(context,"O limite de complementos já foi atingido!",Toast.LENGTH_SHORT).show();	
						}else{
							choice.getGarnishItens()[Integer.parseInt(v.getTag().toString())].setQty(new BigDecimal(choice.getGarnishItens()[Integer.parseInt(v.getTag().toString())].getQty().intValue()+1));
							optionsQty++;
							String qty = cachedHolder.option_qty.getText().toString();
							cachedHolder.option_qty.setText(""+(Integer.parseInt(qty)+1));
						}
					}
				});

				cachedHolder.btn_option_sub.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String qty = cachedHolder.option_qty.getText().toString();
						// The shown count is the guard, so a tap at 0 does nothing and the item's
						// quantity does not drop below 0.
						if(Integer.parseInt(qty)>0){
							choice.getGarnishItens()[Integer.parseInt(v.getTag().toString())].setQty(new BigDecimal(choice.getGarnishItens()[Integer.parseInt(v.getTag().toString())].getQty().intValue()-1));
							optionsQty--;
							cachedHolder.option_qty.setText(""+(Integer.parseInt(qty)-1));
						}
					}
				});

			}else{
				cachedHolder.option_qty.setVisibility(View.GONE);
				cachedHolder.option_info.setVisibility(View.GONE);
				cachedHolder.btn_option_add.setVisibility(View.GONE);
				cachedHolder.btn_option_sub.setVisibility(View.GONE);
				cachedHolder.option_checked.setVisibility(View.VISIBLE);
				cachedHolder.option_details.setVisibility(View.VISIBLE);
			
				cachedHolder.option_checked.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						RadioButton op = (RadioButton) v;

						GarnishItemMenu opcao = choice.getGarnishItens()[Integer.parseInt(v.getTag().toString())];
						// A tap on an item with quantity 0 selects it; a tap on a selected item
						// clears it. Radio taps leave optionsQty unchanged.
						if(opcao.getQty()!= null && opcao.getQty().intValue() == 0 ) {
							
							// For a pick-one choice (max 1 and min 0, or max and min both 1 with
							// more than one item) every item is cleared first, so selecting one
							// deselects the others; in other cases earlier selections stay.
							if(choice.getMax() == 1 && choice.getMin() == 0 ||
									choice.getMax() == choice.getMin() && choice.getMax() == 1  && choice.getGarnishItens().length>1) {
								
								for(GarnishItemMenu item : choice.getGarnishItens()) {
									item.setQty(new BigDecimal(0));
								}
								
							}
							opcao.setQty(new BigDecimal(1));
							op.setSelected(true);
						}else{
							opcao.setQty(new BigDecimal(0));
							op.setSelected(false);
						}
						
					
						// Redraws all rows so radios of items cleared in the loop above show
						// unchecked.
						OptionAdapter.this.notifyDataSetChanged();
					}
				});
			}
			
		}else{
			cachedHolder = (ViewHolder)v.getTag();
		}
		// Tags are reset on every call because a recycled row may now stand for a different
		// position than when its listeners were built.
		cachedHolder.option_checked.setTag(position);
		cachedHolder.btn_option_add.setTag(position);
		cachedHolder.btn_option_sub.setTag(position);
		
		// Turns a null quantity into 0 so the label, the checked state and the +/- handlers can
		// call intValue on it.
		if(option.getQty() == null){
			option.setQty(BigDecimal.valueOf(0));
		}
		
		// Quantity rows show the description beside the count; radio rows show it as the name,
		// with the details below only when they are non-empty.
		if(choice.getMax()>1){
			cachedHolder.option_info.setText(StringUtils.capitalizeSentences(option.getDescription()));
			cachedHolder.option_qty.setText(""+option.getQty().intValue());
		}else{
			cachedHolder.option_name.setText(StringUtils.capitalizeSentences(option.getDescription()));
			if(option.getDetails()!= null && !option.getDetails().equals("")){
				cachedHolder.option_description.setText(StringUtils.capitalizeSentences(option.getDetails()));
				cachedHolder.option_description.setVisibility(View.VISIBLE);
			}else{
				cachedHolder.option_description.setVisibility(View.GONE);
			}
			if(option.getQty().intValue()>0){
				cachedHolder.option_checked.setChecked(true);
			}else{
				cachedHolder.option_checked.setChecked(false);
			}
		}
		// The price appears only for a positive unit price; a null or zero price hides it.
		if(option.getUnitPrice() != null && option.getUnitPrice().doubleValue() > 0){
			cachedHolder.option_price.setText(StringUtils.formatCurrency(option.getUnitPrice()));
			cachedHolder.option_price.setVisibility(View.VISIBLE);
		}else{
			cachedHolder.option_price.setVisibility(View.GONE);
		}
		
		return v;
	}
		

	private static class ViewHolder{
		TextView option_info;
		TextView option_qty;
		CustomImageButton btn_option_add;
		CustomImageButton btn_option_sub;
		TextView option_name;
		TextView option_description;
		TextView option_price;
		RadioButton option_checked;
		LinearLayout option_details;
	}
}
