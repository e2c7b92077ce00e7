/*
 * Shows the lines of the order held by the Aplicacao application object, each with name, price,
 * quantity and its picked garnish items, and lets the user raise, lower or delete a line. The
 * context must be an Activity whose application is Aplicacao, since the constructor casts it to
 * reach that order. Each change recomputes the order total through Pedido and writes it into the
 * subtotal TextView passed in; the +/- handlers also rewrite the row's own quantity and price
 * instead of redrawing the list.
 */
package br.com.solvovia.ifood.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import br.com.solvovia.ifood.Aplicacao;
import br.com.solvovia.ifood.R;
import br.com.solvovia.ifood.model.ItemPedido;
import br.com.solvovia.ifood.model.Pedido;
import br.com.solvovia.ifood.ui.CustomImageButton;
import br.com.solvovia.ifood.utils.StringUtils;

import com.miretec.webservice.server.Garnish;
import com.miretec.webservice.server.GarnishItemMenu;

import java.util.List;

public class OrderAdapter extends ArrayAdapter<ItemPedido> {

	Context context;
	int resource;
	String response;
	TextView subtotal;
	Double subtotal_val;
	private List<ItemPedido> list;
	private Pedido pedido;
	
	public OrderAdapter(Context context, int resource, TextView subtl, Double subtl_val) {
		super(context, resource, ((Aplicacao)((Activity)context).getApplication()).getPedido().getItens());
		this.context = context;
		this.resource = resource;
		this.list = ((Aplicacao)((Activity)context).getApplication()).getPedido().getItens();
		this.pedido = ((Aplicacao)((Activity)context).getApplication()).getPedido();
		this.subtotal = subtl;
		this.subtotal_val = subtl_val;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		View v = convertView;
		final ItemPedido item = getItem(position);
		final ViewHolder cachedHolder;
		
		if(v == null)
		{	
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(resource, null);
			cachedHolder = new ViewHolder();
			// Child views are reached through their enclosing containers (order, order_info,
			// qty_info) to find the nested ids.
			cachedHolder.order_name = (TextView) v.findViewById(R.id.order).findViewById(R.id.order_name);
			cachedHolder.order_name.setTextColor(getContext().getResources().getColor(R.color.textoNormalCor));
			cachedHolder.order_options = (TextView) v.findViewById(R.id.order).findViewById(R.id.order_options);
			cachedHolder.order_options.setTextColor(getContext().getResources().getColor(R.color.textoNormalCor));
			cachedHolder.btn_order_add = (CustomImageButton) v.findViewById(R.id.order_info).findViewById(R.id.qty_info).findViewById(R.id.btn_order_add);
			cachedHolder.order_qty = (TextView) v.findViewById(R.id.order_info).findViewById(R.id.qty_info).findViewById(R.id.order_qty);
			cachedHolder.order_qty.setTextColor(getContext().getResources().getColor(R.color.textoNormalCor));
			cachedHolder.btn_order_sub = (CustomImageButton) v.findViewById(R.id.order_info).findViewById(R.id.qty_info).findViewById(R.id.btn_order_sub);
			cachedHolder.btn_order_delete = (CustomImageButton) v.findViewById(R.id.order_info).findViewById(R.id.qty_info).findViewById(R.id.btn_order_delete);
			cachedHolder.order_price = (TextView) v.findViewById(R.id.order_info).findViewById(R.id.order_price);
			cachedHolder.order_price.setTextColor(getContext().getResources().getColor(R.color.textoNormalCor));
			v.setTag(cachedHolder);
			// Listeners are bound once per inflated row; the line is found from the position tag
			// set on each getView call, because a recycled row can stand for another line.
			cachedHolder.btn_order_add.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ItemPedido selectedItem = list.get(Integer.parseInt(v.getTag().toString()));
					// The new quantity is set and passed to atualizaQuantidade before the order
					// total and line price are recomputed and shown.
					selectedItem.setQuantidade(selectedItem.getQuantidade()+1);
					selectedItem.atualizaQuantidade(selectedItem.getQuantidade());					
					cachedHolder.order_qty.setText(""+selectedItem.getQuantidade());
					subtotal.setText(StringUtils.formatCurrency(pedido.calculaTotalItens()));
					cachedHolder.order_price.setText(StringUtils.formatCurrency(selectedItem.calculaValor()));
				}
			});
			
			cachedHolder.btn_order_sub.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ItemPedido selectedItem = list.get(Integer.parseInt(v.getTag().toString()));
					// Lowering stops at 1: a line with quantity 1 is left unchanged, and the
					// delete button is the way to remove it.
					if(selectedItem.getQuantidade()>1){
						selectedItem.setQuantidade(selectedItem.getQuantidade()-1);
						selectedItem.atualizaQuantidade(selectedItem.getQuantidade());						
						cachedHolder.order_qty.setText(""+selectedItem.getQuantidade());
						subtotal.setText(StringUtils.formatCurrency(pedido.calculaTotalItens()));
						cachedHolder.order_price.setText(StringUtils.formatCurrency(selectedItem.calculaValor()));
					}
				}
			});
			cachedHolder.btn_order_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The line is removed by its tagged position, the total is recomputed from the
					// order, and notifyDataSetChanged redraws the rows so the remaining positions
					// and tags shift down.
					list.remove(Integer.parseInt(v.getTag().toString()));
					subtotal.setText(StringUtils.formatCurrency(pedido.calculaTotalItens()));
					notifyDataSetChanged();
				}
			});
		}else{
			cachedHolder = (ViewHolder)v.getTag();
		}
		cachedHolder.btn_order_delete.setTag(position);
		cachedHolder.btn_order_add.setTag(position);
		cachedHolder.btn_order_sub.setTag(position);
		cachedHolder.order_name.setText(StringUtils.capitalizeSentences(item.getNome()));
		cachedHolder.order_price.setText(StringUtils.formatCurrency(item.calculaValor()));
		cachedHolder.order_qty.setText(""+item.getQuantidade());

		// Builds one text line per picked garnish item across all the line's garnishes, as
		// quantity then capitalized description; an item with quantity 2 adds "2 ", its
		// description and a newline. Items with null or zero quantity are skipped, so a line with
		// garnishes but no picks shows an empty, visible text.
		if(item.getComplementos() != null && item.getComplementos().length > 0){
			String complementos = "";
			for(Garnish opt : item.getComplementos()){
				for(GarnishItemMenu itm : opt.getGarnishItens()){
					if(itm.getQty()!=null && itm.getQty().intValue()>0){
						complementos += itm.getQty().intValue()+" "+ StringUtils.capitalizeSentences(itm.getDescription()) +"\n";
					}
				}
			}
			
			cachedHolder.order_options.setText(complementos);
			cachedHolder.order_options.setVisibility(View.VISIBLE);
		}else{
			cachedHolder.order_options.setVisibility(View.GONE);
		}
		
		return v;
	}	

	private static class ViewHolder{
		CustomImageButton btn_order_sub;
		CustomImageButton btn_order_add;
		CustomImageButton btn_order_delete;
		TextView order_qty;
		TextView order_name;
		TextView order_options;
		TextView order_price;
	}
}
