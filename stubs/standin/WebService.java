/*
 * Stand-in server written for this project (not the real web service): the SOAP operations the
 * app calls, answered from the data file (Dados) and the state kept here in memory: accounts per
 * company group, their delivery places and their orders.
 */
package standin;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.miretec.webservice.server.AccountCreationResp;
import com.miretec.webservice.server.CreatePlaceResp;
import com.miretec.webservice.server.GetDeliveryFeeResp;
import com.miretec.webservice.server.GetMenuResp;
import com.miretec.webservice.server.GetPlacesResp;
import com.miretec.webservice.server.GetRestaurantsResp;
import com.miretec.webservice.server.LoginResp;
import com.miretec.webservice.server.MakeOrderResp;
import com.miretec.webservice.server.PendingOrderResp;
import com.miretec.webservice.server.SearchLocationResp;
import com.miretec.webservice.server.VersionResp;

import standin.Dados.Grupo;
import standin.Dados.Item;
import standin.Dados.Local;
import standin.Dados.Opcao;
import standin.Dados.Restaurante;
import standin.Xml.No;

public class WebService {

	public static final String[] STATUS = {"AGUARDANDO", "ENVIADO", "RECEBIDO", "SEM CONFIRMAÇÃO", "RECUSADO", "ERRO", "CANCELADO"};
	private static final String[] DIAS = {"DOM", "SEG", "TER", "QUA", "QUI", "SEX", "SAB"};
	private static final int POR_PAGINA = 30;

	static class Conta {
		String grupo, email, senha, facebook, nome, telefone;
		Long ddd;
		BigDecimal creditoUsado = BigDecimal.ZERO;
	}

	static class Endereco {
		long id;
		Conta conta;
		Local local;
		int numero;
		String apelido, referencia;
	}

	static class PedidoFeito {
		long numero;
		Conta conta;
		Restaurante restaurante;
		String bandeira;
		List<String> status = new ArrayList<String>();
		List<String> pagamentos = new ArrayList<String>();
	}

	private Dados dados;
	private Map<String, Conta> contas = new LinkedHashMap<String, Conta>();
	private List<Endereco> enderecos = new ArrayList<Endereco>();
	private List<PedidoFeito> pedidos = new ArrayList<PedidoFeito>();

	public WebService(Dados dados) {
		this.dados = dados;
	}

	/** Runs the operation named by the request's Body element and answers its ...Resp object. */
	public Object executa(No op) throws Exception {
		No p = op.filhos.isEmpty() ? new No() : op.filhos.get(0);
		String n = op.nome;
		if (n.equals("version")) {
			return monta(VersionResp.class, version(p));
		} else if (n.equals("accountCreation")) {
			return monta(AccountCreationResp.class, accountCreation(p));
		} else if (n.equals("login")) {
			return monta(LoginResp.class, login(p));
		} else if (n.equals("getAddressCompl")) {
			return monta(GetPlacesResp.class, getAddressCompl(p));
		} else if (n.equals("createPlace")) {
			return monta(CreatePlaceResp.class, createPlace(p));
		} else if (n.equals("getAddressDetails")) {
			return monta(SearchLocationResp.class, getAddressDetails(p));
		} else if (n.equals("getRestaurants")) {
			return monta(GetRestaurantsResp.class, getRestaurants(p));
		} else if (n.equals("getMenu")) {
			return monta(GetMenuResp.class, getMenu(p));
		} else if (n.equals("getDeliveryFee")) {
			return monta(GetDeliveryFeeResp.class, getDeliveryFee(p));
		} else if (n.equals("makeOrder")) {
			return monta(MakeOrderResp.class, makeOrder(p));
		} else if (n.equals("pendingOrder")) {
			return monta(PendingOrderResp.class, pendingOrder(p));
		}
		throw new IllegalArgumentException("operação desconhecida: " + n);
	}

	// ---- operações

	private Map<String, Object> version(No p) {
		String v = p.texto("version");
		if (v == null || comparaVersao(v, dados.versaoMinima) < 0) {
			return erro("Atualização:A versão " + v + " do aplicativo não é mais aceita. Atualize para a versão " + dados.versaoMinima + " ou mais nova.");
		}
		return ok(null);
	}

