package br.com.solvovia.ifood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import br.com.solvovia.ifood.ui.NavigationBar;
import br.com.solvovia.ifood.ui.PagedScrollView;
import br.com.solvovia.ifood.ui.RestaurantDetails;

/** Finding food from the app's start: address search, restaurants, phone orders and the menu. */
@RunWith(RobolectricTestRunner.class)
public class FindFoodJobsTest {

	@Before
	public void servidor() {
		StandIn.server();
	}

	@Test
	public void cepAsksNumberThenListsRestaurants() {
		Main main = inicia();
		main.findViewById(R.id.btn_buscar_cep).performClick();
		// Sending an empty CEP stops at a toast.
		ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
		assertEquals("O campo 'CEP' está vazio.", ShadowToast.getTextOfLatestToast());
		buscaCep(main, "99999999");
		// An unknown CEP is answered with an alert.
		assertEquals("CEP Não encontrado", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		buscaCep(main, "01310100");
		// This CEP with number 5000 is answered with the same alert, and no street is checked.
		digitaNumero(null, "5000");
		assertEquals("CEP Não encontrado", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		buscaCep(main, "01311000");
		ListView ruas = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.address_list);
		// A CEP with several streets lists them first; row 1 leads to the number dialog for
		// Alameda Santos.
		assertEquals(3, ruas.getAdapter().getCount());
		shadowOf(ruas).performItemClick(1);
		RestaurantListActivity lista = informaNumero(main, "Alameda Santos", "10");
		assertEquals("CEP 01311-000", StandIn.text(lista, R.id.searched_cep));
		// A second search from Main shows the new CEP with its hyphen.
		assertEquals("CEP 01310-100", StandIn.text(restaurantesDoCep(main, "01310100", "100"), R.id.searched_cep));
	}

	@Test
	public void currentLocationFindsAddress() {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// GPS is on but has no fix yet, so the location button starts disabled.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Main main = inicia();
		View botao = main.findViewById(R.id.btn_localatual);
		assertFalse(botao.isEnabled());
		// A fix, delivered through the main looper, enables the button.
		shadowOf(lm).simulateLocation(fix(-10, -40));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(botao.isEnabled());
		botao.performClick();
		responde();
		// A fix the server can't place ends in an alert about the current location.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("localização atual"));
		// A fix the server places on Avenida Paulista leads to that street's number dialog.
		shadowOf(lm).simulateLocation(fix(-23.5631, -46.6544));
		shadowOf(Looper.getMainLooper()).idle();
		botao.performClick();
		responde();
		assertEquals("CEP 01310-100", StandIn.text(informaNumero(main, "Avenida Paulista", "100"), R.id.searched_cep));
	}

	@Test
	public void streetSearchFillsCitiesAndListsRestaurants() {
		Main main = inicia();
		main.findViewById(R.id.btn_buscar_rua).performClick();
		AddressActivity a = StandIn.next(main, AddressActivity.class);
		View buscar = ((NavigationBar) a.findViewById(R.id.header)).getActionButton();
		buscar.performClick();
		// Searching with empty fields only raises a toast.
		assertEquals("Preencha os campos antes de realizar a busca.", ShadowToast.getTextOfLatestToast());
		((Spinner) a.findViewById(R.id.spinner_estado)).setSelection(25);
		shadowOf(Looper.getMainLooper()).idle();
		responde();
		Spinner cidade = (Spinner) a.findViewById(R.id.spinner_cidade);
		// Campinas comes first in that state's list; city 2 is then picked.
		assertEquals("Campinas", cidade.getItemAtPosition(0));
		cidade.setSelection(2);
		((EditText) a.findViewById(R.id.endereco_field)).setText("Inexistente");
		((EditText) a.findViewById(R.id.numero_field)).setText("10");
		buscar.performClick();
		responde();
		// An unknown street is answered with an alert.
		assertEquals("Endereço não encontrado!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		((EditText) a.findViewById(R.id.endereco_field)).setText("Rua");
		buscar.performClick();
		responde();
		ListView ruas = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.address_list);
		// A partial street name lists five matches, and row 2 opens the restaurant list.
		assertEquals(5, ruas.getAdapter().getCount());
		shadowOf(ruas).performItemClick(2);
		RestaurantListActivity lista = StandIn.next(a, RestaurantListActivity.class);
		responde();
		assertEquals("CEP 01414-001", StandIn.text(lista, R.id.searched_cep));
	}

	@Test
	public void restaurantListPagesAndReloadsInPhoneMode() {
		RestaurantListActivity lista = restaurantesDoCep(inicia(), "01310100", "100");
		ListView linhas = (ListView) lista.findViewById(R.id.restaurant_list);
		// There are 33 results in all, but the first page holds 30 rows.
		assertEquals("33", StandIn.text(lista, R.id.results_no));
		assertEquals(30, linhas.getAdapter().getCount());
		// Builds row 0 directly to read its fields; the distance's decimal comma becomes a dot, so
		// the locale doesn't change the string.
		View linha = linhas.getAdapter().getView(0, null, linhas);
		assertEquals("Cantina da Nonna|Italiana|60 min.|$$$|75 %|Aberto|0.2 Km",
				StandIn.text(linha, R.id.restaurant_title) + "|" + StandIn.text(linha, R.id.restaurant_category) + "|"
				+ StandIn.text(linha, R.id.restaurant_wait) + "|" + StandIn.text(linha, R.id.restaurant_cost) + "|"
				+ StandIn.text(linha, R.id.restaurant_evaluation) + "|" + StandIn.text(linha, R.id.ic_restaurant_status_field) + "|"
				+ StandIn.text(linha, R.id.restaurant_distance).replace(',', '.'));
		// Scrolling toward the end loads page two, which adds the last 3 rows.
		linhas.setSelection(15);
		shadowOf(Looper.getMainLooper()).idle();
		responde();
		assertEquals(33, linhas.getAdapter().getCount());
		// after paging, the phone-only option starts again at its first page
		lista.findViewById(R.id.option_ligar).performClick();
		responde();
		// Phone-only mode has 7 results and shows all of them.
		assertEquals("7", StandIn.text(lista, R.id.results_no));
		assertEquals(7, linhas.getAdapter().getCount());
	}

	@Test
	public void restaurantDialogs() {
		Main main = inicia();
		// only online restaurants here: the phone mode says so and goes back to online
		RestaurantListActivity lista = restaurantesDoCep(main, "13010001", "5");
		lista.findViewById(R.id.option_ligar).performClick();
		responde();
		Dialog aviso = ShadowDialog.getLatestDialog();
		// The alert's text is read from the dialog's window.
		assertEquals("O endereço escolhido é coberto apenas para pedidos online.", StandIn.text(aviso.getWindow().getDecorView(), R.id.text_message_alert));
		aviso.findViewById(R.id.button_back_alert).performClick();
		responde();
		// Back returns to online mode, which lists 1 restaurant here.
		assertTrue(((RadioButton) lista.findViewById(R.id.option_online)).isChecked());
		assertEquals("1", StandIn.text(lista, R.id.results_no));
		// the closed restaurant (last, on page 2) asks before its menu
		lista = restaurantesDoCep(main, "01310100", "100");
		ListView linhas = (ListView) lista.findViewById(R.id.restaurant_list);
		// Scrolls to load page two, so that row 32, the closed restaurant, exists.
		linhas.setSelection(15);
		shadowOf(Looper.getMainLooper()).idle();
		responde();
		shadowOf(linhas).performItemClick(32);
		Dialog fechado = ShadowDialog.getLatestDialog();
		assertEquals("Restaurante Fechado", StandIn.text(fechado.getWindow().getDecorView(), R.id.text_title));
		fechado.findViewById(R.id.btn_continuar_popin).performClick();
		// an item in the cart, then another restaurant: "Sim" empties the cart
		shadowOf(linhas).performItemClick(0);
		CategoryListActivity categorias = StandIn.next(lista, CategoryListActivity.class);
		responde();
		shadowOf((ListView) categorias.findViewById(R.id.categorylist)).performItemClick(1);
		ItemListActivity itens = StandIn.next(categorias, ItemListActivity.class);
		shadowOf((ListView) itens.findViewById(R.id.itemlist)).performItemClick(0);
		StandIn.action(StandIn.next(itens, AddItemActivity.class));
		assertFalse(main.getAplicacao().getPedido().vazio());
		// Row 1 is another restaurant, so the app first asks about the order already in the cart.
		shadowOf(linhas).performItemClick(1);
		AlertDialog pergunta = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(pergunta).getMessage().toString().startsWith("Já existe um pedido de outro restaurante"));
		pergunta.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The yes button takes effect through the main looper: it empties the cart and opens that
		// restaurant's categories.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.getAplicacao().getPedido().vazio());
		assertEquals(CategoryListActivity.class.getName(), shadowOf(lista).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void phoneOrderPostsLeadAndDials() throws Exception {
		Main main = inicia();
		// an e-mail whose token starts with a zero today: the token sent keeps all 32 digits
		String dia = new SimpleDateFormat("ddMMyyyy").format(new Date());
		int n = 0;
		// Tries telefone0, telefone1 and so on until the token's MD5 starts with 0; about one try
		// in 16 succeeds.
		while (!md5("1001telefone" + n + "@exemplo.com.br" + dia + "147").startsWith("0")) {
			n++;
		}
		final String email = "telefone" + n + "@exemplo.com.br";
		// The token includes the e-mail of the logged-in user, so the test registers one first.
		cadastra(main, email);
		RestaurantListActivity lista = restaurantesDoCep(main, "01310100", "100");
		lista.findViewById(R.id.option_ligar).performClick();
		responde();
		shadowOf((ListView) lista.findViewById(R.id.restaurant_list)).performItemClick(0);
		Intent abre = shadowOf(lista).getNextStartedActivity();
		// The intent is kept so the same lead screen can be opened again below.
		RestaurantLeadActivity lead = StandIn.open(abre, RestaurantLeadActivity.class);
		assertEquals("Rua Augusta, 1283 - Consolação\nSão Paulo - SP - CEP 1311000", StandIn.text(lead, R.id.address));
		lead.findViewById(R.id.btn_ligar).performClick();
		assertEquals("tel:(11) 3566-6844", shadowOf(lead).getNextStartedActivity().getData().toString());
		// The lead post reaches the server later, so waitFor polls for it.
		StandIn.waitFor(() -> lead(email) != null);
		Map<String, String> post = lead(email);
		assertEquals("1001", post.get("cep_id"));
		assertEquals("147", post.get("frn_id"));
		// The token is the MD5 of cep_id, e-mail, date and frn_id joined together, written as 32
		// hex digits with leading zeros kept.
		assertEquals(md5("1001" + email + dia + "147"), post.get("ts"));
		// a device without telephony shows the number instead
		shadowOf((TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE)).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
		// Opened again after the phone type changed, so the new screen finds no telephony.
		lead = StandIn.open(abre, RestaurantLeadActivity.class);
		lead.findViewById(R.id.btn_ligar).performClick();
		assertEquals(View.GONE, lead.findViewById(R.id.btn_ligar).getVisibility());
		assertEquals(View.VISIBLE, lead.findViewById(R.id.telefone).getVisibility());
		// The number appears as text in place of the button.
		assertEquals("(11) 3566-6844", StandIn.text(lead, R.id.telefone));
	}

	@Test
	public void menuShowsCategoriesAndRestaurantHeader() {
		RestaurantListActivity lista = restaurantesDoCep(inicia(), "01310100", "100");
		shadowOf((ListView) lista.findViewById(R.id.restaurant_list)).performItemClick(0);
		final CategoryListActivity categorias = StandIn.next(lista, CategoryListActivity.class);
		responde();
		ListView cats = (ListView) categorias.findViewById(R.id.categorylist);
		// Two categories; the header shows address, status, opening hours and two payment forms.
		assertEquals(2, cats.getAdapter().getCount());
		assertEquals("Rua Oscar Freire, 1607 - Jardim Paulista\nSão Paulo - SP - CEP 1414001", StandIn.text(categorias, R.id.address));
		assertEquals("Aberto", StandIn.text(categorias, R.id.status));
		assertTrue(StandIn.text(categorias, R.id.horario).endsWith(" das 11:30 às 15:00"));
		assertEquals(2, ((ViewGroup) categorias.findViewById(R.id.formas_pagamento)).getChildCount());
		assertEquals("75 %", StandIn.text(categorias, R.id.popularidadeText));
		// At 75 %, four stars light: one star for each 20 % or part, so 75 / 20 = 3.75 rounds up
		// to 4 and star 5 stays off.
		assertEquals(R.drawable.restaurantedetalhes_estrela_ativa, estrela(categorias, R.id.star_4));
		assertEquals(R.drawable.restaurantedetalhes_estrela_inativa, estrela(categorias, R.id.star_5));
		// The logo is fetched later; a BitmapDrawable means it has arrived.
		StandIn.waitFor(() -> ((ImageView) categorias.findViewById(R.id.logo)).getDrawable() instanceof BitmapDrawable);
		RestaurantDetails cabecalho = (RestaurantDetails) categorias.findViewById(R.id.restaurant_details);
		// The header's height before it collapses.
		int aberto = cabecalho.getHeight();
		cabecalho.performClick();
		// One second of looper time lets the collapse run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(cabecalho.getHeight() < aberto);
		cabecalho.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Clicked again, the header grows back to 500.
		assertEquals(500, cabecalho.getHeight());
		shadowOf(cats).performItemClick(1);
		Intent itens = shadowOf(categorias).getNextStartedActivity();
		assertEquals(ItemListActivity.class.getName(), itens.getComponent().getClassName());
		assertEquals("Bebidas", itens.getStringExtra("NOME"));
		// Category 1 opens its item list, named Bebidas, and the order's menu items become that
		// category's items.
		assertEquals("Refrigerante lata", categorias.getAplicacao().getPedido().getItenMenu()[0].getDescription());
		// the paged menu, started directly: one page and one dot a category
		CategoryPagedActivity paginas = StandIn.open(new Intent(lista, CategoryPagedActivity.class), CategoryPagedActivity.class);
		responde();
		// One dot per category, so two.
		assertEquals(2, ((ViewGroup) paginas.findViewById(R.id.pageControl)).getChildCount());
		ViewGroup pagina = (ViewGroup) ((ViewGroup) paginas.findViewById(R.id.categorylist)).getChildAt(0);
		// The first page holds the two categories' cells, and each cell's first child is a
		// WebView.
		assertEquals(2, pagina.getChildCount());
		WebView imagem = (WebView) ((ViewGroup) pagina.getChildAt(0)).getChildAt(0);
		String html = new String(Base64.decode(shadowOf(imagem).getLastLoadData().data, Base64.DEFAULT));
		assertTrue(html.contains("src=\"http://127.0.0.1:" + StandIn.server().getPort() + "/imagens/ce/categorias/BRAZ/categoria_pratos_do_dia.png\""));
		// moved a little with no touch (keys), the carousel settles back on its page (scroll computed each frame)
		PagedScrollView carrossel = (PagedScrollView) paginas.findViewById(R.id.categorylist);
		// Moved 3 pixels off its page without a touch.
		carrossel.scrollTo(3, 0);
		// Each poll idles 100 ms and calls computeScroll itself, since no frames are drawn here,
		// until the carousel is back at 0.
		StandIn.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			carrossel.computeScroll();
			return carrossel.getScrollX() == 0;
		});
	}

