/*
 * Binds each Restaurante in the adapter's list to one row view: getView inflates a row only when
 * no recycled view is passed in, and keeps the row's child views in a ViewHolder stored in the
 * view tag so later binds skip the lookups. Each bind fills the title, category, delivery time,
 * price tier, evaluation, open/closed status and distance, and shades the row by position parity.
 * The isLead flag is read on every bind, so a value changed through setIsLead only affects rows
 * bound after the change.
 */
package br.com.solvovia.ifood.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.solvovia.ifood.R;
import br.com.solvovia.ifood.model.Restaurante;
import br.com.solvovia.ifood.utils.StringUtils;

import java.util.List;

public class RestaurantAdapter extends ArrayAdapter<Restaurante> {
	
	int resource;
	Context context;
	String response;
	/**
	 * Must be non-null, because getView unboxes it with !isLead and a null would throw
	 * NullPointerException.
	 */
	private Boolean isLead;
	public RestaurantAdapter(Context context, int resource, List<Restaurante> objects, Boolean isLead) {
		super(context, resource, objects);
		this.resource = resource;
		this.context = context;
		this.isLead=isLead;
	}
	
	/**
	 * Atualiza a lista contendo ou não Leads
	 * @param isLead
	 */
	public void setIsLead(Boolean isLead){
		this.isLead=isLead;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder;

		// A recycled row already holds its ViewHolder in the tag, so findViewById runs once per
		// inflated row, not once per bind.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(resource, null);

			holder = new ViewHolder();
			holder.restaurant_title = (TextView) v.findViewById(R.id.restaurant_title);
			holder.restaurant_category = (TextView) v.findViewById(R.id.restaurant_category);
			holder.restaurant_clock = (ImageView)v.findViewById(R.id.ic_clock);
			holder.restaurant_wait = (TextView) v.findViewById(R.id.restaurant_wait);
			holder.restaurant_cost = (TextView) v.findViewById(R.id.restaurant_cost);
			holder.restaurant_evaluation_icon = (ImageView)v.findViewById(R.id.ic_evaluation);
			holder.restaurant_evaluation = (TextView) v.findViewById(R.id.restaurant_evaluation);
			holder.restaurant_status_field = (TextView)v.findViewById(R.id.ic_restaurant_status_field);
			holder.restaurant_status = (ImageView)v.findViewById(R.id.ic_restaurant_status);
			holder.restaurant_distance = (TextView)v.findViewById(R.id.restaurant_distance);
			holder.restaurant_moto = (ImageView)v.findViewById(R.id.ic_moto);

			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();

		}
		
		// Both branches set a color because a recycled row keeps the background of the position it
		// showed before; odd positions get the Impar color and even positions the Par color.
		if(position % 2 == 1){
			v.setBackgroundColor(getContext().getResources().getColor(R.color.tabelaLinhaImparCor));
		}
		else{
			v.setBackgroundColor(getContext().getResources().getColor(R.color.tabelaLinhaParCor));
		}

		Restaurante r =  getItem(position);
		
		holder.restaurant_title.setText(r.getName());
		holder.restaurant_title.setTextColor(getContext().getResources().getColor(R.color.tabelaNormalCor));
		
		// The text is cleared when the food type or its description is null; otherwise a recycled
		// row would still show the previous restaurant's category.
		if (r.getFoodType() != null && r.getFoodType().getDescription() != null)
			holder.restaurant_category.setText(StringUtils.capitalizeSentences(r.getFoodType().getDescription()));
		else
			holder.restaurant_category.setText("");
		
		holder.restaurant_category.setTextColor(getContext().getResources().getColor(R.color.tabelaNormalCor));

		// Faz verificao para não exibir informações referentes ao Tempo de entrega, caso a loja seje do tipo Leads
		if(!isLead){
			holder.restaurant_clock.setVisibility(View.VISIBLE);
			holder.restaurant_wait.setVisibility(View.VISIBLE);
			holder.restaurant_wait.setText(r.getDeliveryTime()+" min.");
		}
		else{
			holder.restaurant_wait.setVisibility(View.INVISIBLE);
			holder.restaurant_clock.setVisibility(View.INVISIBLE);		
		}
		
		if(r.getAvgPrice()!=null){
			String avgPriceStr = null;
			Double mediaPreco = r.getAvgPrice().doubleValue();
			
			// Upper bounds are inclusive, so 15.0 gives "$", 25.0 gives "$$", 25.01 gives "$$$"
			// and anything above 45.0 gives "$$$$$".
			if(mediaPreco<=15.0d) avgPriceStr="$";
			else if(mediaPreco<=25.0d) avgPriceStr="$$";
			else if(mediaPreco<=35.0d) avgPriceStr="$$$";
			else if(mediaPreco<=45.0d) avgPriceStr="$$$$";
			else avgPriceStr="$$$$$";
			holder.restaurant_cost.setText(avgPriceStr);
			holder.restaurant_cost.setVisibility(View.VISIBLE);
		}
		else
			holder.restaurant_cost.setVisibility(View.INVISIBLE);
			
		// Only a positive evaluation is shown, as for example "87 %"; a null or zero value hides
		// both the text and its icon.
		if(r.getEvaluation()!=null && r.getEvaluation().intValue() > 0 ){
			holder.restaurant_evaluation.setText(r.getEvaluation()+" %");
			holder.restaurant_evaluation.setVisibility(View.VISIBLE);
			holder.restaurant_evaluation_icon.setVisibility(View.VISIBLE);
		}
		else{
			holder.restaurant_evaluation.setVisibility(View.INVISIBLE);
			holder.restaurant_evaluation_icon.setVisibility(View.INVISIBLE);
		}
		
		// Only a close value of exactly "N" counts as open; null or any other value shows the
		// closed drawable and "Fechado".
		boolean isOpen = "N".equals(r.getClose());
		if(!isOpen){
			holder.restaurant_status.setImageDrawable(context.getResources().getDrawable(R.drawable.listarestaurantes_restaurante_fechado));
			holder.restaurant_status_field.setText("Fechado");
		}
		else{
			holder.restaurant_status.setImageDrawable(context.getResources().getDrawable(R.drawable.listarestaurantes_restaurante_aberto));
			holder.restaurant_status_field.setText("Aberto");
		}
		// A distance that is null, empty or "-1" clears the text and hides the icon; any other
		// value must parse as a float, for example "3.456" is shown as "3.5 Km", and the default
		// locale decides the decimal separator.
		if (r.getDistance()!=null && !r.getDistance().equals("") && !r.getDistance().equals("-1")){
			
			holder.restaurant_distance.setText(String.format("%.1f Km", Float.parseFloat(r.getDistance())));
			holder.restaurant_moto.setVisibility(View.VISIBLE);
		}
		else{
			holder.restaurant_distance.setText("");
			holder.restaurant_moto.setVisibility(View.INVISIBLE);
		}
		
		return v;

	}

	/**
	 * Holds the row's child views so that a recycled row can be rebound without searching its view
	 * tree again.
	 */
	private static class ViewHolder{
		TextView restaurant_title;
		TextView restaurant_category;
		ImageView restaurant_clock;
		TextView restaurant_wait;
		TextView restaurant_cost;
		ImageView restaurant_evaluation_icon;
		TextView restaurant_evaluation;
		TextView restaurant_status_field;
		ImageView restaurant_status;
		ImageView restaurant_moto;
		TextView restaurant_distance;
	}




}
