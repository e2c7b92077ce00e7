/*
 * Shows each Campanha coupon as a row with its capitalized description, its value and its code.
 * The row layout is inflated only when no recycled view is given, and the three TextViews are
 * cached in a ViewHolder kept in the view's tag, so repeated scrolling skips the lookups.
 */
package br.com.solvovia.ifood.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import br.com.solvovia.ifood.R;
import br.com.solvovia.ifood.model.Campanha;
import br.com.solvovia.ifood.utils.StringUtils;

import java.util.List;

public class CouponAdapter extends ArrayAdapter<Campanha>{

	String response;
	Context context;
	int resource;
	
	public CouponAdapter(Context c, int resource, List<Campanha> s) {
		super(c, resource, s);
		context = c;
		this.resource = resource;		
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {	
		
		ViewHolder holder; 		
		
		View v = convertView;
		
		// The item is fetched before the view is resolved; its fields are applied to whichever
		// holder results.
		Campanha campaign = getItem(position);
		
		if ( v == null )
		{		
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(resource, null);
			

			holder = new ViewHolder();
			
			// Name and value are looked up inside the coupon_info container, while the code sits
			// directly in the row, so the layout must keep that nesting.
			holder.coupon_name = (TextView) v.findViewById(R.id.coupon_info).findViewById(R.id.coupon_name);
			holder.coupon_val = (TextView) v.findViewById(R.id.coupon_info).findViewById(R.id.coupon_val);
			holder.coupon_code = (TextView) v.findViewById(R.id.coupon_code);
			
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}		
		
		// Only the description is capitalized; the value and the code are shown exactly as stored.
		holder.coupon_name.setText(StringUtils.capitalizeSentences(campaign.getDescricao()));
		holder.coupon_val.setText(campaign.getValor());
		holder.coupon_code.setText(campaign.getCodigo());
		
		return v;
	}

	private static class ViewHolder {
	    TextView coupon_name, coupon_val, coupon_code;
	  }
	
	
}
