/*
 * Drives the app through Robolectric from its start screen to a restaurant's menu, then through
 * choosing items, option pages, notes, the cart and coupons. It checks screens, toasts and the
 * Pedido held by the application. Every test reaches the menu through menu(), which fills the CEP
 * and number dialogs and taps the restaurant with the wanted id. From there, click() taps a list
 * row and takes the intent it started, and StandIn.open or StandIn.next builds the next activity.
 * Results from child screens are handed back by hand with receiveResult. The main looper is idled
 * wherever rows or dialogs must be laid out before they are read.
 */
package br.com.solvovia.ifood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import br.com.solvovia.ifood.model.Pedido;
import br.com.solvovia.ifood.model.Restaurante;
import br.com.solvovia.ifood.ui.NavigationBar;
import br.com.solvovia.ifood.ui.TabBar;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 7 and 8: choosing items (options, note, half-and-half) and the cart, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class ItemCartJobsTest {

	/**
	 * Runs before every test, so StandIn.server() has been called before the first screen is
	 * started.
	 */
	@Before
	public void setUp() {
		StandIn.server();
	}

	@Test
	public void plainItemWithQuantityAndNoteGoesToTheCart() {
		// Restaurant 101, category row 1, item row 0 has no option pages, so tapping it leads
		// straight to AddItemActivity.
		CategoryListActivity menu = menu(101);
		ItemListActivity items = StandIn.open(click(menu, R.id.categorylist, 1), ItemListActivity.class);
		Intent addIntent = click(items, R.id.itemlist, 0);
		AddItemActivity add = StandIn.open(addIntent, AddItemActivity.class);
		// Subtracting at quantity 1 leaves it at 1, so the quantity does not drop below one; the
		// two adds then bring it to 3.
		add.findViewById(R.id.btn_item_sub).performClick();
		assertEquals("1", StandIn.text(add, R.id.qty_items_field));
		add.findViewById(R.id.btn_item_add).performClick();
		add.findViewById(R.id.btn_item_add).performClick();
		assertEquals("3", StandIn.text(add, R.id.qty_items_field));
		// The total follows the quantity: R$ 15,00 for 3 means 5,00 each.
		assertEquals("R$ 15,00", StandIn.text(add, R.id.valor_field));

		add.findViewById(R.id.btn_add_obs).performClick();
		// The intent is kept so the observations result can be delivered back against the same
		// request.
		Intent obsIntent = shadowOf(add).getNextStartedActivity();
		ObservationsActivity obs = StandIn.open(obsIntent, ObservationsActivity.class);
		((EditText) obs.findViewById(R.id.observacoes_field)).setText("Bem gelado");
		StandIn.action(obs);
		// Robolectric does not route activity results by itself, so the result is handed to the
		// add screen by hand; only then is the note shown.
		shadowOf(add).receiveResult(obsIntent, shadowOf(obs).getResultCode(), shadowOf(obs).getResultIntent());
		assertEquals("Bem gelado", StandIn.text(add, R.id.item_obs_field));
		assertEquals(View.VISIBLE, add.findViewById(R.id.item_obs_field).getVisibility());

		// Confirming puts one line with quantity 3 and the note into the application's Pedido,
		// sets the cart badge to the line count (1) and finishes the add screen.
		StandIn.action(add);
		assertEquals("O item 'Refrigerante Lata' foi adicionado ao carrinho!", ShadowToast.getTextOfLatestToast());
		assertEquals(1, add.getAplicacao().getPedido().getItens().size());
		assertEquals(3, add.getAplicacao().getPedido().getItens().get(0).getQuantidade().intValue());
		assertEquals("Bem gelado", add.getAplicacao().getPedido().getItens().get(0).getObservacoes());
		assertEquals("1", badge(add));
		assertTrue(add.isFinishing());
		// Passing the add screen's result code back to the item list makes the list finish as
		// well.
		shadowOf(items).receiveResult(addIntent, shadowOf(add).getResultCode(), null);
		assertTrue(items.isFinishing());
	}

	@Test
	public void closedRestaurantRefusesTheItemAndTheCart() {
		// One item is added while restaurant 123 is open, so the cart is not empty when the closed
		// case is checked.
		CategoryListActivity menu = menu(123);
		ItemListActivity items = StandIn.open(click(menu, R.id.categorylist, 1), ItemListActivity.class);
		StandIn.action(StandIn.open(click(items, R.id.itemlist, 0), AddItemActivity.class));
		// The menu is loaded again while the server reports 123 closed; the finally reopens it
		// even if the walk fails, so later tests see it open.
		StandIn.server().setClosed(123, true);
		try {
			menu = menu(123);
		} finally {
			StandIn.server().setClosed(123, false);
		}
		// The server reports it open again from here, so the refusals below come from what the app
		// took in while the menu loaded closed.
		items = StandIn.open(click(menu, R.id.categorylist, 1), ItemListActivity.class);
		AddItemActivity add = StandIn.open(click(items, R.id.itemlist, 1), AddItemActivity.class);
		StandIn.action(add);
		assertEquals("O restaurante escolhido está fechado no momento.", ShadowToast.getTextOfLatestToast());
		// The refused item is not added: the cart still holds only the first one, and the add
		// screen stays open.
		assertEquals(1, add.getAplicacao().getPedido().getItens().size());
		assertTrue(!add.isFinishing());
		// The cart's action is refused with the same toast even though the cart has an item.
		StandIn.action(cart(menu));
		assertEquals("O restaurante escolhido está fechado no momento.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void optionsPageByPageArePricedOnTheAddScreen() {
		// Restaurant 123, category 0, item 0 opens a chain of ItemOptionActivity pages, one per
		// option group (Pão, then adicionais, then molhos), ending in AddItemActivity.
		ItemListActivity items = StandIn.open(click(menu(123), R.id.categorylist, 0), ItemListActivity.class);
		ItemOptionActivity pao = StandIn.open(click(items, R.id.itemlist, 0), ItemOptionActivity.class);
		assertEquals("Pão\n(Escolha 1 complemento):", StandIn.text(pao, R.id.item_choices));
		// A single-choice page will not move on until a row is checked.
		StandIn.action(pao);
		assertEquals("Você deve escolher uma opção para continuar.", ShadowToast.getTextOfLatestToast());
		row(pao, 1).findViewById(R.id.check_option).performClick();
		StandIn.action(pao);
		ItemOptionActivity adicionais = StandIn.next(pao, ItemOptionActivity.class);
		// On the adicionais page the rows carry a quantity counter instead of a checkbox, so the
		// check view is hidden.
		assertEquals(View.GONE, row(adicionais, 0).findViewById(R.id.check_option).getVisibility());
		// Four adds against a limit of three: the fourth is refused with the limit toast, and the
		// count stays at 3.
		for (int i = 0; i < 4; i++) {
			row(adicionais, 0).findViewById(R.id.btn_options_add).performClick();
		}
		assertEquals("O limite de complementos já foi atingido!", ShadowToast.getTextOfLatestToast());
		assertEquals("3", StandIn.text(row(adicionais, 0), R.id.option_qty));
		// back, tapped twice, then on again: the page shows the 3 chosen and keeps to the limit
		View voltar = ((NavigationBar) adicionais.findViewById(R.id.header)).getBackButton();
		voltar.performClick();
		voltar.performClick();
		assertTrue(adicionais.isFinishing());
		StandIn.action(pao);
		adicionais = StandIn.next(pao, ItemOptionActivity.class);
		// With 3 already counted, the next add hits the limit at once.
		row(adicionais, 0).findViewById(R.id.btn_options_add).performClick();
		assertEquals("3", StandIn.text(row(adicionais, 0), R.id.option_qty));
		StandIn.action(adicionais);
		ItemOptionActivity molhos = StandIn.next(adicionais, ItemOptionActivity.class);
		// One unit of molhos row 1 gives the Barbecue line below.
		row(molhos, 1).findViewById(R.id.btn_options_add).performClick();
		StandIn.action(molhos);
		AddItemActivity add = StandIn.next(molhos, AddItemActivity.class);
		// Options are listed one per line as quantity and name, in page order, each line ending in
		// a newline.
		assertEquals("1 Pão Australiano\n3 Bacon\n1 Barbecue\n", StandIn.text(add, R.id.item_complementos_field));
		// The unit price already includes the options; the line's value is this times the
		// quantity.
		assertEquals("R$ 36,00", StandIn.text(add, R.id.valor_unit_field));
		// two of it, the add tapped twice: the first line keeps its options' quantities
		add.findViewById(R.id.btn_item_add).performClick();
		StandIn.action(add);
		StandIn.action(add);
		// calculaValor gives 2 × 36,00 = 72.0, compared within 0.001 because it is a double.
		assertEquals(72.0, add.getAplicacao().getPedido().getItens().get(0).calculaValor(), 0.001);
	}

	@Test
	public void optionsOnOneScreenWalkTheGroups() {
		// Restaurant 105, item row 2 shows all its option groups on one ItemOptionsActivity, which
		// swaps groups in place.
		ItemListActivity items = StandIn.open(click(menu(105), R.id.categorylist, 0), ItemListActivity.class);
		// The intent the tap started is dropped, and the screen is built with a bare intent, so
		// what it shows does not come from that intent's extras.
		click(items, R.id.itemlist, 2);
		ItemOptionsActivity options = Robolectric.buildActivity(ItemOptionsActivity.class,
				new Intent(items, ItemOptionsActivity.class)).setup().get();
		row(options, 1).findViewById(R.id.check_option).performClick();
		// Checking a row in the first group and confirming keeps the same activity and swaps in
		// the next group, which asks for exactly 2.
		StandIn.action(options);
		assertEquals("Acompanhamentos\n(Escolha 2 complementos):", StandIn.text(options, R.id.item_choices));
		row(options, 0).findViewById(R.id.btn_options_add).performClick();
		StandIn.action(options);
		// With one of the two chosen, the action is refused with the exactly-2 toast.
		assertEquals("Você deve escolher exatamente 2 item(s).", ShadowToast.getTextOfLatestToast());
		row(options, 1).findViewById(R.id.btn_options_add).performClick();
		// With two chosen, the last group is done and the action leads to AddItemActivity.
		StandIn.action(options);
		AddItemActivity add = StandIn.next(options, AddItemActivity.class);
		assertEquals("1 Bife Acebolado\n1 Arroz\n1 Feijão\n", StandIn.text(add, R.id.item_complementos_field));
		assertEquals("R$ 22,00", StandIn.text(add, R.id.valor_unit_field));
	}

	@Test
	public void halfAndHalfIsChargedAtTheDearerFlavourUnlessIndividual() {
		// Restaurant 101 gives 2 × 21,00 = 42,00, both halves at the dearer flavour; restaurant
		// 102 gives 21,00 + 19,00 = 40,00, each flavour at its own price.
		assertEquals("R$ 42,00", halfAndHalf(101));
		assertEquals("R$ 40,00", halfAndHalf(102));
	}

	/** Calabresa (21,00) and Mussarela (19,00) on the restaurant's half-and-half pizza: the unit price. */
	private String halfAndHalf(int restaurantId) {
		// Row 1 of the first flavour page and row 0 of the second are the two flavours; the border
		// page is confirmed with nothing chosen, so it adds nothing to the price.
		ItemListActivity items = StandIn.open(click(menu(restaurantId), R.id.categorylist, 0), ItemListActivity.class);
		ItemOptionActivity sabor = StandIn.open(click(items, R.id.itemlist, 0), ItemOptionActivity.class);
		row(sabor, 1).findViewById(R.id.check_option).performClick();
		StandIn.action(sabor);
		ItemOptionActivity sabor2 = StandIn.next(sabor, ItemOptionActivity.class);
		row(sabor2, 0).findViewById(R.id.check_option).performClick();
		StandIn.action(sabor2);
		ItemOptionActivity borda = StandIn.next(sabor2, ItemOptionActivity.class);
		StandIn.action(borda);
		return StandIn.text(StandIn.next(borda, AddItemActivity.class), R.id.valor_unit_field);
	}

	@Test
	public void cartChangesQuantitiesDeletesItemsAndRefusesWhenEmpty() {
		// Restaurant 105: item row 0 is added plain, then item row 2 through its option pages,
		// giving two cart lines.
		CategoryListActivity menu = menu(105);
		ItemListActivity items = StandIn.open(click(menu, R.id.categorylist, 0), ItemListActivity.class);
		StandIn.action(StandIn.open(click(items, R.id.itemlist, 0), AddItemActivity.class));
		items = StandIn.open(click(menu, R.id.categorylist, 0), ItemListActivity.class);
		ItemOptionActivity carne = StandIn.open(click(items, R.id.itemlist, 2), ItemOptionActivity.class);
		// Row 1 of the first page, then one unit each of the first two rows on the second, gives
		// the three option lines asserted in the cart.
		row(carne, 1).findViewById(R.id.check_option).performClick();
		StandIn.action(carne);
		ItemOptionActivity acomp = StandIn.next(carne, ItemOptionActivity.class);
		row(acomp, 0).findViewById(R.id.btn_options_add).performClick();
		row(acomp, 1).findViewById(R.id.btn_options_add).performClick();
		StandIn.action(acomp);
		StandIn.action(StandIn.next(acomp, AddItemActivity.class));

		PreviewOrderActivity cart = cart(menu);
		// Idles so the cart list lays out its rows before getChildAt reads them.
		shadowOf(Looper.getMainLooper()).idle();
		// focus moving over the tabs leaves the cart the current one, which opens no second cart
		TabBar tabs = (TabBar) cart.findViewById(R.id.tabs);
		tabs.getCarrinhoTab().requestFocus();
		tabs.getInicioTab().requestFocus();
		tabs.getCarrinhoTab().performClick();
		assertEquals(null, shadowOf(cart).getNextStartedActivity());
		ListView rows = (ListView) cart.findViewById(R.id.order_list);
		// 46,00 = 24,00 for the plain line + 22,00 for the options line.
		assertEquals("R$ 46,00", StandIn.text(cart, R.id.subtotal_field));
		assertEquals("Prato Feito", StandIn.text(rows.getChildAt(0), R.id.order_name));
		assertEquals("1 Bife Acebolado\n1 Arroz\n1 Feijão\n", StandIn.text(rows.getChildAt(1), R.id.order_options));
		assertEquals("R$ 22,00", StandIn.text(rows.getChildAt(1), R.id.order_price));
		// Adding on row 1 makes its price 2 × 22,00 = 44,00 and the subtotal 24,00 + 44,00 =
		// 68,00; rows update in place, so the same child views are read again.
		rows.getChildAt(1).findViewById(R.id.btn_order_add).performClick();
		assertEquals("2", StandIn.text(rows.getChildAt(1), R.id.order_qty));
		assertEquals("R$ 44,00", StandIn.text(rows.getChildAt(1), R.id.order_price));
		assertEquals("R$ 68,00", StandIn.text(cart, R.id.subtotal_field));
		// Two subtracts from 2 stop at 1, and the subtotal is back to 46,00.
		rows.getChildAt(1).findViewById(R.id.btn_order_sub).performClick();
		rows.getChildAt(1).findViewById(R.id.btn_order_sub).performClick();
		assertEquals("1", StandIn.text(rows.getChildAt(1), R.id.order_qty));
		assertEquals("R$ 46,00", StandIn.text(cart, R.id.subtotal_field));

		// The remove-items button makes the delete buttons visible on the rows.
		cart.findViewById(R.id.btn_removeritens).performClick();
		assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.btn_order_delete).getVisibility());
		// Deleting row 0 takes 24,00 off and leaves 22,00; the Pedido's first line is now the one
		// named Marmitex.
		rows.getChildAt(0).findViewById(R.id.btn_order_delete).performClick();
		assertEquals("R$ 22,00", StandIn.text(cart, R.id.subtotal_field));
		assertEquals("Marmitex", cart.getAplicacao().getPedido().getItens().get(0).getNome());
		// Idles so the list rebuilds after the delete before the new row 0 is tapped.
		shadowOf(Looper.getMainLooper()).idle();
		rows.getChildAt(0).findViewById(R.id.btn_order_delete).performClick();
		// With both lines gone, the cart's action is refused with the empty-cart toast.
		StandIn.action(cart);
		assertEquals("O carrinho está vazio.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void couponIsKeptWhenValidAndRemovedWhenUnknown() {
		// Restaurant 123 with one item in the cart; the Pedido is read once, and the same object
		// is checked after each code.
		CategoryListActivity menu = menu(123);
		ItemListActivity items = StandIn.open(click(menu, R.id.categorylist, 1), ItemListActivity.class);
		StandIn.action(StandIn.open(click(items, R.id.itemlist, 0), AddItemActivity.class));
		PreviewOrderActivity cart = cart(menu);
		Pedido pedido = cart.getAplicacao().getPedido();
		// An empty code is refused with a toast, and the returned screen is not used.
		coupon(cart, "");
		assertEquals("O código promocional está vazio.", ShadowToast.getTextOfLatestToast());

		CouponActivity coupon = coupon(cart, "PROMO10");
		// The check shows a ProgressDialog first, so waiting until the latest alert dialog is no
		// longer one waits for the answer.
		StandIn.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog valid = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Campanha Válida. Seu desconto será computado na tela de confirmação de pedido.", shadowOf(valid).getMessage());
		// The valid code is already on the Pedido before the dialog is confirmed.
		assertEquals("PROMO10", pedido.getCodigoCampanha());
		valid.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The looper is idled so the work posted by the button runs before the coupon screen is
		// checked for finishing.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(coupon.isFinishing());

		coupon(cart, "XYZ");
		// The wait ends on the invalid toast; after it the code kept before is cleared to null,
		// and no payment holds XYZ, with a null payments list also accepted.
		StandIn.waitFor(() -> "O código promocional é inválido!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, pedido.getCodigoCampanha());
		assertTrue(pedido.getPayments() == null || pedido.getPayments().stream().noneMatch(p -> "XYZ".equals(p.getPromoCode())));
	}

	/** Walks Main (CEP 05422000, number 100) and the restaurant list to the restaurant's menu. */
	private CategoryListActivity menu(int restaurantId) {
		// Each StandIn.waitFor covers a step whose result arrives later: the CEP lookup before the
		// number dialog, the move to the list, the list's load, and the categories' adapter.
		Main main = StandIn.startMain().get();
		main.findViewById(R.id.btn_buscar_cep).performClick();
		// Right after the tap, the latest dialog is the CEP dialog.
		Dialog cep = ShadowDialog.getLatestDialog();
		((EditText) cep.findViewById(R.id.address_cep)).setText("05422000");
		cep.findViewById(R.id.button_ok).performClick();
		StandIn.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.address_numero) != null);
		Dialog numero = ShadowDialog.getLatestDialog();
		((EditText) numero.findViewById(R.id.address_numero)).setText("100");
		numero.findViewById(R.id.button_ok).performClick();
		StandIn.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		final RestaurantListActivity list = StandIn.next(main, RestaurantListActivity.class);
		final ListView rows = (ListView) list.findViewById(R.id.restaurant_list);
		StandIn.waitFor(() -> rows.getAdapter().getCount() > 0);
		// Taps every row whose restaurant id matches, passing no row view.
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			if (((Restaurante) rows.getAdapter().getItem(i)).getRestaurantId() == restaurantId) {
				rows.performItemClick(null, i, i);
			}
		}
		// If the tap started nothing, a popin dialog is showing instead, and its continue button
		// goes on to the menu.
		if (shadowOf(list).peekNextStartedActivity() == null) {
			ShadowDialog.getLatestDialog().findViewById(R.id.btn_continuar_popin).performClick();
		}
		CategoryListActivity menu = StandIn.next(list, CategoryListActivity.class);
		final ListView categories = (ListView) menu.findViewById(R.id.categorylist);
		// The menu is returned only once the category list has an adapter, so click() can tap its
		// rows.
		StandIn.waitFor(() -> categories.getAdapter() != null);
		return menu;
	}

	/**
	 * Taps the cart tab in the screen's tab bar and builds the PreviewOrderActivity it starts.
	 */
	private static PreviewOrderActivity cart(Activity menu) {
		((TabBar) menu.findViewById(R.id.tabs)).getCarrinhoTab().performClick();
		return StandIn.next(menu, PreviewOrderActivity.class);
	}

	/**
	 * Opens the coupon screen from the cart, types the code and confirms; the screen is returned
	 * so the caller can check whether it finishes.
	 */
	private static CouponActivity coupon(PreviewOrderActivity cart, String code) {
		cart.findViewById(R.id.btn_codpromocional).performClick();
		CouponActivity coupon = StandIn.next(cart, CouponActivity.class);
		((EditText) coupon.findViewById(R.id.codpromocional_field)).setText(code);
		StandIn.action(coupon);
		return coupon;
	}

	/**
	 * Taps a row by position with no view and returns the started intent, null if none; taking it
	 * off the shadow's queue means the next call sees only newer starts.
	 */
	private static Intent click(Activity activity, int listId, int position) {
		ListView list = (ListView) activity.findViewById(listId);
		list.performItemClick(null, position, position);
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Idles the main looper first so pending layout has run; the position counts the list's
	 * visible children.
	 */
	private static View row(Activity activity, int position) {
		shadowOf(Looper.getMainLooper()).idle();
		return ((ListView) activity.findViewById(R.id.options_list)).getChildAt(position);
	}

	/**
	 * Reads the count shown on the cart tab's badge.
	 */
	private static String badge(Activity activity) {
		return ((TextView) ((TabBar) activity.findViewById(R.id.tabs)).getCarrinhoTab().findViewById(R.id.result_no)).getText().toString();
	}

}
