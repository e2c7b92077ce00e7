/*
 * Lets the user type a free-text observation and hands it back to the screen that started this
 * one. The navigation bar's action button reads the text field, puts the text in a result Intent
 * and finishes with RESULT_OK.
 */
package br.com.solvovia.ifood;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import br.com.solvovia.ifood.ui.NavigationBar;

public class ObservationsActivity extends BaseActivity{
	
	private NavigationBar navigationBar;
	private String observation;
	
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.observations);

	    final EditText observacoes_field = (EditText) findViewById(R.id.observacoes_field);
	    observacoes_field.setTextColor(getResources().getColor(R.color.campoNormalCor));
		
		navigationBar = (NavigationBar) findViewById(R.id.header);
		navigationBar.setTitle("Observações");
		navigationBar.getBackButton().setVisibility(View.VISIBLE);
		navigationBar.getActionButton().setVisibility(View.VISIBLE);
		
		navigationBar.getActionButton().setImageDrawable(getResources().getDrawable(R.drawable.navegacao_botao_incluir));
		navigationBar.getActionButton().setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				observation = observacoes_field.getText().toString();
				
				//Returning to the caller activity
				Intent data = new Intent();
				// The caller reads the text from the "obsItem" extra in its onActivityResult. An
				// empty field sends an empty string, not null.
				data.putExtra("obsItem", observation);
				setResult(RESULT_OK, data);
				finish();
				
			}
		});
		
		observacoes_field.setText(observation != null ? observation : "");
		
	}
}
