/*
 * Calls the app's Agent directly against the server and checks the parsed answers field by field.
 * A bare screen, Tela, is the Agent's receiver: its receiveResponse stores the answer, and
 * resposta runs the looper until one arrives and then clears it. Each request must therefore be
 * read before the next is sent. The restaurant test pages through the list and checks the etc
 * entries against the restaurants; the menu test checks categories, items and garnish groups for
 * restaurant 101.
 */
package br.com.solvovia.ifood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.miretec.webservice.server.Category;
import com.miretec.webservice.server.Garnish;
import com.miretec.webservice.server.GetMenuResp;
import com.miretec.webservice.server.GetRestaurant;
import com.miretec.webservice.server.GetRestaurantsResp;
import com.miretec.webservice.server.GetRestaurantsRespEtcEntry;
import com.miretec.webservice.server.ItemMenu;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import br.com.solvovia.ifood.webservice.Agent;

/**
 * getRestaurants and getMenu sent through the app's Agent to the stand-in server come back parsed
 * into their ...Resp classes, with their nested arrays and etc entries.
 */
@RunWith(RobolectricTestRunner.class)
public class WebServiceTest {

	/** A screen that only keeps the answer it is handed. */
	public static class Tela extends BaseActivity {
		/**
		 * Null until an answer is handed in; resposta clears it again.
		 */
		Object resposta;

		@Override
		public void receiveResponse(Object o) {
			// The base screen's handling runs first, so anything it does with the answer still
			// happens.
			super.receiveResponse(o);
			resposta = o;
		}
	}

	private Tela tela;

	@Before
	public void abre() {
		StandIn.server();
		tela = Robolectric.buildActivity(Tela.class).setup().get();
	}

	private Object resposta() {
		StandIn.waitFor(() -> tela.resposta != null);
		Object r = tela.resposta;
		// Cleared so the next call waits for a new answer instead of returning this one.
		tela.resposta = null;
		return r;
	}

	@Test
	public void restaurantsComeBackPageByPageWithTheirEtcEntries() {
		new Agent(tela, tela.getAplicacao()).getRestaurantsByPage("BRAZ", 1001L, null, 1, false);
		GetRestaurantsResp pagina1 = (GetRestaurantsResp) resposta();
		new Agent(tela, tela.getAplicacao()).getRestaurantsByPage("BRAZ", 1001L, null, 2, false);
		GetRestaurantsResp pagina2 = (GetRestaurantsResp) resposta();

		assertEquals(0, pagina1.getStatus().intValue());
		// Page 1 is full at 30 restaurants, and page 2 must hold the rest.
		assertEquals(30, pagina1.getRestaurant().length);
		assertTrue(pagina2.getRestaurant().length > 0);
		Set<Integer> ids = new HashSet<Integer>();
		for (GetRestaurantsResp pagina : new GetRestaurantsResp[] {pagina1, pagina2}) {
			Map<String, String> etc = new HashMap<String, String>();
			for (GetRestaurantsRespEtcEntry e : pagina.getEtc()) {
				etc.put(e.getKey(), e.getValue());
			}
			// Each page reports the total over both pages, so the two pages cover the whole list;
			// with 30 and 5 rows it must read "35".
			assertEquals(String.valueOf(pagina1.getRestaurant().length + pagina2.getRestaurant().length), etc.get("COUNT_RESTAURANTES_TOTAL"));
			for (GetRestaurant r : pagina.getRestaurant()) {
				// The set spans both pages, so a restaurant on both pages fails here.
				assertTrue("repeated " + r.getRestaurantId(), ids.add(r.getRestaurantId()));
				// Each restaurant has its own DISTANCIA_ entry keyed by its id, at most 5.
				assertTrue(Double.parseDouble(etc.get("DISTANCIA_" + r.getRestaurantId())) <= 5);
				assertNotNull(r.getName());
				assertNotNull(r.getFoodType().getDescription());
				assertEquals(7, r.getOpeningHours().length);
				assertNotNull(r.getOpeningHours()[0].getClosingTime());
				assertEquals("DIN", r.getPaymentTypes()[0].getCode());
			}
		}
		GetRestaurant napoli = null;
		for (GetRestaurant r : pagina1.getRestaurant()) {
			// Keeps the restaurant with id 101 if page 1 has it.
			napoli = r.getRestaurantId() == 101 ? r : napoli;
		}
		assertEquals("Pizzaria Bella Napoli", napoli.getName());
		assertEquals("COBRANCA", napoli.getConfig()[0].getKey());
		assertEquals("MAIOR", napoli.getConfig()[0].getValue());
		// BigDecimal.equals also compares scale, so the value must come back as 10.00, not 10 or
		// 10.0.
		assertEquals(new BigDecimal("10.00"), napoli.getValorMinimoPedido());
	}

	@Test
	public void menuComesBackWithCategoriesItemsAndGarnishGroups() {
		new Agent(tela, tela.getAplicacao()).getMenu(101L);
		// 101 is the id of the pizzeria checked in the test above.
		GetMenuResp menu = (GetMenuResp) resposta();

		assertEquals(0, menu.getStatus().intValue());
		assertEquals(3, menu.getMenu().length);
		Category pizzas = menu.getMenu()[0];
		assertEquals("Pizzas", pizzas.getName());
		assertEquals(2, pizzas.getItens().length);
		ItemMenu meia = pizzas.getItens()[0];
		assertEquals("PZ01", meia.getCode());
		// The half-and-half item is marked as needing choices and carries three garnish groups.
		assertEquals("S", meia.getNeedChoices());
		assertEquals(3, meia.getChoices().length);
		// Index 1 is the second group; it must pick exactly one of five flavours.
		Garnish sabor2 = meia.getChoices()[1];
		assertEquals("SABOR2", sabor2.getType());
		assertEquals(1, sabor2.getMin());
		assertEquals(1, sabor2.getMax());
		assertEquals(5, sabor2.getGarnishItens().length);
		assertEquals("Calabresa", sabor2.getGarnishItens()[1].getDescription());
		assertEquals(new BigDecimal("21.00"), sabor2.getGarnishItens()[1].getUnitPrice());
		// The third group has a minimum of 0, so picking from it is optional.
		assertEquals(0, meia.getChoices()[2].getMin());
		ItemMenu simples = pizzas.getItens()[1];
		assertEquals("N", simples.getNeedChoices());
		// The plain pizza needs no choices and carries its own price, 38.00 with scale 2.
		assertEquals(new BigDecimal("38.00"), simples.getUnitPrice());
		assertEquals("Refrigerante lata", menu.getMenu()[1].getItens()[0].getDescription());
	}
}
