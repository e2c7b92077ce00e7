/*
 * Account sign-up screen. The action button runs validaCampos and, if all checks pass, sends name,
 * email, password, area code and phone to signUpWithName. On a success status receiveResponse
 * stores the credentials in aplicacao and in private preferences named after the company group,
 * subscribes the email through Puxxa and finishes with RESULT_OK. On failure it shows a toast and
 * keeps the fields so the user can retry.
 */
package br.com.solvovia.ifood;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.solvovia.ifood.ui.NavigationBar;
import br.com.solvovia.puxxa.Puxxa;

import com.miretec.webservice.server.AccountCreationResp;

public class RegisterActivity extends BaseActivity {

	private ImageView bkg_cadastro;
	private NavigationBar navigationBar;
	private EditText nome_field, email_field, telefone_field, senha_field, repetir_senha_field, ddd_field;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Layout
		setContentView(R.layout.register);

		Typeface fontMd = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeueLTCom-Md.ttf");
		Typeface fontBd = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeueLTCom-Bd.ttf");
		TextView header_title = (TextView) findViewById(R.id.header_title);
		header_title.setTypeface(fontBd);
		bkg_cadastro = (ImageView) findViewById(R.id.bkg_cadastro);

		navigationBar = (NavigationBar) findViewById(R.id.header);
		navigationBar.setTitle("Cadastro");
		navigationBar.getBackButton().setVisibility(View.VISIBLE);

		navigationBar.getActionButton().setVisibility(View.VISIBLE);
		navigationBar.getActionButton().setImageDrawable(getResources().getDrawable(R.drawable.navegacao_botao_cadastrar));

		TextView nome = (TextView) findViewById(R.id.nome);
		TextView email = (TextView) findViewById(R.id.email);
		TextView telefone = (TextView) findViewById(R.id.telefone);
		TextView senha = (TextView) findViewById(R.id.senha);
		TextView repetir_senha = (TextView) findViewById(R.id.repetir_senha);

		nome_field = (EditText) findViewById(R.id.nome_field);
		email_field = (EditText) findViewById(R.id.email_field);
		telefone_field = (EditText) findViewById(R.id.telefone_field);
		ddd_field = (EditText) findViewById(R.id.ddd_field);
		senha_field = (EditText) findViewById(R.id.senha_field);
		repetir_senha_field = (EditText) findViewById(R.id.repetir_senha_field);

		nome.setTypeface(fontMd);
		email.setTypeface(fontMd);
		telefone.setTypeface(fontMd);
		senha.setTypeface(fontMd);
		repetir_senha.setTypeface(fontMd);


        navigationBar.getActionButton().setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Validando Campos
                if(validaCampos()){
                    // Argument order is name, email, password, area code, phone; only the fields
                    // checked by validaCampos are sent.
                    getAgent(RegisterActivity.this).signUpWithName(nome_field.getText().toString(), email_field.getText().toString(), senha_field.getText().toString(), ddd_field.getText().toString(), telefone_field.getText().toString());
                }
            }
        });

		bkg_cadastro.setImageDrawable(getResources().getDrawable(R.drawable.cadastro_dados_background));

	}

	/**
	 * Checks run in a fixed order and stop at the first failure with one toast. Whitespace counts
	 * as filled. The repeated password has no separate empty check; it must only equal the
	 * password exactly.
	 */
	private boolean validaCampos() {

		boolean valid = false;
		if (nome_field.getText().toString().equals("")) {
			Toast.makeText(this, "Campo 'Nome' deve ser preenchido.", Toast.LENGTH_SHORT).show();
		} else if (email_field.getText().toString().equals("")) {
			Toast.makeText(this, "Campo 'Email' deve ser preenchido.", Toast.LENGTH_SHORT).show();
		} else if (ddd_field.getText().toString().equals("")) {
			Toast.makeText(this, "Campo 'DDD' do Telefone deve ser preenchido.", Toast.LENGTH_SHORT).show();
		} else if (telefone_field.getText().toString().equals("")) {
			Toast.makeText(this, "Campo 'Telefone' deve ser preenchido.", Toast.LENGTH_SHORT).show();
		} else if (senha_field.getText().toString().equals("")) {
			Toast.makeText(this, "Campo 'Senha' deve ser preenchido.", Toast.LENGTH_SHORT).show();
		} else if (!senha_field.getText().toString().equals(repetir_senha_field.getText().toString())) {
			Toast.makeText(this, "Campo 'Senha' deve ser igual ao 'Repetir Senha'", Toast.LENGTH_SHORT).show();
		} else {
			valid = true;
		}

		return valid;
	}

	@Override
	public void receiveResponse(Object response) {
		super.receiveResponse(response);
    	// Every response is cast to AccountCreationResp, so this screen expects only sign-up
    	// responses.
    	AccountCreationResp resp = (AccountCreationResp) response;
    	
		if(resp.getStatus() == 0){
			
			// The preferences file name is the company group in private mode, so each group keeps
			// its own saved login.
			SharedPreferences settings = getSharedPreferences(aplicacao.getCompanyGroup(), MODE_PRIVATE);

			aplicacao.setEmail(email_field.getText().toString());
			aplicacao.setPassword(senha_field.getText().toString());

			SharedPreferences.Editor e = settings.edit();

			e.putString("LoggedUserEmail", email_field.getText().toString());
			e.putString("LoggedUserPassword", senha_field.getText().toString());
			e.putString("LoggedUser", nome_field.getText().toString());

			// commit writes synchronously, so the saved login is on disk before the screen
			// finishes.
			e.commit();

			// Subscribes with the email just stored in aplicacao above, so the two set calls must
			// come first.
			Puxxa.subscribe(this, aplicacao.getEmail());
			
	        setResult(RESULT_OK);
	        finish();
		
		} else
			Toast.makeText(this, "Ocorreu um erro no cadastro, por favor tente novamente!", Toast.LENGTH_SHORT).show();
		
	}
}
