/*
 * Stand-in server written for this project (not the real web service): reads the SOAP requests
 * the app's ksoap2 replacement sends and writes the replies KSoapResultParser reads back.
 */
package standin;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Parses an incoming SOAP envelope with a namespace-aware DOM parser into a tree of No nodes,
 * taking the first element inside Body as the operation, and builds replies as plain strings:
 * resposta wraps the object in an operation-named Response element under return, and falha writes
 * a Client fault. Replies are written by reflection over declared non-static fields, with elemento
 * and campos recursing into each other. Null values are left out, BigDecimal is written in plain
 * form, and dates are formatted in the default time zone but always labelled with the fixed text
 * -03:00.
 */
public class Xml {

	public static final String SOAP = "http://schemas.xmlsoap.org/soap/envelope/";
	public static final String NAMESPACE = "http://server.webservice.miretec.com/";
	private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

	/** Um elemento do pedido: nome local, texto (só sem filhos), filhos na ordem; nulo para xsi:nil. */
	public static class No {
		public String nome;
		public String texto;
		public boolean nulo;
		public List<No> filhos = new ArrayList<No>();

		public No filho(String nome) {
			for (No n : filhos) {
				if (n.nome.equals(nome)) {
					return n;
				}
			}
			return null;
		}

		public List<No> filhos(String nome) {
			List<No> l = new ArrayList<No>();
			for (No n : filhos) {
				if (n.nome.equals(nome)) {
					l.add(n);
				}
			}
			return l;
		}

		/** Texto do filho com esse nome; null se não há, se é nil ou se está vazio. */
		public String texto(String nome) {
			No n = filho(nome);
			if (n == null || n.nulo || n.texto == null || n.texto.trim().length() == 0) {
				return null;
			}
			return n.texto.trim();
		}

		/** As entradas key/value do filho etc. */
		public Map<String, String> etc() {
			Map<String, String> m = new LinkedHashMap<String, String>();
			No etc = filho("etc");
			if (etc != null) {
				for (No e : etc.filhos) {
					m.put(e.texto("key"), e.filho("value") == null || e.filho("value").nulo ? null : e.filho("value").texto);
				}
			}
			return m;
		}
	}

	/**
	 * Lê o envelope e devolve o primeiro elemento do Body (a operação); seu primeiro filho é o
	 * parâmetro arg0.
	 */
	public static No leOperacao(InputStream in) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		Element raiz = f.newDocumentBuilder().parse(in).getDocumentElement();
		Element body = primeiroFilho(raiz, "Body");
		Element op = body == null ? null : primeiroFilho(body, null);
		if (op == null) {
			throw new IllegalArgumentException("envelope sem operação no Body");
		}
		return no(op);
	}

	private static Element primeiroFilho(Element pai, String nome) {
		for (Node n = pai.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (nome == null || nome.equals(n.getLocalName()))) {
				return (Element) n;
			}
		}
		return null;
	}

	private static No no(Element e) {
		No no = new No();
		no.nome = e.getLocalName();
		no.nulo = "true".equals(e.getAttributeNS(XSI, "nil"));
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				no.filhos.add(no((Element) n));
			}
		}
		if (no.filhos.isEmpty()) {
			no.texto = e.getTextContent();
		}
		return no;
	}

	/** O envelope de resposta da operação, com o objeto ...Resp escrito em return. */
	public static String resposta(String operacao, Object resp) throws IllegalAccessException {
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><S:Envelope xmlns:S=\"" + SOAP + "\"><S:Body>");
		sb.append("<ns2:" + operacao + "Response xmlns:ns2=\"" + NAMESPACE + "\">");
		elemento(sb, "return", resp);
		sb.append("</ns2:" + operacao + "Response></S:Body></S:Envelope>");
		return sb.toString();
	}

	public static String falha(String mensagem) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><S:Envelope xmlns:S=\"" + SOAP + "\"><S:Body><S:Fault>"
				+ "<faultcode>S:Client</faultcode><faultstring>" + escapa(mensagem) + "</faultstring>"
				+ "</S:Fault></S:Body></S:Envelope>";
	}

	/**
	 * Escreve os campos declarados do objeto como KSoapResultParser os lê: elemento = nome do campo
	 * sem "_"; array ou lista = o elemento repetido; Map = entry/key/value; o array etc = um só
	 * elemento etc com um entry por item; null fica de fora.
	 */
	private static void campos(StringBuilder sb, Object o) throws IllegalAccessException {
		for (Field f : o.getClass().getDeclaredFields()) {
			if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic()) {
				continue;
			}
			f.setAccessible(true);
			Object v = f.get(o);
			String nome = f.getName().replace("_", "");
			if (v == null) {
				continue;
			}
			if (v.getClass().isArray() && nome.equals("etc")) {
				Object[] entradas = (Object[]) v;
				if (entradas.length > 0) {
					sb.append("<etc>");
					for (Object e : entradas) {
						elemento(sb, "entry", e);
					}
					sb.append("</etc>");
				}
			} else if (v instanceof Map) {
				Map<?, ?> m = (Map<?, ?>) v;
				if (!m.isEmpty()) {
					sb.append("<" + nome + ">");
					for (Map.Entry<?, ?> e : m.entrySet()) {
						sb.append("<entry>");
						elemento(sb, "key", e.getKey());
						elemento(sb, "value", e.getValue());
						sb.append("</entry>");
					}
					sb.append("</" + nome + ">");
				}
			} else if (v.getClass().isArray()) {
				for (Object e : (Object[]) v) {
					elemento(sb, nome, e);
				}
			} else if (v instanceof Collection) {
				for (Object e : (Collection<?>) v) {
					elemento(sb, nome, e);
				}
			} else {
				elemento(sb, nome, v);
			}
		}
	}

	private static void elemento(StringBuilder sb, String nome, Object v) throws IllegalAccessException {
		if (v == null) {
			return;
		}
		sb.append("<" + nome + ">");
		if (v instanceof BigDecimal) {
			sb.append(((BigDecimal) v).toPlainString());
		} else if (v instanceof Date || v instanceof Calendar) {
			// KSoapResultParser reads only this pattern, with the offset as literal text.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'-03:00'");
			sb.append(df.format(v instanceof Date ? (Date) v : ((Calendar) v).getTime()));
		} else if (v instanceof String || v instanceof Number || v instanceof Boolean || v instanceof Character) {
			sb.append(escapa(v.toString()));
		} else {
			campos(sb, v);
		}
		sb.append("</" + nome + ">");
	}

	private static String escapa(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