	@Test
	public void ratingLightsOneStarForEachTwentyPercentOrPart() {
		// A CEP whose first restaurant is rated 80 %.
		RestaurantListActivity lista = restaurantesDoCep(inicia(), "22021001", "10");
		shadowOf((ListView) lista.findViewById(R.id.restaurant_list)).performItemClick(0);
		CategoryListActivity categorias = StandIn.next(lista, CategoryListActivity.class);
		responde();
		assertEquals("80 %", StandIn.text(categorias, R.id.popularidadeText));
		// 80 / 20 = 4 exactly, so four stars are on and star 5 is off.
		assertEquals(R.drawable.restaurantedetalhes_estrela_ativa, estrela(categorias, R.id.star_4));
		assertEquals(R.drawable.restaurantedetalhes_estrela_inativa, estrela(categorias, R.id.star_5));
		// The phone mode's lead screen shows the same rating and stars.
		lista.findViewById(R.id.option_ligar).performClick();
		responde();
		shadowOf((ListView) lista.findViewById(R.id.restaurant_list)).performItemClick(0);
		RestaurantLeadActivity lead = StandIn.next(lista, RestaurantLeadActivity.class);
		assertEquals("80 %", StandIn.text(lead, R.id.popularidadeText));
		assertEquals(R.drawable.restaurantedetalhes_estrela_ativa, estrela(lead, R.id.star_4));
		assertEquals(R.drawable.restaurantedetalhes_estrela_inativa, estrela(lead, R.id.star_5));
	}

