/*
 * Binds each Category in the list to a row that shows its capitalized name and, in parentheses,
 * how many menu items it holds. getView inflates the row layout only when the list offers no
 * recycled view, looks up both text views once and keeps them in a ViewHolder stored as the view's
 * tag, so calls for recycled rows skip the lookups. The background colour is set on every call
 * because a recycled row may come from a position of the other parity.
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

import com.miretec.webservice.server.Category;

import java.util.List;

/**
 * Lists the menu's categories with their number of items, alternating row background colours.
 * Row views are reused through a ViewHolder.
 */
public class CategoryAdapter extends ArrayAdapter<Category>{

	/**
	 * Layout id from the constructor; getView inflates it for new rows, so it must contain both
	 * text view ids looked up there.
	 */
	int resource;

	public CategoryAdapter(Context c, int resource, List<Category> objects) {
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

			holder.category_name = (TextView) v.findViewById(R.id.restaurant_category_item);
			// Text colours are the same for every row, so they are set once when the row is
			// created rather than on each bind.
			holder.category_name.setTextColor(getContext().getResources().getColor(R.color.tabelaNormalCor));
			holder.category_counter = (TextView) v.findViewById(R.id.restaurant_counter_category);
			holder.category_counter.setTextColor(getContext().getResources().getColor(R.color.tabelaRealceCor));

			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		// Odd positions take one colour and even positions the other, so position 3 takes the odd
		// colour; this also runs for reused rows so a stale colour is overwritten.
		if(position % 2 == 1)
			v.setBackgroundColor(getContext().getResources().getColor(R.color.tabelaLinhaImparCor));
		else
			v.setBackgroundColor(getContext().getResources().getColor(R.color.tabelaLinhaParCor));

		Category c = getItem(position);

		holder.category_name.setText(StringUtils.capitalizeSentences(c.getName()));
		// A category whose item array is null shows (0) instead of failing; one with 5 items shows
		// (5).
		int count = c.getItens() == null ? 0 : c.getItens().length;
		holder.category_counter.setText("(" + count + ")");

		return v;
	}

	private static class ViewHolder {
	    TextView category_name;
	    TextView category_counter;
	  }
}
