/*
 * Fills a list row for each SearchLocation: the capitalized address on top, and below it the zip
 * code in parentheses followed by "district, city". A recycled row is reused with its ViewHolder
 * taken from the tag; a new one is inflated only when none is given.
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

import com.miretec.webservice.server.SearchLocation;

import java.util.List;

public class AddressDialogAdapter  extends ArrayAdapter<SearchLocation>{

	int resource;
	String response;
	Context context;
	
	public AddressDialogAdapter(Context c, int resource, List<SearchLocation> s) {
		super(c, resource, s);
		this.resource = resource;
		context = c;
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
			
			holder.address_title = (TextView) v.findViewById(R.id.address_title);
			holder.address_compl = (TextView) v.findViewById(R.id.address_compl);
			
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		
		SearchLocation location = getItem(position);
				
		// Only the address line is set here; the zip code and locality share the second line.
		holder.address_title.setText(StringUtils.capitalizeSentences(location.getAddress()));

		// Zero-pad the zip code to 8 digits and format as (XXXXX-XXX)
		String cep = location.getZipeCode().toString();
		while(cep.length() < 8) cep = "0" + cep;
		// Example: zip 1310100 is padded to "01310100" and becomes "(01310-100)". A value longer
		// than 8 digits keeps every digit after the fifth in the second part.
		cep = "(" + cep.substring(0, 5) + "-" + cep.substring(5) + ")";
		holder.address_compl.setText(cep + " " + StringUtils.capitalizeSentences(location.getDistrict() + ", " +location.getCity()));
		
		return v;
	}
	
	
	private static class ViewHolder {
		TextView address_title, address_compl;
	}
	
	
}