	private Map<String, Object> accountCreation(No p) {
		String email = p.texto("email");
		if (email == null || email.indexOf('@') < 1) {
			return erro("Cadastro:Informe um e-mail válido.");
		} else if (p.texto("password") == null) {
			return erro("Cadastro:Informe a senha.");
		} else if (p.texto("name") == null) {
			return erro("Cadastro:Informe o nome.");
		} else if (contas.containsKey(chave(p.texto("companyGroup"), email))) {
			return erro("Cadastro:Já existe uma conta com este e-mail.");
		}
		Conta c = new Conta();
		c.grupo = p.texto("companyGroup");
		c.email = email;
		c.senha = p.texto("password");
		c.nome = p.texto("name");
		c.ddd = p.texto("areaCode") == null ? null : Long.valueOf(p.texto("areaCode"));
		c.telefone = p.texto("phone");
		contas.put(chave(c.grupo, email), c);
		return ok("CADASTRADO");
	}

	/** With the etc entry token=true the password is the Facebook id of that e-mail's identity. */
	private Map<String, Object> login(No p) {
		Conta c;
		if ("true".equals(p.etc().get("token"))) {
			String email = p.texto("email");
			String facebook = p.texto("password");
			if (email == null || facebook == null) {
				return erro("Login:Não foi possível entrar com o Facebook.");
			}
			c = contas.get(chave(p.texto("companyGroup"), email));
			if (c == null) {
				c = new Conta();
				c.grupo = p.texto("companyGroup");
				c.email = email;
				c.nome = email.substring(0, email.indexOf('@') < 0 ? email.length() : email.indexOf('@'));
				contas.put(chave(c.grupo, email), c);
			} else if (c.facebook != null && !c.facebook.equals(facebook)) {
				return erro("Login:Este e-mail já está ligado a outra conta do Facebook.");
			}
			c.facebook = facebook;
		} else {
			c = autentica(p);
			if (c == null) {
				return erro("Login:E-mail ou senha inválidos.");
			}
		}
		Map<String, Object> r = ok("LOGADO");
		r.put("name", c.nome);
		return r;
	}

	private Map<String, Object> getAddressCompl(No p) {
		Conta c = autentica(p);
		if (c == null) {
			return erro("Endereços:Entre com seu e-mail e senha novamente.");
		}
		List<Object> lista = new ArrayList<Object>();
		for (Endereco e : enderecos) {
			if (e.conta == c) {
				lista.add(place(e));
			}
		}
		Map<String, Object> r = ok(null);
		r.put("getPlace", lista);
		return r;
	}

	/** The same location and number of the same account give back the place already saved. */
	private Map<String, Object> createPlace(No p) {
		Conta c = autentica(p);
		if (c == null) {
			return erro("Endereço:Entre com seu e-mail e senha novamente.");
		}
		Local l = p.texto("locationId") == null ? null : dados.local(Long.parseLong(p.texto("locationId")));
		Integer numero = inteiro(p.texto("streetNumber"));
		if (l == null) {
			return erro("Endereço:Local não encontrado.");
		} else if (numero == null || numero < l.numeroDe || numero > l.numeroAte) {
			return erro("Endereço:Número inválido para este logradouro.");
		}
		Endereco e = null;
		for (Endereco x : enderecos) {
			if (x.conta == c && x.local == l && x.numero == numero) {
				e = x;
			}
		}
		if (e == null) {
			e = new Endereco();
			e.id = 5001 + enderecos.size();
			e.conta = c;
			e.local = l;
			e.numero = numero;
			enderecos.add(e);
		}
		e.apelido = p.texto("alias");
		e.referencia = p.texto("referencia");
		Map<String, Object> r = ok(null);
		r.put("placeId", e.id);
		r.put("placeIdDelivery", idEntrega(e));
		return r;
	}

