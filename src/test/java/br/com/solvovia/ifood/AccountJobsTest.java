package br.com.solvovia.ifood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;


import com.miretec.webservice.server.GetPlace;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Log in, register, Facebook, log out and saved addresses, each from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/**
	 * Controller for Main, built again before every test; restart().resume() brings Main back
	 * after a child screen has closed.
	 */
	private ActivityController<Main> main;

	@Before
	public void inicia() {
		// The server is started before Main, so Main's first calls get answers.
		StandIn.server();
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("aparelho@gmail.com", "com.google"));
		main = StandIn.startMain();
	}

	@After
	public void limpa() {
		// System properties are shared by the whole JVM, so the values the social-login test sets
		// are cleared here and can't reach later tests.
		System.clearProperty("facebook.email");
		System.clearProperty("facebook.id");
	}

	@Test
	public void registerChecksEachFieldThenLogsIn() {
		// A new e-mail on every run, because the server turns down a second account with the same
		// e-mail, as the log-out test shows.
		String email = "cadastro" + System.nanoTime() + "@example.com";
		LoginActivity login = abreLogin();
		RegisterActivity r = abreCadastro(login);
		// Each row blanks or breaks one field, in the order name, e-mail, DDD, phone, password,
		// repeated password; column 6 is the toast that this field must raise.
		String[][] casos = {
			{"", email, "11", "1", "s", "s", "Campo 'Nome' deve ser preenchido."},
			{"Ana", "", "11", "1", "s", "s", "Campo 'Email' deve ser preenchido."},
			{"Ana", email, "", "1", "s", "s", "Campo 'DDD' do Telefone deve ser preenchido."},
			{"Ana", email, "11", "", "s", "s", "Campo 'Telefone' deve ser preenchido."},
			{"Ana", email, "11", "1", "", "", "Campo 'Senha' deve ser preenchido."},
			{"Ana", email, "11", "1", "s", "t", "Campo 'Senha' deve ser igual ao 'Repetir Senha'"}};
		// The latest dialog before any row is sent; assertSame then proves no row got past
		// validation to a step that opens a new dialog.
		Dialog antes = ShadowDialog.getLatestDialog();
		for (String[] c : casos) {
			StandIn.fillRegister(r, c);
			StandIn.action(r);
			assertEquals(c[6], ShadowToast.getTextOfLatestToast());
			assertSame(antes, ShadowDialog.getLatestDialog());
		}
		StandIn.fillRegister(r, new String[] {"Maria", email, "11", "999998888", "segredo", "segredo"});
		StandIn.action(r);
		// The screen closes only after the server has accepted the registration, so the test waits
		// for it.
		StandIn.waitFor(r::isFinishing);
		// Results go back one level at a time: from register to login, then from login to Main,
		// which then opens the address list.
		devolve(login, r);
		devolve(main.get(), login);
		StandIn.next(main.get(), AddressListActivity.class);
		// The app keeps the login in its preferences: e-mail, password and user name.
		assertEquals(email, prefs().getString("LoggedUserEmail", null));
		assertEquals("segredo", prefs().getString("LoggedUserPassword", null));
		assertEquals("Maria", prefs().getString("LoggedUser", null));
		// One push subscription for this e-mail, made by the login that follows registration; it
		// arrives later, so waitFor polls for it.
		StandIn.waitFor(() -> inscricoes(email) == 1);
	}

	@Test
	public void logOutThenLogInWithEmailAndPassword() {
		String email = "login" + System.nanoTime() + "@example.com";
		AddressListActivity lista = cadastra(email);
		// Logging out closes the list and clears the stored e-mail at once.
		lista.findViewById(R.id.btn_sair_logout).performClick();
		assertTrue(lista.isFinishing());
		assertNull(prefs().getString("LoggedUserEmail", null));
		main.restart().resume();
		LoginActivity login = abreLogin();
		RegisterActivity r = abreCadastro(login);
		StandIn.fillRegister(r, new String[] {"Outra", email, "11", "999997777", "outra", "outra"});
		StandIn.action(r);
		// A second registration with the same e-mail fails, with both a toast and the server's
		// alert text.
		StandIn.waitFor(() -> "Ocorreu um erro no cadastro, por favor tente novamente!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Já existe uma conta com este e-mail.", StandIn.alertMessage());
		r.finish();
		// A wrong password leaves the user logged out.
		entra(login, email, "errada");
		StandIn.waitFor(() -> "E-mail ou senha inválidos.".equals(StandIn.alertMessage()));
		assertNull(prefs().getString("LoggedUserEmail", null));
		entra(login, email, "segredo");
		StandIn.waitFor(login::isFinishing);
		assertEquals(email, prefs().getString("LoggedUserEmail", null));
		assertEquals("segredo", prefs().getString("LoggedUserPassword", null));
		assertEquals("Maria", prefs().getString("LoggedUser", null));
		devolve(main.get(), login);
		StandIn.next(main.get(), AddressListActivity.class);
		// Two subscriptions now: one from the registration and one from this login.
		StandIn.waitFor(() -> inscricoes(email) == 2);
	}

	@Test
	public void logInWithFacebookThenLogOut() {
		String email = "face" + System.nanoTime() + "@example.com";
		// The social login takes these values; its id then ends up stored as the password, as
		// asserted below.
		System.setProperty("facebook.email", email);
		System.setProperty("facebook.id", "100000000000077");
		LoginActivity login = abreLogin();
		login.findViewById(R.id.login_facebook).performClick();
		StandIn.waitFor(login::isFinishing);
		assertEquals(email, prefs().getString("LoggedUserEmail", null));
		assertEquals("100000000000077", prefs().getString("LoggedUserPassword", null));
		assertTrue(prefs().getString("access_token", null) != null);
		devolve(main.get(), login);
		main.pause().stop();
		AddressListActivity lista = StandIn.next(main.get(), AddressListActivity.class);
		// A non-null adapter means the saved addresses have loaded.
		StandIn.waitFor(() -> ((ListView) lista.findViewById(R.id.address_list)).getAdapter() != null);
		lista.findViewById(R.id.btn_sair_logout).performClick();
		assertNull(prefs().getString("LoggedUserEmail", null));
		// The e-mail is cleared at once on log-out, but the token only later, hence waitFor.
		StandIn.waitFor(() -> prefs().getString("access_token", null) == null);
		main.restart().resume();
		// Once logged out, Main's action leads to the login screen again.
		abreLogin();
	}

	@Test
	public void savedAddressesAddAndPick() {
		AddressListActivity lista = cadastra("enderecos" + System.nanoTime() + "@example.com");
		ListView linhas = (ListView) lista.findViewById(R.id.address_list);
		StandIn.waitFor(() -> linhas.getAdapter() != null);
		// A new account starts with no saved addresses.
		assertEquals(0, linhas.getAdapter().getCount());
		StandIn.action(lista);
		DeliveryPlaceActivity novo = StandIn.next(lista, DeliveryPlaceActivity.class);
		novo.findViewById(R.id.btn_procurar).performClick();
		// The CEP is checked before the number, and each has its own toast.
		assertEquals("O preenchimento do CEP \u00e9 obrigat\u00f3rio.", ShadowToast.getTextOfLatestToast());
		((EditText) novo.findViewById(R.id.cep_field)).setText("01311000");
		novo.findViewById(R.id.btn_procurar).performClick();
		assertEquals("O preenchimento do N\u00famero \u00e9 obrigat\u00f3rio.", ShadowToast.getTextOfLatestToast());
		((EditText) novo.findViewById(R.id.numero_field)).setText("42");
		novo.findViewById(R.id.btn_procurar).performClick();
		StandIn.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.address_list) != null);
		ListView escolha = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.address_list);
		// This CEP has three streets; row 1 is the one whose line and CEP are checked below.
		assertEquals(3, escolha.getAdapter().getCount());
		shadowOf(escolha).performItemClick(1);
		// The chosen street is joined to the typed number, and the CEP gets its hyphen: 01311000
		// becomes 01311-000.
		assertEquals("Alameda Santos, 42", ((TextView) novo.findViewById(R.id.endereco2_field)).getText().toString());
		assertEquals("01311-000", ((TextView) novo.findViewById(R.id.cep2_field)).getText().toString());
		novo.findViewById(R.id.btn_salvarefazer).performClick();
		StandIn.waitFor(novo::isFinishing);
		StandIn.next(novo, RestaurantListActivity.class);
		// Saving sets the order's delivery place before the restaurant list opens.
		GetPlace salvo = main.get().getAplicacao().getPedido().getEnderecoEntrega();
		assertEquals("Alameda Santos", salvo.getAddress());

		lista.finish();
		// Second half: with one saved place, Main's action goes straight to the address list.
		main.restart().resume();
		StandIn.action(main.get());
		AddressListActivity outra = StandIn.next(main.get(), AddressListActivity.class);
		ListView salvos = (ListView) outra.findViewById(R.id.address_list);
		StandIn.waitFor(() -> salvos.getAdapter() != null);
		assertEquals(1, salvos.getAdapter().getCount());
		shadowOf(salvos).performItemClick(0);
		StandIn.next(outra, RestaurantListActivity.class);
		GetPlace escolhido = main.get().getAplicacao().getPedido().getEnderecoEntrega();
		// Picking the saved place gives a different object that still has the saved place id and
		// number 42.
		assertNotSame(salvo, escolhido);
		assertEquals(salvo.getPlaceId(), escolhido.getPlaceId());
		assertEquals(Integer.valueOf(42), escolhido.getNumber());
	}

	// ---- apoio

	private void entra(LoginActivity login, String email, String senha) {
		((EditText) login.findViewById(R.id.email_field)).setText(email);
		((EditText) login.findViewById(R.id.senha_field)).setText(senha);
		StandIn.action(login);
	}

	/** Registers through Main, LoginActivity and RegisterActivity; Main then opens the address list. */
	private AddressListActivity cadastra(String email) {
		LoginActivity login = abreLogin();
		RegisterActivity r = abreCadastro(login);
		StandIn.fillRegister(r, new String[] {"Maria", email, "11", "999998888", "segredo", "segredo"});
		StandIn.action(r);
		StandIn.waitFor(r::isFinishing);
		devolve(login, r);
		devolve(main.get(), login);
		main.pause().stop();
		return StandIn.next(main.get(), AddressListActivity.class);
	}

	private LoginActivity abreLogin() {
		StandIn.action(main.get());
		return StandIn.next(main.get(), LoginActivity.class);
	}

	private RegisterActivity abreCadastro(LoginActivity login) {
		login.findViewById(R.id.btn_cadastrese).performClick();
		return StandIn.next(login, RegisterActivity.class);
	}

	/** Hands the finished activity's result back to the one that started it. */
	private static void devolve(Activity quem, Activity filha) {
		// The child must have called finish, or there is no result to hand back.
		assertTrue(filha.isFinishing());
		// The child's launching intent is passed as the request, and the shadow matches it against
		// what the parent started to find the request code.
		shadowOf(quem).receiveResult(filha.getIntent(), shadowOf(filha).getResultCode(), shadowOf(filha).getResultIntent());
	}

	private SharedPreferences prefs() {
		Aplicacao app = main.get().getAplicacao();
		// The same preferences file the app writes the login to, named by the company group.
		return app.getSharedPreferences(app.getCompanyGroup(), Context.MODE_PRIVATE);
	}

	/** Push subscriptions the server received for this user. */
	private static int inscricoes(String email) {
		// Only entries whose login is this e-mail are counted, so subscriptions of other accounts
		// are left out.
		int n = 0;
		for (Map<String, String> s : StandIn.server().getSubscriptions()) {
			if (email.equals(s.get("login"))) {
				n++;
			}
		}
		return n;
	}
}
