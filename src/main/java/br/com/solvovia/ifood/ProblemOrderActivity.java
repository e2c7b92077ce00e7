/*
 * Shows the current order's restaurant name, phone and address on a notice screen, with a single
 * button that closes it.
 */
package br.com.solvovia.ifood;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.solvovia.ifood.ui.CustomImageButton;
import br.com.solvovia.ifood.utils.StringUtils;

import com.miretec.webservice.server.GetRestaurant;

public class ProblemOrderActivity extends BaseActivity {
	
	private CustomImageButton btn_status;
	private ImageView status_order;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Layout
		setContentView(R.layout.problem_order);
		
		
		this.btn_status = (CustomImageButton)findViewById(R.id.btn_status);
		this.status_order = (ImageView) findViewById(R.id.status_order);
		
		Typeface fontMd = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeueLTCom-Md.ttf");
		Typeface fontBd = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeueLTCom-Bd.ttf");
		TextView importante = (TextView) findViewById(R.id.importante);
		TextView importante_text = (TextView) findViewById(R.id.importante_text);
		TextView estabelecimento = (TextView) findViewById(R.id.estabelecimento);
		TextView estabelecimento_text = (TextView) findViewById(R.id.estabelecimento_text);
		TextView telefone = (TextView) findViewById(R.id.telefone);
		TextView telefone_text = (TextView) findViewById(R.id.telefone_text);
		TextView endereco = (TextView) findViewById(R.id.endereco);
		TextView endereco_text = (TextView) findViewById(R.id.endereco_text);
		
		TextView header_title = (TextView) findViewById(R.id.header_title);
		header_title.setTypeface(fontBd);
		estabelecimento_text.setTypeface(fontBd);
		telefone_text.setTypeface(fontBd);
		endereco_text.setTypeface(fontBd);
		
		importante.setTypeface(fontMd);
		importante_text.setTypeface(fontMd);
		estabelecimento.setTypeface(fontMd);
		telefone.setTypeface(fontMd);
		endereco.setTypeface(fontMd);

		//preenchendo dados do restaurante selecionado
		if (aplicacao.getPedido() != null && aplicacao.getPedido().getRestaurante() != null){
			GetRestaurant r = aplicacao.getPedido().getRestaurante();
			if (r.getName() != null && !r.getName().equals(""))
				estabelecimento_text.setText(r.getName());
				
			if (r.getTelefone1() != null && !r.getTelefone1().equals(""))
				telefone_text.setText(r.getTelefone1());
		        	
	    	// The address is shown only when all four parts are non-empty, formatted as "address,
	    	// District - City - state", with district and city passed through capitalizeSentences.
	    	if (r.getAddress() != null && !r.getAddress().equals("") && r.getDistrict() != null && !r.getDistrict().equals("") &&
	    			r.getCity() != null && !r.getCity().equals("") && r.getState() != null && !r.getState().equals("")){
	    		endereco_text.setText(r.getAddress() + ", " + StringUtils.capitalizeSentences(r.getDistrict()) + " - " + StringUtils.capitalizeSentences(r.getCity()) + " - " + r.getState());
	    	}
		}
		
		this.btn_status.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View arg0)
            {    
            	// The button only finishes this screen, returning to whichever activity started
            	// it.
            	finish();

            }
        });
		
		status_order.setImageDrawable(getResources().getDrawable(R.drawable.notificacaorestaurante_info_background));
		btn_status.setImageDrawable(getResources().getDrawable(R.drawable.notificacaorestaurante_botao_status));
		
	}
}
