/*
 * Lists payment types as radio rows and keeps the single chosen type in paymentType, which callers
 * read or preset through the getter and setter. A row is checked when its code equals the chosen
 * type's code, so a tap stores the type and redraws all rows. The cash code "DIN" also shows a
 * change field unless isDiskCook is true, and the field's numeric text is written into the change
 * amount (trocoPara) of the order held by the Aplicacao application object, so the context must be
 * an Activity of that application.
 */
package br.com.solvovia.ifood.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import br.com.solvovia.ifood.Aplicacao;
import br.com.solvovia.ifood.R;
import br.com.solvovia.ifood.model.Pedido;
import br.com.solvovia.ifood.utils.StringUtils;

import com.miretec.webservice.server.PaymentType;

import java.util.List;

public class PaymentAdapter extends ArrayAdapter<PaymentType> {

	Context context;
	int resource;
	String response;
	Boolean isDiskCook;
	private PaymentType paymentType;
	private List<PaymentType> payments;
	private Pedido pedido;
	
	public PaymentAdapter(Context context, int resource, List<PaymentType> list , Boolean isDiskCook) {
		super(context, resource, list);
		payments = list;
		this.context = context;
		this.resource = resource;
		this.pedido = ((Aplicacao)((Activity)context).getApplication()).getPedido();
		this.isDiskCook = isDiskCook;
		// Starts with no type chosen, so every row shows unchecked until a tap or setPaymentType.
		paymentType = null;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		View v = convertView;
		final PaymentType payment = getItem(position);
		final ViewHolder cachedHolder;
		
		if(v == null)
		{
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(resource, null);
			cachedHolder = new ViewHolder();
			cachedHolder.payment_checked = (RadioButton) v.findViewById(R.id.check_payment);
			cachedHolder.payment_name = (TextView) v.findViewById(R.id.payment_name);
			cachedHolder.payment_name.setTextColor(getContext().getResources().getColor(R.color.tabelaNormalCor));
			cachedHolder.payment_change = (TextView) v.findViewById(R.id.payment_change);
			cachedHolder.payment_change.setTextColor(getContext().getResources().getColor(R.color.tabelaNormalCor));
			cachedHolder.payment_change_cents = (TextView) v.findViewById(R.id.payment_change_cents);
			cachedHolder.payment_change_cents.setTextColor(getContext().getResources().getColor(R.color.tabelaNormalCor));
			cachedHolder.payment_change_field = (EditText) v.findViewById(R.id.payment_change_field);
			cachedHolder.payment_change_field.setTextColor(getContext().getResources().getColor(R.color.tabelaNormalCor));
			
		
			v.setTag(cachedHolder);
		
			// Listeners are bound once per inflated row and find their payment type through the
			// position tag set at the end of getView.
			cachedHolder.payment_checked.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if(payments.get(Integer.parseInt(v.getTag().toString())).getCode().equals("DIN")){
						if(cachedHolder.payment_change_field != null && !"".equals(cachedHolder.payment_change_field.getText()) && cachedHolder.payment_change_field.getText() != null){
							// When cash is chosen, the field's current text is stored as the
							// change amount, with an empty field stored as 0; text that fails to
							// parse leaves the previous amount, as the watcher below does.
							try{
								pedido.setTrocoPara(Double.parseDouble((cachedHolder.payment_change_field.getText().toString().equals("")? "0" : cachedHolder.payment_change_field.getText().toString())));
							}catch(NumberFormatException e){
								Log.d("Exception","Troco fora do padrao");
							}
							cachedHolder.payment_change_field.requestFocus();
						}
					}
					
					// The type is stored for any code and all rows are redrawn, which unchecks the
					// row chosen before.
					paymentType = payments.get(Integer.parseInt(v.getTag().toString()));
					PaymentAdapter.this.notifyDataSetChanged();					
				}
			});
			
			cachedHolder.payment_change_field.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,	int after) {			
				}
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before,int count) {
					
					// Runs on every edit: an empty field stores 0, text that parses replaces the
					// order's change amount, and text such as "12,50" that Double.parseDouble
					// rejects is logged and leaves the previous amount.
					Double troco = null;
					try{						
						troco = Double.parseDouble((cachedHolder.payment_change_field.getText().toString().equals("")? "0" : cachedHolder.payment_change_field.getText().toString()));
					}catch(NumberFormatException e){
						Log.d("Exception","Troco fora do padrao");
					}catch(Exception e){
						Log.d("Exception",e.getMessage());
					}
					if (troco!=null){
						pedido.setTrocoPara(troco);
					}
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					
				}
			});
		}else{			
			cachedHolder = (ViewHolder)v.getTag();			
		}
		// A non-zero change amount is put back into the field as its whole-number part, so 50.75
		// shows as "50"; setText fires the watcher above, which then stores 50.0 in the order.
		// This runs for every row, including rows whose field is hidden.
		if(pedido.getTrocoPara()!=null && pedido.getTrocoPara() != 0){
			cachedHolder.payment_change_field.setText(new Integer(pedido.getTrocoPara().intValue()).toString());
		}
		
		cachedHolder.payment_name.setText(StringUtils.capitalizeSentences(payment.getDescription()));
		// The change widgets appear only for the "DIN" code when isDiskCook is false; every other
		// row hides them.
		if(payment.getCode().equals("DIN") && !isDiskCook){
			cachedHolder.payment_change.setVisibility(View.VISIBLE);
			cachedHolder.payment_change_cents.setVisibility(View.VISIBLE);
			cachedHolder.payment_change_field.setVisibility(View.VISIBLE);
		}else{
			cachedHolder.payment_change.setVisibility(View.GONE);
			cachedHolder.payment_change_cents.setVisibility(View.GONE);
			cachedHolder.payment_change_field.setVisibility(View.GONE);
		
		}
		if(paymentType != null && payment.getCode().equals(paymentType.getCode())){
			cachedHolder.payment_checked.setChecked(true);
		}else{
			cachedHolder.payment_checked.setChecked(false);
		}
		// The tag is set on every call so the click handler of a recycled row reads the position
		// it now shows.
		cachedHolder.payment_checked.setTag(position);
		
		return v;
	}
	
	private static class ViewHolder{
		TextView payment_name;
		RadioButton payment_checked;
		TextView payment_change;
		TextView payment_change_cents;
		EditText payment_change_field;
	}
	
	

	public PaymentType getPaymentType() {
		return paymentType;
	}

	/**
	 * Presets the chosen type; the rows show it as checked on the next redraw.
	 */
	public void setPaymentType(PaymentType paymentType) {
		this.paymentType = paymentType;
	}
	

}