	/**
	 * By CEP, by street (in a city and state, or anywhere), with the number when given; a state
	 * alone (the app also sends its name as the street) answers its cities as CIDADE_ entries; by
	 * coordinates the nearest location within 500 m, else coordx/coordy back in etc.
	 */
	private Map<String, Object> getAddressDetails(No p) {
		Map<String, String> etc = p.etc();
		String cep = p.texto("zipCode");
		String rua = p.texto("logradouro");
		Integer numero = inteiro(p.texto("streetNumber"));
		String cidade = vazioNulo(etc.get("cidade"));
		String estado = vazioNulo(etc.get("estado"));
		String cx = etc.get("coordx");
		String cy = etc.get("coordy");
		List<Object> achados = new ArrayList<Object>();
		Map<String, String> etcResp = new LinkedHashMap<String, String>();
		if (cx != null || cy != null) {
			Local perto = null;
			try {
				double lon = Double.parseDouble(cx), lat = Double.parseDouble(cy), menor = 0.5;
				for (Local l : dados.locais) {
					double d = Dados.distanciaKm(lat, lon, l.latitude, l.longitude);
					if (d <= menor) {
						menor = d;
						perto = l;
					}
				}
			} catch (RuntimeException e) {
				perto = null;
			}
			if (perto != null) {
				achados.add(location(perto));
			} else {
				etcResp.put("coordx", cx);
				etcResp.put("coordy", cy);
			}
		} else if (estado != null && cidade == null && (rua == null || Dados.normaliza(rua).equals(Dados.normaliza(estado)))) {
			List<String> cidades = dados.cidades.get(sigla(estado));
			for (int i = 0; cidades != null && i < cidades.size(); i++) {
				etcResp.put("CIDADE_" + (i + 1), cidades.get(i));
			}
		} else if (cep != null || rua != null) {
			String digitos = cep == null ? null : cep.replaceAll("\\D", "");
			for (Local l : dados.locais) {
				if ((digitos == null || (digitos.length() > 0 && l.cep == Long.parseLong(digitos)))
						&& (rua == null || Dados.normaliza(l.logradouro).contains(Dados.normaliza(rua)))
						&& (cidade == null || Dados.normaliza(l.cidade).equals(Dados.normaliza(cidade)))
						&& (estado == null || l.uf.equals(sigla(estado)))
						&& (numero == null || (numero >= l.numeroDe && numero <= l.numeroAte))) {
					achados.add(location(l));
				}
			}
		}
		Map<String, Object> r = ok(null);
		r.put("searchLocation", achados);
		r.put("etc", etcResp);
		return r;
	}

	/**
	 * The online (or, with LEAD=true, phone-only) restaurants whose delivery radius reaches the
	 * location or place, open ones first and nearest first, 30 a page when PAGINACAO is given.
	 */
	private Map<String, Object> getRestaurants(No p) {
		final Local l = localDoPedido(p);
		if (l == null) {
			return erro("Restaurantes:Endereço não encontrado.");
		}
		Map<String, String> etc = p.etc();
		boolean lead = "true".equals(etc.get("LEAD"));
		List<Restaurante> atendem = new ArrayList<Restaurante>();
		for (Restaurante r : dados.restaurantes.values()) {
			if (r.lead == lead && atende(r, l)) {
				atendem.add(r);
			}
		}
		Collections.sort(atendem, new Comparator<Restaurante>() {
			public int compare(Restaurante a, Restaurante b) {
				if (a.fechado != b.fechado) {
					return a.fechado ? 1 : -1;
				}
				return Double.compare(distancia(a, l), distancia(b, l));
			}
		});
		List<Restaurante> pagina = atendem;
		Integer numPagina = inteiro(etc.get("PAGINACAO"));
		if (numPagina != null) {
			int de = Math.max(0, (numPagina - 1) * POR_PAGINA);
			pagina = atendem.subList(Math.min(de, atendem.size()), Math.min(de + POR_PAGINA, atendem.size()));
		}
		if (pagina.isEmpty()) {
			return erro("Restaurantes:Nenhum restaurante " + (lead ? "para pedidos por telefone" : "com pedido online") + " atende este endereço.");
		}
		Map<String, String> etcResp = new LinkedHashMap<String, String>();
		etcResp.put("COUNT_RESTAURANTES_TOTAL", String.valueOf(atendem.size()));
		List<Object> lista = new ArrayList<Object>();
		for (Restaurante r : pagina) {
			lista.add(restaurant(r, p.texto("companyGroup")));
			etcResp.put("DISTANCIA_" + r.id, String.format(Locale.US, "%.2f", distancia(r, l)));
		}
		Map<String, Object> resp = ok(null);
		resp.put("restaurant", lista);
		resp.put("etc", etcResp);
		return resp;
	}

