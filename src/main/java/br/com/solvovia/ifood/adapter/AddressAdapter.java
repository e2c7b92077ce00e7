/*
 * Fills a list row for each GetPlace with two sentence-capitalized lines, "address, number" and
 * "district, city". Rows are reused: a new row is inflated only when no recycled view is given,
 * and its TextViews are cached in a ViewHolder stored as the view's tag.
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

import com.miretec.webservice.server.GetPlace;

import java.util.List;

public class AddressAdapter extends ArrayAdapter<GetPlace>{

	int resource;
	String response;
	Context context;
	
	public AddressAdapter(Context c, int resource, List<GetPlace> s) {
		super(c, resource, s);
		this.resource = resource;
		context = c;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {	
		ViewHolder holder; 
		
		View v = convertView;
		
		// Colors are set once at inflation because they are the same for every row; recycled rows
		// keep them.
		if ( v == null )
		{		
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(resource, null);
		
			holder = new ViewHolder();
			
			holder.address_title = (TextView) v.findViewById(R.id.address_title);
			holder.address_title.setTextColor(getContext().getResources().getColor(R.color.tabelaNormalCor));
			holder.address_compl = (TextView) v.findViewById(R.id.address_compl);
			holder.address_compl.setTextColor(getContext().getResources().getColor(R.color.tabelaNormalCor));
			
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		
		GetPlace place = getItem(position);
				
		// Null fields become empty strings through format; for example, a null number gives "Rua
		// x, " before capitalization.
		holder.address_title.setText(StringUtils.capitalizeSentences(format(place.getAddress()) + ", " + format(place.getNumber())));
		holder.address_compl.setText(StringUtils.capitalizeSentences(format(place.getDistrict()) + ", " +format(place.getCity())));
		
		return v;
	}
	
	/**
	 * Converts any non-null value with toString, so numeric fields such as the number format the
	 * same way as text.
	 */
	private String format(Object s) {
		return s != null ? s.toString() : "";
	}

	
	private static class ViewHolder {
		TextView address_title, address_compl;
	}
	

}
