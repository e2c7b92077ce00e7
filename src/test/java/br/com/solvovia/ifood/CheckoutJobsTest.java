/*
 * Walks through the checkout jobs screen by screen from Main under Robolectric. carrinho searches
 * a CEP, picks a restaurant, adds an item and opens the cart; pagamento confirms the address and
 * waits for the fee amounts. The tests then pay by cash or card and follow the order's status.
 * Main is built once per test, in the first carrinho call, and an account is registered there when
 * an e-mail is given. aberta takes the next started intent once it exists and proxima builds the
 * activity it names, so each step must take the intents in the order the app starts them.
 */
package br.com.solvovia.ifood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;

import br.com.solvovia.ifood.model.Restaurante;
import br.com.solvovia.ifood.ui.TabBar;

import com.google.analytics.tracking.android.Tracker;
import com.google.analytics.tracking.android.Transaction;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Checkout and order status, each job from the app's start against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class CheckoutJobsTest {

	/**
	 * Null until the first carrinho call builds it; later calls in the same test reuse it along
	 * with its login.
	 */
	private Main main;
	/**
	 * The intent Main started after the login, which the status test uses to build the address
	 * list; it stays null when carrinho ran without an e-mail.
	 */
	private Intent lugares;

	@Before
	public void servidor() {
		StandIn.server();
	}

	@Test
	public void goingOnFromTheCartLogsInConfirmsTheAddressAndThenOffersTheSavedPlace() {
		PreviewOrderActivity carrinho = carrinho(null);
		StandIn.action(carrinho);
		// Peeked, not taken, so proxima still gets the login screen; the same intent is later the
		// request that the OK result answers.
		Intent paraLogin = shadowOf(carrinho).peekNextStartedActivity();
		cadastra(proxima(carrinho), "checkout.endereco@exemplo.com.br");
		// With the user logged in, the cart goes on to the address screen.
		shadowOf(carrinho).receiveResult(paraLogin, Activity.RESULT_OK, null);
		PreviewAddressActivity endereco = proxima(carrinho);
		// The address screen is filled in from the searched CEP and number, together with the
		// street.
		assertEquals("01310-200 1500 Avenida Paulista", StandIn.text(endereco, R.id.cep_field) + " "
				+ StandIn.text(endereco, R.id.numero_field) + " " + StandIn.text(endereco, R.id.endereco_field));
		((EditText) endereco.findViewById(R.id.complemento_field)).setText("Apto 12");
		((EditText) endereco.findViewById(R.id.referencia_field)).setText("Portão azul");
		StandIn.action(endereco);
		// Confirming the address opens payment; by the second cart below, this place is on the
		// account's saved list.
		assertEquals(PreviewPaymentActivity.class.getName(), aberta(endereco).getComponent().getClassName());

		// A second cart in the same test: the user is already logged in and has one saved place,
		// so the cart opens the saved list marked passo4 instead of the address screen.
		carrinho = carrinho(null);
		StandIn.action(carrinho);
		AddressListActivity salvos = proxima(carrinho);
		assertTrue(salvos.getIntent().getBooleanExtra("passo4", false));
		ListView lista = (ListView) salvos.findViewById(R.id.address_list);
		// Waits for the one saved place to load before clicking it.
		StandIn.waitFor(() -> lista.getCount() == 1);
		lista.performItemClick(null, 0, 0);
		assertEquals(PreviewPaymentActivity.class.getName(), aberta(salvos).getComponent().getClassName());
	}

	@Test
	public void paymentShowsFeeDiscountCreditAndTotalAndPlacesACashOrder() {
		PreviewOrderActivity carrinho = carrinho("credito@exemplo.com.br");
		carrinho.findViewById(R.id.btn_codpromocional).performClick();
		CouponActivity cupom = proxima(carrinho);
		((EditText) cupom.findViewById(R.id.codpromocional_field)).setText("PROMO10");
		StandIn.action(cupom);
		// The server checks the coupon, and its alert starts with this text when the coupon is
		// valid.
		StandIn.waitFor(() -> StandIn.alertMessage() != null && StandIn.alertMessage().startsWith("Campanha Válida"));
		PreviewPaymentActivity pagamento = pagamento(carrinho);
		List<String> campos = new ArrayList<String>();
		for (int id : new int[] {R.id.estimativa_entrega_field, R.id.total_itens_field, R.id.taxa_entrega_field,
				R.id.desc_cupom_field, R.id.credito_field, R.id.total_pedido_field}) {
			campos.add(StandIn.text(pagamento, id));
		}
		// The total is items plus fee minus coupon and credit: 35,00 + 6,90 - 10,00 - 5,00 =
		// 26,90.
		assertEquals("[60 min, R$ 35,00, R$ 6,90, R$ 10,00, R$ 5,00, R$ 26,90]", campos.toString());
		StandIn.action(pagamento);
		// Sending before any payment is checked only raises a toast.
		assertEquals("Por favor selecione uma forma de pagamento", ShadowToast.getTextOfLatestToast());
		ListView formas = (ListView) pagamento.findViewById(R.id.payment_list);
		EditText troco = (EditText) formas.getChildAt(0).findViewById(R.id.payment_change_field);
		troco.setText(".");
		formas.getChildAt(0).findViewById(R.id.check_payment).performClick();
		troco.setText("20");
		StandIn.action(pagamento);
		// A change of 20 is below the 26,90 total, so the order is not sent.
		assertEquals("O valor do troco deve ser maior que o valor total do pedido.", ShadowToast.getTextOfLatestToast());
		troco.setText("50");
		// the restaurant closed meanwhile: the server's message, time and all, under its title; the
		// failed send leaves the payments of the fee answer (cash, credit) for the next
		StandIn.server().setClosed(105, true);
		// The finally opens the restaurant again even when the wait fails, so later steps and
		// tests find it open.
		try {
			StandIn.action(pagamento);
			StandIn.waitFor(() -> StandIn.alertMessage() != null && StandIn.alertMessage().contains("fechado"));
		} finally {
			StandIn.server().setClosed(105, false);
		}
		// The alert's title and the server's message are read together.
		assertEquals("Pedido: O restaurante Cantina da Nonna está fechado; abre às 11:30.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle() + ": " + StandIn.alertMessage());
		assertEquals(2, pagamento.getAplicacao().getPedido().getPayments().size());
		// The second send succeeds and opens the status screen.
		StandIn.action(pagamento);
		assertEquals(StatusOrderActivity.class.getName(), aberta(pagamento).getComponent().getClassName());
		long numero = pagamento.getAplicacao().getPedido().getPedidoEnviado().getNumber();
		// The server keeps a new order as AGUARDANDO.
		assertEquals("AGUARDANDO", StandIn.server().getOrderStatus(numero));
		// the credit the fee answered goes with the order, besides the cash payment of the rest
		List<String> pagos = StandIn.server().getOrderPayments(numero);
		// Each payment reads as a type code and an amount; the cash payment comes last and pays
		// the 26.90 left after the credit.
		assertTrue(pagos.toString(), pagos.contains("CRE 5.00") && pagos.get(pagos.size() - 1).equals("DIN 26.90"));
		// A successful send empties the cart.
		assertTrue(pagamento.getAplicacao().getPedido().vazio());
		int relatados = 0;
		// Works on a copy of the tracker's static list, checks only the transactions with this
		// order's number, and expects two of them.
		for (Transaction t : new ArrayList<Transaction>(Tracker.SENT_TRANSACTIONS)) {
			if (t.getOrderId().equals(String.valueOf(numero))) {
				// Amounts are in micros: 26,90 is 26 900 000 and the 6,90 fee is 6 900 000.
				assertEquals(26900000L, t.getTotalCostInMicros());
				assertEquals(6900000L, t.getShippingCostInMicros());
				relatados++;
			}
		}
		assertEquals(2, relatados);
	}

	@Test
	public void cardOffersTheRestaurantsBrandsChecksEachLengthAndSendsTheOrder() {
		PreviewPaymentActivity pagamento = pagamento(carrinho("checkout.cartao@exemplo.com.br"));
		ListView formas = (ListView) pagamento.findViewById(R.id.payment_list);
		// Row 1 of the payment list is the card, so sending opens the card screen rather than
		// placing the order.
		formas.getChildAt(1).findViewById(R.id.check_payment).performClick();
		StandIn.action(pagamento);
		CreditCardActivity cartao = proxima(pagamento);
		// the account's R$ 3,30 of credit comes off the R$ 41,90 once, though the card's fee answer is the second
		assertEquals("R$ 38,60", StandIn.text(cartao, R.id.preco));
		// ELO, VIS and MC: ELO has no button, and the first button (VIS) is chosen until another is tapped
		assertEquals(2, ((RadioGroup) cartao.findViewById(R.id.bandeiraGroup)).getChildCount());
		// The field order matches the first four columns of each case: number, month, year, code;
		// column 4 is the expected toast.
		int[] campos = {R.id.numero_field, R.id.validade_mes, R.id.validade_ano, R.id.cod_seg_field};
		String[][] casos = {
				{"411111111111111", "07", "29", "123", "Campo Número deve conter exatamente 16 digitos."},
				{"4111111111111111", "7", "29", "123", "Campo Mês da Validade deve conter exatamente 2 digitos."},
				{"4111111111111111", "07", "9", "123", "Campo Ano da Validade deve conter exatamente 2 digitos."},
				{"4111111111111111", "07", "29", "1", "Campo Codigo de Segurança invalido."},
				{"4111111111111111", "07", "29", "123", null}};
		for (String[] caso : casos) {
			for (int i = 0; i < campos.length; i++) {
				((EditText) cartao.findViewById(campos[i])).setText(caso[i]);
			}
			// Reset first, so that a case raising no toast reads null, as the last, valid case
			// expects.
			ShadowToast.reset();
			StandIn.action(cartao);
			// Each failing case breaks one field: 15 digits, a one-digit month, a one-digit year,
			// a one-digit code.
			assertEquals(caso[4], ShadowToast.getTextOfLatestToast());
		}
		// The valid last case sent the order.
		assertEquals(StatusOrderActivity.class.getName(), aberta(cartao).getComponent().getClassName());
		long numero = cartao.getAplicacao().getPedido().getPedidoEnviado().getNumber();
		// The order carries VIS, the first brand button, because no other button was tapped.
		assertEquals("AGUARDANDO VIS", StandIn.server().getOrderStatus(numero) + " " + StandIn.server().getOrderCard(numero));
		// a restaurant whose only card is ELO: no button, and the card asks for one
		pagamento = pagamento(carrinho(null, "22021001", 201));
		((ListView) pagamento.findViewById(R.id.payment_list)).getChildAt(1).findViewById(R.id.check_payment).performClick();
		StandIn.action(pagamento);
		cartao = proxima(pagamento);
		assertEquals(0, ((RadioGroup) cartao.findViewById(R.id.bandeiraGroup)).getChildCount());
		// Valid data from the last case, so only the missing brand can stop the send.
		for (int i = 0; i < campos.length; i++) {
			((EditText) cartao.findViewById(campos[i])).setText(casos[4][i]);
		}
		StandIn.action(cartao);
		assertEquals("Selecione a bandeira do cartão de crédito.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void statusFollowsTheOrderAsksForARatingOnceAndShowsTheRestaurantOnProblems() {
		PreviewOrderActivity carrinho = carrinho("checkout.status@exemplo.com.br");
		// The address list is built from the intent Main started after the login.
		AddressListActivity salvos = Robolectric.buildActivity(AddressListActivity.class, lugares).setup().get();
		salvos.findViewById(R.id.btn_meupedido).performClick();
		StatusOrderActivity semPedido = proxima(salvos);
		// No order has been sent yet, so the status screen's alert says none was found.
		StandIn.waitFor(() -> "Nenhum pedido foi encontrado!".equals(StandIn.alertMessage()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		// The button's click finishes the screen through the main looper, which idle runs.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(semPedido.isFinishing());

		PreviewPaymentActivity pagamento = pagamento(carrinho);
		((ListView) pagamento.findViewById(R.id.payment_list)).getChildAt(0).findViewById(R.id.check_payment).performClick();
		StandIn.action(pagamento);
		// This same intent opens each status screen below.
		Intent paraStatus = aberta(pagamento);
		long numero = pagamento.getAplicacao().getPedido().getPedidoEnviado().getNumber();
		// Drawable ids that are compared with each screen's sent and confirmed icons.
		int amarelo = R.drawable.statuspedido_pedido_amarelo, verde = R.drawable.statuspedido_pedido_verde, vermelho = R.drawable.statuspedido_pedido_vermelho;
		// received, and the screen closed within the five seconds: no rating over the closed screen
		StandIn.server().setOrderStatus(numero, "RECEBIDO");
		ActivityController<StatusOrderActivity> fechada = Robolectric.buildActivity(StatusOrderActivity.class, paraStatus).setup();
		// RECEBIDO shows both icons green.
		StandIn.waitFor(() -> estado(fechada.get(), R.string.pedido_aguarde5, verde, verde));
		fechada.pause().stop().destroy();
		// Five seconds of main-looper time pass with the screen destroyed; after that no dialog
		// may be showing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		StandIn.server().setOrderStatus(numero, "AGUARDANDO");
		ActivityController<StatusOrderActivity> controle = Robolectric.buildActivity(StatusOrderActivity.class, paraStatus).setup();
		StatusOrderActivity status = controle.get();
		// AGUARDANDO shows both icons yellow.
		StandIn.waitFor(() -> estado(status, R.string.pedido_aguarde1, amarelo, amarelo));
		StandIn.server().setOrderStatus(numero, "ENVIADO");
		// ENVIADO turns the sent icon green and leaves the confirmed icon yellow; waitFor polls
		// until the screen has refreshed.
		StandIn.waitFor(() -> estado(status, R.string.pedido_aguarde2, verde, amarelo));
		// each later state is shown when the screen comes back from "problemas"; only the first RECEBIDO asks for a rating
		Object[][] estados = {{"SEM CONFIRMAÇÃO", R.string.pedido_aguarde3, verde, vermelho},
				{"CANCELADO", R.string.pedido_aguarde4, vermelho, vermelho},
				{"RECEBIDO", R.string.pedido_aguarde5, verde, verde}, {"RECEBIDO", R.string.pedido_aguarde5, verde, verde}};
		// Counts rating prompts over the four states; the earlier RECEBIDO on the destroyed screen
		// did not ask, so the first RECEBIDO here is the one that asks.
		int avaliacoes = 0;
		for (Object[] e : estados) {
			status.findViewById(R.id.btn_problemas).performClick();
			// Status is paused and stopped, as it would be while the problem screen covers it.
			controle.pause().stop();
			ProblemOrderActivity problema = proxima(status);
			// The problem screen shows the restaurant's name, phone and address.
			assertEquals("Cantina da Nonna | (11) 3813-2945 | Rua Oscar Freire, Jardim Paulista - São Paulo - SP",
					StandIn.text(problema, R.id.estabelecimento_text) + " | " + StandIn.text(problema, R.id.telefone_text) + " | " + StandIn.text(problema, R.id.endereco_text));
			// The state changes while status is stopped, so the screen has to read it again when
			// it comes back.
			StandIn.server().setOrderStatus(numero, (String) e[0]);
			problema.findViewById(R.id.btn_status).performClick();
			assertTrue(problema.isFinishing());
			// Brings status back, as when the problem screen closes.
			controle.restart().start().resume();
			StandIn.waitFor(() -> estado(status, (Integer) e[1], (Integer) e[2], (Integer) e[3]));
			// Lets the five seconds before the rating prompt pass.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
			Dialog avaliacao = ShadowDialog.getLatestDialog();
			// Only a showing dialog that has the rate-now button counts as the rating prompt; any
			// other dialog is skipped.
			if (avaliacao.isShowing() && avaliacao.findViewById(R.id.popin_botao_avaliaragora) != null) {
				avaliacao.findViewById(R.id.popin_botao_avaliaragora).performClick();
				// Rate now opens the app's store page.
				assertEquals("market://details?id=br.com.solvovia.ifood.braz", aberta(status).getDataString());
				avaliacoes++;
			}
		}
		assertEquals(1, avaliacoes);
		controle.pause().stop();
	}

	private boolean estado(StatusOrderActivity s, int texto, int enviado, int confirmado) {
		// True only when the waiting text and both icons match; the icons are compared by the
		// drawable resource they were made from.
		return StandIn.text(s, R.id.pedido_aguarde).equals(s.getString(texto))
				&& shadowOf(((ImageView) s.findViewById(R.id.ic_enviado)).getDrawable()).getCreatedFromResId() == enviado
				&& shadowOf(((ImageView) s.findViewById(R.id.ic_confirmado)).getDrawable()).getCreatedFromResId() == confirmado;
	}

	private PreviewOrderActivity carrinho(String email) {
		// Defaults to the CEP and restaurant that the other tests use.
		return carrinho(email, "01310200", 105);
	}

	/**
	 * Walks the app's screens to a cart with a "Feijoada completa" of the restaurant (105, Cantina
	 * da Nonna, unless told), found by the CEP (01310-200 unless told), number 1500; on the first
	 * call starts the app and, when email is given, registers that account through the login screen.
	 */
	private PreviewOrderActivity carrinho(String email, String cepBusca, int restaurante) {
		// Main is started and the login made only once per test; main stays set after that.
		if (main == null) {
			main = StandIn.startMain().get();
			if (email != null) {
				StandIn.action(main);
				// Peeked so that the login screen is still the next one for proxima; this intent
				// is the request that the OK result answers.
				Intent paraLogin = shadowOf(main).peekNextStartedActivity();
				cadastra(proxima(main), email);
				shadowOf(main).receiveResult(paraLogin, Activity.RESULT_OK, null);
				// After the login, Main opens the address list; its intent is kept for the status
				// test.
				lugares = aberta(main);
			}
		}
		main.findViewById(R.id.btn_buscar_cep).performClick();
		Dialog cep = ShadowDialog.getLatestDialog();
		((EditText) cep.findViewById(R.id.address_cep)).setText(cepBusca);
		cep.findViewById(R.id.button_ok).performClick();
		// The number dialog appears only after the server has answered the CEP.
		StandIn.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.address_numero) != null);
		Dialog numero = ShadowDialog.getLatestDialog();
		((EditText) numero.findViewById(R.id.address_numero)).setText("1500");
		numero.findViewById(R.id.button_ok).performClick();
		RestaurantListActivity restaurantes = proxima(main);
		ListView lista = (ListView) restaurantes.findViewById(R.id.restaurant_list);
		StandIn.waitFor(() -> lista.getCount() > 0);
		int i = 0;
		// Scans the loaded rows for the restaurant id, which must be among them.
		while (((Restaurante) lista.getItemAtPosition(i)).getRestaurantId() != restaurante) {
			i++;
		}
		lista.performItemClick(null, i, 0);
		CategoryListActivity categorias = proxima(restaurantes);
		ListView lc = (ListView) categorias.findViewById(R.id.categorylist);
		StandIn.waitFor(() -> lc.getCount() > 0);
		// First category, then item row 1, whose add screen's action puts the item in the cart.
		lc.performItemClick(null, 0, 0);
		ItemListActivity itens = proxima(categorias);
		((ListView) itens.findViewById(R.id.itemlist)).performItemClick(null, 1, 0);
		StandIn.action(proxima(itens));
		((TabBar) categorias.findViewById(R.id.tabs)).getCarrinhoTab().performClick();
		return proxima(categorias);
	}

	/** From a logged user's cart with a new delivery place: confirms the address and waits for the amounts. */
	private PreviewPaymentActivity pagamento(PreviewOrderActivity carrinho) {
		StandIn.action(carrinho);
		PreviewAddressActivity endereco = proxima(carrinho);
		StandIn.action(endereco);
		PreviewPaymentActivity pagamento = proxima(endereco);
		// The total stays empty until the fee answer arrives.
		StandIn.waitFor(() -> StandIn.text(pagamento, R.id.total_pedido_field).length() > 0);
		return pagamento;
	}

	/** Registers the account through the login screen's "cadastre-se", which logs in and closes it. */
	private void cadastra(LoginActivity login, String email) {
		login.findViewById(R.id.btn_cadastrese).performClick();
		// Peeked so that proxima still builds the register screen.
		Intent paraCadastro = shadowOf(login).peekNextStartedActivity();
		RegisterActivity cadastro = proxima(login);
		StandIn.fillRegister(cadastro, "Maria Silva", email, "11", "30001000", "segredo", "segredo");
		StandIn.action(cadastro);
		StandIn.waitFor(() -> cadastro.isFinishing());
		// The OK result makes the login screen finish itself.
		shadowOf(login).receiveResult(paraCadastro, Activity.RESULT_OK, null);
		assertTrue(login.isFinishing());
	}

	/** The next screen the activity starts, once it has (after a server answer, if any). */
	private static Intent aberta(Activity de) {
		// Waits until a screen was started, then takes it, so the next call sees the one after it.
		StandIn.waitFor(() -> shadowOf(de).peekNextStartedActivity() != null);
		return shadowOf(de).getNextStartedActivity();
	}

	@SuppressWarnings("unchecked")
	private static <T extends Activity> T proxima(Activity de) {
		Intent i = aberta(de);
		try {
			// setup runs create, start and resume; the cast to T is erased, so a wrong class fails
			// only where the caller uses the result.
			return (T) Robolectric.buildActivity((Class<T>) Class.forName(i.getComponent().getClassName()), i).setup().get();
		} catch (ClassNotFoundException e) {
			// The class the intent names could not be loaded.
			throw new RuntimeException(e);
		}
	}

}
