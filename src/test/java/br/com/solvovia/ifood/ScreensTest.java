/*
 * Walks one order through the app in a single test, from the splash through the menu and checkout
 * to the account screens, and checks the texts each screen shows. Each screen is built by abre,
 * either from the intent the previous screen started, which proxima takes, or with no intent at
 * all. Dialogs are picked up by dialogo, which waits for one newer than the dialog last handed
 * back, so each call is given the one before it. Server answers arrive in the background and are
 * let through by StandIn.waitFor, so the steps must stay in this order.
 */
package br.com.solvovia.ifood;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import br.com.solvovia.ifood.adapter.AddressAdapter;
import br.com.solvovia.ifood.model.Restaurante;
import br.com.solvovia.ifood.ui.PagedScrollView;

/**
 * Every screen opens, with the order state it reads taken from the stand-in server through the
 * app's own screens, and every dialog and list row shows its labels and placeholders.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/**
	 * Runs before each test, so the server and the app's addresses are in place before any screen
	 * starts.
	 */
	@Before
	public void servidor() {
		StandIn.server();
	}

	@Test
	public void everyScreenOpens() {
		mostra(abre(SplashScreen.class, null));
		// Moves the main looper's clock on three seconds, so the splash's delayed start of Main
		// runs and its intent is queued for proxima.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Main main = abre(Main.class, proxima());
		mostra(main);

		// A CEP with three streets: the CEP dialog, the chooser and its rows, the number dialog.
		main.findViewById(R.id.btn_buscar_cep).performClick();
		// With null as the previous dialog, any showing dialog other than a progress dialog
		// qualifies.
		Dialog cep = dialogo(null, "Informe o CEP", "Digite seu CEP");
		((EditText) cep.findViewById(R.id.address_cep)).setText("01311000");
		cep.findViewById(R.id.button_ok).performClick();
		// Only the cancel button's text is checked here, since textos skips the rows of an
		// AdapterView; the first row is built and checked on its own below.
		Dialog ruas = dialogo(cep, "Cancelar");
		ListView lista = (ListView) ruas.findViewById(R.id.address_list);
		mostra(linha(lista, 0), "Rua Augusta", "Consolação");
		// A null view fires the list's item listener just as a tap on row 0 would.
		lista.performItemClick(null, 0, 0);
		Dialog numero = dialogo(ruas, "Informe o número", "Rua Augusta", "Número");
		((EditText) numero.findViewById(R.id.address_numero)).setText("10");
		numero.findViewById(R.id.button_ok).performClick();

		// The restaurants of that address, by phone and online, and their dialogs.
		RestaurantListActivity restaurantes = abre(RestaurantListActivity.class, proxima());
		final ListView rs = (ListView) restaurantes.findViewById(R.id.restaurant_list);
		// The list fills only after the server has answered, so the looper runs until it has rows.
		StandIn.waitFor(() -> rs.getAdapter().getCount() > 0);
		mostra(restaurantes, "CEP 01311-000", "Pedir online", "Ligar", "restaurantes");
		((RadioButton) restaurantes.findViewById(R.id.option_ligar)).setChecked(true);
		// Switching to phone orders reloads the list, so it waits for rows again.
		StandIn.waitFor(() -> rs.getAdapter().getCount() > 0);
		// The expected name comes from the adapter's item 0, so the check holds whatever order the
		// server returns.
		mostra(linha(rs, 0), ((Restaurante) rs.getAdapter().getItem(0)).getName());
		rs.performItemClick(null, 0, 0);
		mostra(abre(RestaurantLeadActivity.class, proxima()), "Endereço:", "Horário de hoje:");
		((RadioButton) restaurantes.findViewById(R.id.option_online)).setChecked(true);
		StandIn.waitFor(() -> rs.getAdapter().getCount() > 0);
		int pizzaria = 0;
		// Finds the first online restaurant whose name starts with "Pizza"; if rows 0 and 1 are
		// other restaurants and row 2 a pizzeria, pizzaria ends at 2 and that index is used for
		// the row check and the tap.
		while (!((Restaurante) rs.getAdapter().getItem(pizzaria)).getName().startsWith("Pizza")) {
			pizzaria++;
		}
		mostra(linha(rs, pizzaria), "Pizza", "min");
		restaurantes.alertRestaurantClose();
		// numero was the last dialog handed back, so this waits for one newer than it.
		Dialog fechado = dialogo(numero, "Restaurante Fechado", "está fechado");
		restaurantes.showAlertMessage("Aviso:Nenhum restaurante.");
		dialogo(fechado, "Aviso", "Nenhum restaurante.");
		// Tapping the pizzeria opens its menu, whose intent proxima takes next.
		rs.performItemClick(null, pizzaria, pizzaria);

		// Its menu, a half-and-half pizza and a plain one.
		CategoryListActivity categorias = abre(CategoryListActivity.class, proxima());
		final ListView cs = (ListView) categorias.findViewById(R.id.categorylist);
		// Here it is the adapter itself that is set only once the menu has come back.
		StandIn.waitFor(() -> cs.getAdapter() != null);
		mostra(categorias, "Pizza", "Endereço:", "Formas de pagamento:");
		mostra(linha(cs, 0), "Pizzas");
		// Opened with no intent, so this paged menu can only show what the earlier taps left in
		// the app's state.
		CategoryPagedActivity paginas = abre(CategoryPagedActivity.class, null);
		final PagedScrollView ps = (PagedScrollView) paginas.findViewById(R.id.categorylist);
		// Non-null positions are taken as the sign that the paged view has laid out its
		// categories.
		StandIn.waitFor(() -> ps.getPositions() != null);
		mostra(paginas, "Pizza", "Formas de pagamento:");
		cs.performItemClick(null, 0, 0);
		ItemListActivity itens = abre(ItemListActivity.class, proxima());
		ListView is = (ListView) itens.findViewById(R.id.itemlist);
		mostra(itens, "Pizzas");
		mostra(linha(is, 0), "Pizza meio a meio");
		// The half-and-half pizza leads to the option screen, while the plain pizza at row 1 below
		// goes straight to AddItemActivity.
		is.performItemClick(null, 0, 0);
		ItemOptionActivity opcao = abre(ItemOptionActivity.class, proxima());
		ListView os = (ListView) opcao.findViewById(R.id.options_list);
		mostra(opcao, "Pizza meio a meio", "Primeiro sabor");
		mostra(linha(os, 0), "Mussarela");
		mostra(abre(ItemOptionsActivity.class, null), "Pizza meio a meio");
		is.performItemClick(null, 1, 1);
		AddItemActivity adiciona = abre(AddItemActivity.class, proxima());
		mostra(adiciona, "Pizza de mussarela", "Valor unitário:", "R$ 38,00");
		adiciona.findViewById(R.id.btn_add_obs).performClick();
		mostra(abre(ObservationsActivity.class, proxima()), "Observações");
		// Tapping the action button is what puts the pizza in the cart the next screen reads; its
		// subtotal then equals the unit price, R$ 38,00.
		StandIn.action(adiciona);

		// The cart and the checkout with that item.
		PreviewOrderActivity carrinho = abre(PreviewOrderActivity.class, null);
		ListView pedido = (ListView) carrinho.findViewById(R.id.order_list);
		mostra(carrinho, "Carrinho", "Subtotal:", "R$ 38,00");
		mostra(linha(pedido, 0), "Pizza de mussarela");
		mostra(abre(CouponActivity.class, null), "Código promocional:");
		// Inflated with no parent and given no texts, so only its images are checked for something
		// to draw.
		mostra(LayoutInflater.from(carrinho).inflate(R.layout.coupon_row, null));
		mostra(abre(PreviewAddressActivity.class, null), "Dados do endereço", "Rua Augusta", "10");
		ListView enderecos = (ListView) abre(AddressListActivity.class, null).findViewById(R.id.address_list);
		// One row over the order's delivery address must join the street chosen from the CEP
		// dialog and the number typed, 10.
		mostra(new AddressAdapter(carrinho, R.layout.address_row, Arrays.asList(carrinho.getAplicacao().getPedido().getEnderecoEntrega()))
				.getView(0, null, enderecos), "Rua Augusta, 10");
		PreviewPaymentActivity pagamento = abre(PreviewPaymentActivity.class, null);
		ListView pgs = (ListView) pagamento.findViewById(R.id.payment_list);
		mostra(pagamento, "Total do pedido:", "Forma de pagamento:");
		mostra(linha(pgs, 0), "Dinheiro", "Troco para R$");
		mostra(abre(CreditCardActivity.class, null), "Número", "CVV");
		// Kept so dialogo can wait for the failure dialog the status screen shows after it.
		Dialog ultimo = ShadowDialog.getLatestDialog();
		StatusOrderActivity status = abre(StatusOrderActivity.class, null);
		mostra(status, "Status do Pedido", "Pedido enviado ao restaurante");
		ultimo = dialogo(ultimo, "Falha");
		// Runs the rating alert's task directly, so its dialog shows now.
		status.new AvaliacaoAlert().run();
		dialogo(ultimo, "Gostou?");
		mostra(abre(ProblemOrderActivity.class, null), "Estabelecimento:", "Pizza", "Telefone:");
		mostra(abre(Carrinho.class, null));
		mostra(abre(PreviewItemActivity.class, null), "Complementos:", "Valor:");

		// The account and address screens.
		mostra(abre(LoginActivity.class, null), "E-mail:", "Senha:", "Ainda não tem cadastro?");
		mostra(abre(RegisterActivity.class, null), "Nome:", "Telefone:", "Repetir senha:");
		mostra(abre(AddressActivity.class, null), "Local para Entrega", "Endereço:", "Número:");
		mostra(abre(DeliveryPlaceActivity.class, null), "CEP:", "Número:");
	}

	/**
	 * setup takes the activity through create, start and resume; a null intent lets Robolectric
	 * build a default one for the class.
	 */
	private static <T extends Activity> T abre(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** The next screen the app started, once it has. */
	private static Intent proxima() {
		final Intent[] i = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so each started screen is taken
		// once; the one-element array lets the lambda hand the intent out.
		StandIn.waitFor(() -> (i[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return i[0];
	}

	/** The dialog shown after the given one, once the server has answered; it shows the texts. */
	private static Dialog dialogo(final Dialog anterior, String... textos) {
		// Progress dialogs shown while a request runs are skipped, and the reference check keeps
		// the previous dialog from being returned again; a null latest dialog never qualifies.
		StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != anterior && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		mostra(d.getWindow().getDecorView(), textos);
		return d;
	}

	private static View linha(ListView lista, int i) {
		// A null convertView makes the adapter build a fresh row.
		return lista.getAdapter().getView(i, null, lista);
	}

	private static void mostra(Activity a, String... textos) {
		mostra(a.getWindow().getDecorView(), textos);
	}

	/** The view shows the texts (as text or hint), and each image it shows has something to draw. */
	private static void mostra(View v, String... textos) {
		// Matching is by substring, ignoring case, over all texts joined, so "pizza" matches
		// "Pizzaria Bella Napoli|null|".
		String visto = textos(v);
		for (String t : textos) {
			assertTrue("'" + t + "' not in " + visto, visto.toLowerCase().contains(t.toLowerCase()));
		}
	}

	private static String textos(View v) {
		// Hidden or gone views add no text and their images are not checked.
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
		StringBuilder s = new StringBuilder();
		if (v instanceof TextView) {
			// A null hint is appended as "null", and the '|' separators keep a text from matching
			// across two adjacent strings: "Rua" and "Augusta" give "Rua|null|Augusta|null|".
			s.append(((TextView) v).getText()).append('|').append(((TextView) v).getHint()).append('|');
		} else if (v instanceof ImageView) {
			assertTrue("nothing to draw: " + v,
					((ImageView) v).getDrawable() != null || v.getBackground() != null);
		}
		// Lists are not walked; their rows are checked through linha instead.
		if (v instanceof ViewGroup && !(v instanceof AdapterView)) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				s.append(textos(((ViewGroup) v).getChildAt(i)));
			}
		}
		return s.toString();
	}
}
