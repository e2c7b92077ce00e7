/*
 * Renders each ItemMenu as a menu row with a description and a price, alternating background
 * colors between odd and even rows. Rows are recycled through a ViewHolder kept in the view's tag,
 * and text colors are applied once at inflation. The price line shows a "from" minimum when the
 * item's minimum price exceeds its unit price.
 */
package br.com.solvovia.ifood.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import br.com.solvovia.ifood.R;
import br.com.solvovia.ifood.utils.StringUtils;

import com.miretec.webservice.server.ItemMenu;

import java.util.List;

public class ItemAdapter extends ArrayAdapter<ItemMenu>{

	int resource;
	String response;
	Context context;
	
	public ItemAdapter(Context c, int resource, List<ItemMenu> objects) {
		super(c, resource, objects);
		this.resource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {	
		ViewHolder holder; 
		
		View v = convertView;
		
		if ( v == null )
		{		
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(resource, null);
			
			holder = new ViewHolder();
			
			holder.restaurant_title_item = (TextView) v.findViewById(R.id.restaurant_item);
			holder.restaurant_title_item.setTextColor(getContext().getResources().getColor(R.color.tabelaNormalCor));
			holder.restaurant_price_item = (TextView) v.findViewById(R.id.restaurant_item_price);
			holder.restaurant_price_item.setTextColor(getContext().getResources().getColor(R.color.tabelaRealceCor));
						
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		
		// Set on every call because a recycled view may come from a row of the other parity:
		// positions 1, 3, 5 get the odd color, and 0, 2, 4 get the even one.
		if(position % 2 == 1)
			v.setBackgroundColor(getContext().getResources().getColor(R.color.tabelaLinhaImparCor));
		else 
			v.setBackgroundColor(getContext().getResources().getColor(R.color.tabelaLinhaParCor));
		
		ItemMenu i = getItem(position);
		
		// A null or empty description falls back to the literal "Descrição".
		if(i.getDescription() != null && ! i.getDescription().equals(""))
			holder.restaurant_title_item.setText(StringUtils.capitalizeSentences(i.getDescription()));
		else
			holder.restaurant_title_item.setText("Descrição");
		
		
		// Example: min 12.0 and unit 10.0 show "A partir de" plus the formatted 12.0; a null min,
		// or one at or below the unit price, shows the unit price. When min is non-null, the unit
		// price must be non-null too, or the comparison throws.
		if(i.getUnitMinPrice() != null && i.getUnitMinPrice().doubleValue() > i.getUnitPrice().doubleValue()) 
			holder.restaurant_price_item.setText("A partir de " + StringUtils.formatCurrency(i.getUnitMinPrice()));
		else 
			holder.restaurant_price_item.setText(StringUtils.formatCurrency(i.getUnitPrice()));
		
		return v;
	}

	private static class ViewHolder {
	    TextView restaurant_title_item;
	    TextView restaurant_price_item;
	  }
	
	
}