	private Map<String, Object> getMenu(No p) {
		Integer id = inteiro(p.texto("restaurantId"));
		Restaurante r = id == null ? null : dados.restaurantes.get(id);
		if (r == null || r.cardapio == null) {
			return erro("Cardápio:Este restaurante não tem cardápio para pedidos online.");
		}
		List<Object> categorias = new ArrayList<Object>();
		for (Dados.Categoria c : r.cardapio.categorias) {
			List<Object> itens = new ArrayList<Object>();
			for (Item i : c.itens) {
				itens.add(itemMenu(i));
			}
			categorias.add(mapa("name", c.nome, "itens", itens));
		}
		Map<String, Object> resp = ok(null);
		resp.put("menu", categorias);
		return resp;
	}

	/**
	 * The restaurant's fee (none to take away), the promo code's discount on the first payment,
	 * the payments sent echoed in their order, less the CRE ones (the credit is the server's to
	 * compute), then the account's credit as a CRE payment.
	 */
	private Map<String, Object> getDeliveryFee(No p) {
		No pedido = p.filho("restaurants");
		Integer id = pedido == null ? null : inteiro(pedido.texto("restaurantId"));
		Restaurante r = id == null ? null : dados.restaurantes.get(id);
		if (r == null || r.lead) {
			return erro("Pedido:Restaurante não encontrado.");
		}
		BigDecimal taxa = "true".equals(p.texto("indTogo")) || r.taxa == null ? BigDecimal.ZERO : r.taxa;
		BigDecimal itens = totalItens(pedido);
		String codigo = null;
		for (No pag : p.filhos("payment")) {
			if (pag.texto("promoCode") != null) {
				codigo = pag.texto("promoCode");
			}
		}
		BigDecimal desconto = BigDecimal.ZERO;
		if (codigo != null) {
			Dados.Cupom cupom = dados.cupons.get(codigo.toUpperCase());
			if (cupom == null) {
				return erro("Cupom:Código promocional inválido.");
			}
			desconto = cupom.percentual ? itens.multiply(cupom.valor).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP) : cupom.valor.min(itens);
		}
		List<Object> pagamentos = new ArrayList<Object>();
		for (No pag : p.filhos("payment")) {
			if ("CRE".equals(pag.texto("type"))) {
				continue;
			}
			pagamentos.add(mapa("type", pag.texto("type"), "value", decimal(pag.texto("value")), "change", decimal(pag.texto("change")),
					"promoCode", pag.texto("promoCode"), "deliveryFee", taxa, "discount", pagamentos.isEmpty() ? desconto : BigDecimal.ZERO));
		}
		if (pagamentos.isEmpty()) {
			pagamentos.add(mapa("type", "DIN", "deliveryFee", taxa, "discount", desconto, "promoCode", codigo));
		}
		Conta c = autentica(p);
		BigDecimal credito = credito(c);
		if (credito.signum() > 0) {
			pagamentos.add(mapa("type", "CRE", "value", credito, "deliveryFee", taxa, "discount", BigDecimal.ZERO));
		}
		Map<String, Object> resp = ok(null);
		resp.put("payments", pagamentos);
		resp.put("estimateTime", r.tempo);
		return resp;
	}

	/** Checks the user, the place, the restaurant, the items against the menu and the payment. */
	private Map<String, Object> makeOrder(No p) {
		Conta c = autentica(p);
		if (c == null) {
			return erro("Pedido:Entre com seu e-mail e senha novamente.");
		}
		Endereco e = null;
		for (Endereco x : enderecos) {
			if (x.conta == c && String.valueOf(x.id).equals(p.texto("placeId"))) {
				e = x;
			}
		}
		if (e == null) {
			return erro("Pedido:Escolha um endereço de entrega cadastrado.");
		}
		No pedido = p.filho("restaurants");
		Integer id = pedido == null ? null : inteiro(pedido.texto("restaurantId"));
		Restaurante r = id == null ? null : dados.restaurantes.get(id);
		if (r == null || r.lead || r.cardapio == null) {
			return erro("Pedido:Restaurante não encontrado.");
		} else if (r.fechado) {
			return erro("Pedido:O restaurante " + r.nome + " está fechado; abre às " + r.abre + ".");
		} else if (!atende(r, e.local)) {
			return erro("Pedido:O restaurante " + r.nome + " não entrega neste endereço.");
		} else if (pedido.filhos("itens").isEmpty()) {
			return erro("Pedido:O carrinho está vazio.");
		}
		for (No it : pedido.filhos("itens")) {
			String falha = confereItem(r, it);
			if (falha != null) {
				return erro("Pedido:" + falha);
			}
		}
		List<No> pags = p.filhos("payment");
		No pag = pags.isEmpty() ? null : pags.get(pags.size() - 1);
		String tipo = pag == null ? null : pag.texto("type");
		No cartao = pag == null ? null : pag.filho("creditCard");
		boolean aceito = "CC".equals(tipo)
				? cartao != null && cartao.texto("numero") != null && aceita(r, cartao.texto("codigoCartaoCredito"), "1")
				: aceita(r, tipo, "0");
		if (!aceito) {
			return erro("Pedido:Forma de pagamento não aceita por " + r.nome + ".");
		}
		BigDecimal itens = totalItens(pedido);
		if (r.minimo != null && itens.compareTo(r.minimo) < 0) {
			return erro("Pedido:O pedido mínimo de " + r.nome + " é R$ " + r.minimo.toPlainString().replace('.', ',') + ".");
		}
		PedidoFeito f = new PedidoFeito();
		f.numero = 100001 + pedidos.size();
		f.conta = c;
		f.restaurante = r;
		f.bandeira = cartao == null ? null : cartao.texto("codigoCartaoCredito");
		for (No x : pags) {
			BigDecimal v = decimal(x.texto("value"));
			f.pagamentos.add(x.texto("type") + " " + (v == null ? "-" : v.setScale(2, RoundingMode.HALF_UP).toPlainString()));
		}
		// The account's credit pays what it can of this order.
		c.creditoUsado = c.creditoUsado.add(credito(c).min(itens.add(r.taxa == null ? BigDecimal.ZERO : r.taxa)));
		pedidos.add(f);
		mudaStatus(f.numero, "AGUARDANDO");
		Map<String, Object> resp = ok(null);
		resp.put("number", f.numero);
		return resp;
	}

	/** The account's orders, newest first, each with its restaurant and its statuses, newest first. */
	private Map<String, Object> pendingOrder(No p) {
		Conta c = autentica(p);
		if (c == null) {
			return erro("Pedidos:Entre com seu e-mail e senha novamente.");
		}
		List<Object> lista = new ArrayList<Object>();
		for (int i = pedidos.size() - 1; i >= 0; i--) {
			PedidoFeito f = pedidos.get(i);
			if (f.conta == c) {
				List<Object> status = new ArrayList<Object>();
				for (String s : f.status) {
					status.add(mapa("description", s));
				}
				lista.add(mapa("restaurants", Collections.singletonList(mapa("name", f.restaurante.nome)), "status", status));
			}
		}
		Map<String, Object> resp = ok(null);
		resp.put("orders", lista);
		return resp;
	}

	// ---- o lado do restaurante

	public String statusDoPedido(long numero) {
		PedidoFeito f = pedido(numero);
		return f == null || f.status.isEmpty() ? null : f.status.get(0);
	}

	/** The card brand code an order was paid with, or null. */
	public String bandeiraDoPedido(long numero) {
		PedidoFeito f = pedido(numero);
		return f == null ? null : f.bandeira;
	}

	/** The payments the order was sent with, each as its type and value (e.g. "CRE 5.00"), or null. */
	public List<String> pagamentosDoPedido(long numero) {
		PedidoFeito f = pedido(numero);
		return f == null ? null : new ArrayList<String>(f.pagamentos);
	}

	/** The order of that number, or null. */
	private PedidoFeito pedido(long numero) {
		for (PedidoFeito f : pedidos) {
			if (f.numero == numero) {
				return f;
			}
		}
		return null;
	}

	/** Closes (or opens again) a restaurant: its "close" flag from now on. */
	public void fecha(int restaurante, boolean fechado) {
		dados.restaurantes.get(restaurante).fechado = fechado;
	}

	/** Puts the status (one of STATUS, accents and case aside) in front of the order's history. */
	public boolean mudaStatus(long numero, String status) {
		for (String s : STATUS) {
			if (Dados.normaliza(s).equals(Dados.normaliza(status == null ? "" : status.replace('_', ' ')))) {
				PedidoFeito f = pedido(numero);
				if (f != null) {
					f.status.add(0, s);
					return true;
				}
			}
		}
		return false;
	}

	// ---- respostas

	private Map<String, Object> place(Endereco e) {
		Local l = e.local;
		return mapa("placeId", e.id, "placeIdDelivery", idEntrega(e), "zipeCode", l.cep, "address", l.logradouro,
				"number", e.numero, "district", l.bairro, "city", l.cidade, "state", l.uf, "alias", e.apelido, "referencia", e.referencia);
	}

	private Map<String, Object> location(Local l) {
		return mapa("locationId", l.id, "zipeCode", l.cep, "address", l.logradouro, "district", l.bairro, "city", l.cidade, "state", l.uf);
	}

	private Map<String, Object> restaurant(Restaurante r, String grupo) {
		List<Object> horas = new ArrayList<Object>();
		for (String dia : DIAS) {
			horas.add(mapa("dayOfWeek", dia, "openingTime", hoje(r.abre), "closingTime", hoje(r.fecha)));
		}
		List<Object> pagamentos = new ArrayList<Object>();
		for (Dados.Pagamento pg : r.pagamentos) {
			pagamentos.add(mapa("code", pg.codigo, "type", pg.tipo, "description", pg.descricao));
		}
		return mapa("restaurantId", r.id, "name", r.nome, "description", r.descricao, "foodType", mapa("description", r.tipo),
				"avgPrice", r.precoMedio, "evaluation", new BigDecimal(r.avaliacao), "deliveryTime", r.tempo, "close", r.fechado ? "S" : "N",
				"logoUrl", r.logo, "address", r.local.logradouro, "number", r.numero, "district", r.local.bairro, "city", r.local.cidade,
				"state", r.local.uf, "zipeCode", r.local.cep, "telefone1", r.telefone, "companyGroup", grupo,
				"valorMinimoPedido", r.minimo, "openingHours", horas, "paymentTypes", pagamentos, "config", r.config);
	}

	/** unitMinPrice: the price plus the cheapest choice of each group, times its minimum. */
	private Map<String, Object> itemMenu(Item i) {
		List<Object> grupos = new ArrayList<Object>();
		BigDecimal minimo = i.preco;
		for (Grupo g : i.grupos) {
			List<Object> opcoes = new ArrayList<Object>();
			BigDecimal menor = null;
			for (Opcao o : g.opcoes) {
				opcoes.add(mapa("code", o.codigo, "description", o.descricao, "details", o.detalhes, "unitPrice", o.preco, "qty", BigDecimal.ZERO));
				menor = menor == null ? o.preco : menor.min(o.preco);
			}
			if (menor != null) {
				minimo = minimo.add(menor.multiply(new BigDecimal(g.minimo)));
			}
			grupos.add(mapa("type", g.tipo, "name", g.nome, "min", g.minimo, "max", g.maximo, "order", grupos.size() + 1, "garnishItens", opcoes));
		}
		return mapa("code", i.codigo, "description", i.descricao, "details", i.detalhes, "unitPrice", i.preco, "unitMinPrice", minimo,
				"needChoices", i.grupos.isEmpty() ? "N" : "S", "choices", grupos);
	}

	private static Map<String, Object> ok(String mensagem) {
		return mapa("status", 0, "message", mensagem);
	}

	private static Map<String, Object> erro(String mensagem) {
		return mapa("status", 1, "message", mensagem);
	}

	private static Map<String, Object> mapa(Object... chavesValores) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < chavesValores.length; i += 2) {
			m.put((String) chavesValores[i], chavesValores[i + 1]);
		}
		return m;
	}

	/**
	 * An object of class c with the map's values in the fields named by its keys (field names
	 * without "_"), each converted to the field's type: a map becomes an object of that type, or
	 * key/value entries for an array of entries; a list becomes an array or a list.
	 */
	static Object monta(Class<?> c, Map<String, ?> valores) throws Exception {
		Object o = c.newInstance();
		for (Map.Entry<String, ?> e : valores.entrySet()) {
			Field f = null;
			for (Field x : c.getDeclaredFields()) {
				if (x.getName().replace("_", "").equals(e.getKey())) {
					f = x;
				}
			}
			if (f == null) {
				throw new IllegalArgumentException(c.getName() + " has no field " + e.getKey());
			}
			if (e.getValue() != null) {
				f.setAccessible(true);
				f.set(o, converte(f.getType(), f.getGenericType(), e.getValue()));
			}
		}
		return o;
	}

	@SuppressWarnings("unchecked")
	private static Object converte(Class<?> tipo, Type generico, Object v) throws Exception {
		if (tipo.isArray()) {
			List<Object> elementos = new ArrayList<Object>();
			if (v instanceof Map) {
				for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
					elementos.add(mapa("key", e.getKey(), "value", e.getValue()));
				}
			} else {
				elementos.addAll((List<Object>) v);
			}
			Object a = Array.newInstance(tipo.getComponentType(), elementos.size());
			for (int i = 0; i < elementos.size(); i++) {
				Array.set(a, i, converte(tipo.getComponentType(), null, elementos.get(i)));
			}
			return a;
		} else if (List.class.isAssignableFrom(tipo)) {
			Class<?> el = (Class<?>) ((ParameterizedType) generico).getActualTypeArguments()[0];
			List<Object> l = new ArrayList<Object>();
			for (Object x : (List<Object>) v) {
				l.add(converte(el, null, x));
			}
			return l;
		} else if (Map.class.isAssignableFrom(tipo)) {
			return v;
		} else if (v instanceof Map) {
			return monta(tipo, (Map<String, ?>) v);
		} else if (tipo == String.class) {
			return v.toString();
		} else if (tipo == int.class || tipo == Integer.class) {
			return Integer.valueOf(v.toString());
		} else if (tipo == long.class || tipo == Long.class) {
			return Long.valueOf(v.toString());
		} else if (tipo == BigDecimal.class) {
			return new BigDecimal(v.toString());
		} else if (tipo == double.class || tipo == Double.class) {
			return Double.valueOf(v.toString());
		}
		return v;
	}

	// ---- apoio

	private static String chave(String grupo, String email) {
		return grupo + "|" + (email == null ? "" : email.toLowerCase());
	}

	/** The account of the request's company group, e-mail and password (or Facebook id). */
	private Conta autentica(No p) {
		Conta c = contas.get(chave(p.texto("companyGroup"), p.texto("email")));
		String senha = p.texto("password");
		if (c == null || senha == null || !(senha.equals(c.senha) || senha.equals(c.facebook))) {
			return null;
		}
		return c;
	}

	private BigDecimal credito(Conta c) {
		BigDecimal total = c == null ? null : dados.creditos.get(c.email.toLowerCase());
		return total == null ? BigDecimal.ZERO : total.subtract(c.creditoUsado).max(BigDecimal.ZERO);
	}

	private Local localDoPedido(No p) {
		if (p.texto("placeId") != null) {
			for (Endereco e : enderecos) {
				if (String.valueOf(e.id).equals(p.texto("placeId"))) {
					return e.local;
				}
			}
			return null;
		}
		return p.texto("locationId") == null ? null : dados.local(Long.parseLong(p.texto("locationId")));
	}

	private static double distancia(Restaurante r, Local l) {
		return Dados.distanciaKm(r.latitude, r.longitude, l.latitude, l.longitude);
	}

	private static boolean atende(Restaurante r, Local l) {
		return distancia(r, l) <= r.raioKm;
	}

	private static long idEntrega(Endereco e) {
		return e.local.id * 100000L + e.numero;
	}

	/** The payment code is one of the restaurant's, of the given type ("1" card brands, "0" others). */
	private static boolean aceita(Restaurante r, String codigo, String tipo) {
		for (Dados.Pagamento pg : r.pagamentos) {
			if (pg.codigo.equals(codigo) && pg.tipo.equals(tipo)) {
				return true;
			}
		}
		return false;
	}

	/** What is wrong with an order line, or null: the item, its price and its choices per group. */
	private static String confereItem(Restaurante r, No it) {
		Item item = r.cardapio.item(it.texto("code"));
		if (item == null) {
			return "O item " + it.texto("code") + " não está no cardápio de " + r.nome + ".";
		}
		BigDecimal preco = decimal(it.texto("unitPrice"));
		if (preco == null || preco.compareTo(item.preco) != 0) {
			return "O preço de " + item.descricao + " mudou; monte o pedido de novo.";
		}
		Map<String, Integer> escolhidos = new LinkedHashMap<String, Integer>();
		for (No ch : it.filhos("choices")) {
			Grupo g = null;
			for (Grupo x : item.grupos) {
				if (x.tipo.equals(ch.texto("type"))) {
					g = x;
				}
			}
			if (g == null) {
				return item.descricao + " não tem a escolha " + ch.texto("type") + ".";
			}
			int n = 0;
			for (Map<String, String> gi : garnishItens(ch)) {
				boolean existe = false;
				for (Opcao o : g.opcoes) {
					existe |= o.codigo.equals(gi.get("code"));
				}
				if (!existe) {
					return item.descricao + " não tem a opção " + gi.get("code") + ".";
				}
				n++;
			}
			escolhidos.put(g.tipo, n);
		}
		for (Grupo g : item.grupos) {
			if (g.minimo > 0 && (escolhidos.get(g.tipo) == null || escolhidos.get(g.tipo) == 0)) {
				return "Escolha " + g.nome.toLowerCase() + " para " + item.descricao + ".";
			}
		}
		return null;
	}

	/**
	 * The chosen items of a choices element. KSoapObjectParser writes the fields of all of them
	 * one after the other in a single garnishItens element, so a repeated name starts the next.
	 */
	private static List<Map<String, String>> garnishItens(No choices) {
		List<Map<String, String>> l = new ArrayList<Map<String, String>>();
		for (No gi : choices.filhos("garnishItens")) {
			Map<String, String> atual = null;
			for (No campo : gi.filhos) {
				if (atual == null || atual.containsKey(campo.nome)) {
					atual = new LinkedHashMap<String, String>();
					l.add(atual);
				}
				atual.put(campo.nome, campo.nulo ? null : campo.texto);
			}
		}
		return l;
	}

	/** As the app's ItemPedido.calculaValor: price times quantity plus each choice times its quantity. */
	private static BigDecimal totalItens(No pedido) {
		BigDecimal total = BigDecimal.ZERO;
		for (No it : pedido.filhos("itens")) {
			BigDecimal qtd = decimal(it.texto("qty"));
			BigDecimal preco = decimal(it.texto("unitPrice"));
			if (qtd != null && preco != null) {
				total = total.add(qtd.multiply(preco));
			}
			for (No ch : it.filhos("choices")) {
				for (Map<String, String> gi : garnishItens(ch)) {
					BigDecimal q = decimal(gi.get("qty"));
					BigDecimal soma = zero(decimal(gi.get("unitPrice"))).add(zero(decimal(gi.get("addition"))));
					total = total.add(soma.multiply(q == null ? BigDecimal.ZERO : q));
				}
			}
		}
		return total.setScale(2, RoundingMode.HALF_UP);
	}

	private static BigDecimal zero(BigDecimal b) {
		return b == null ? BigDecimal.ZERO : b;
	}

	private static BigDecimal decimal(String s) {
		try {
			return s == null ? null : new BigDecimal(s.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static Integer inteiro(String s) {
		try {
			return s == null ? null : Integer.valueOf(s.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static String vazioNulo(String s) {
		return s == null || s.trim().length() == 0 ? null : s.trim();
	}

	/** The state's abbreviation, given it or its name. */
	private String sigla(String estado) {
		for (Map.Entry<String, String> e : dados.estados.entrySet()) {
			if (Dados.normaliza(e.getKey()).equals(Dados.normaliza(estado)) || Dados.normaliza(e.getValue()).equals(Dados.normaliza(estado))) {
				return e.getKey();
			}
		}
		return null;
	}

	/** Today at the given HH:mm. */
	private static Calendar hoje(String hora) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hora.split(":")[0]));
		c.set(Calendar.MINUTE, Integer.parseInt(hora.split(":")[1]));
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	/** Numeric parts compared in order: 1.2 < 1.10. */
	static int comparaVersao(String a, String b) {
		String[] x = a.replaceAll("^\\D+", "").split("\\D+");
		String[] y = b.replaceAll("^\\D+", "").split("\\D+");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			long vx = i < x.length && x[i].length() > 0 ? Long.parseLong(x[i]) : 0;
			long vy = i < y.length && y[i].length() > 0 ? Long.parseLong(y[i]) : 0;
			if (vx != vy) {
				return vx < vy ? -1 : 1;
			}
		}
		return 0;
	}
}