	// ---- helpers

	/** The app's start: the splash, then Main once its version check has answered. */
	private static Main inicia() {
		return StandIn.startMain().get();
	}

	/** Main's CEP dialog, sent, until the server has answered. */
	private static void buscaCep(Main main, String cep) {
		main.findViewById(R.id.btn_buscar_cep).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.address_cep)).setText(cep);
		d.findViewById(R.id.button_ok).performClick();
		responde();
	}

	/** Main's number dialog for the street shown, sent, until the server has answered. */
	private static void digitaNumero(String rua, String numero) {
		Dialog d = ShadowDialog.getLatestDialog();
		// A null street skips the check, for a CEP that goes straight to the number dialog.
		if (rua != null) {
			assertEquals(rua, StandIn.text(d.getWindow().getDecorView(), R.id.address_logradouro));
		}
		((EditText) d.findViewById(R.id.address_numero)).setText(numero);
		d.findViewById(R.id.button_ok).performClick();
		responde();
	}

	/** Main's number dialog for the street shown, then the restaurant list it opens. */
	private static RestaurantListActivity informaNumero(Main main, String rua, String numero) {
		digitaNumero(rua, numero);
		RestaurantListActivity lista = StandIn.next(main, RestaurantListActivity.class);
		responde();
		return lista;
	}

	private static RestaurantListActivity restaurantesDoCep(Main main, String cep, String numero) {
		// Meant for a CEP with a single street, where the number dialog follows the CEP at once.
		buscaCep(main, cep);
		return informaNumero(main, null, numero);
	}

	/** Registers (and so logs in) through Main's login button and the sign-up screen. */
	private static void cadastra(Main main, String email) {
		StandIn.action(main);
		LoginActivity login = StandIn.next(main, LoginActivity.class);
		login.findViewById(R.id.btn_cadastrese).performClick();
		RegisterActivity r = StandIn.next(login, RegisterActivity.class);
		StandIn.fillRegister(r, "Ana", email, "11", "55555555", "s3nha", "s3nha");
		StandIn.action(r);
		responde();
		// isLogged shows that registering also logged the user in.
		assertTrue(main.getAplicacao().isLogged());
	}

	private static Map<String, String> lead(String email) {
		// Returns null until the server has received this e-mail's lead, so callers poll.
		for (Map<String, String> p : StandIn.server().getLeadPosts()) {
			if (email.equals(p.get("email"))) {
				return p;
			}
		}
		return null;
	}

	private static String md5(String s) throws Exception {
		// BigInteger drops leading zeros, and %032x pads them back to 32 hex digits, the case that
		// phoneOrder checks.
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))));
	}

	private static int estrela(Activity a, int id) {
		// The resource id the star's drawable was made from, which tells a lit star from an unlit
		// one.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static Location fix(double latitude, double longitude) {
		// A GPS fix with only latitude and longitude set.
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(latitude);
		l.setLongitude(longitude);
		return l;
	}

	/** Waits until the web service has answered (the agent's progress dialog is closed). */
	private static void responde() {
		// Also true at once when the latest dialog is not a progress dialog, or when there is no
		// dialog at all.
		StandIn.waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
				|| !ShadowDialog.getLatestDialog().isShowing());
	}

}
