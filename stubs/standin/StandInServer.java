/*
 * Stand-in server written for this project (not the real service): one JDK HTTP server on
 * 127.0.0.1 for everything the app reaches over the network. Paths:
 *   POST /ws-v2/WebService                     the SOAP web service (operations in WebService)
 *   GET  /api/subscribe?token&service&subscriber&pushservicetype&account&regid[&login]
 *                                              push subscription; answers the subscriber id as JSON
 *   POST /buscaTelefoneFornecedor.ajax         lead tracking (form email, cep_id, frn_id, ts)
 *   GET  /imagens/ce/logosgde/<file>           a restaurant logo (a generated PNG)
 *   GET  /imagens/ce/categorias/<group>/categoria_<name>.png   a category image (generated PNG)
 *   GET  /status?order=<number>&status=<NAME>  the restaurant's side: moves an order to AGUARDANDO,
 *                                              ENVIADO, RECEBIDO, SEM CONFIRMAÇÃO, RECUSADO, ERRO
 *                                              or CANCELADO
 * Data: the file named by the system property standin.data (default stubs/standin/data.txt).
 */
package standin;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class StandInServer {

	private HttpServer server;
	private WebService webService;
	private List<Map<String, String>> subscriptions = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> leadPosts = new ArrayList<Map<String, String>>();
	private Map<String, String> subscribers = new LinkedHashMap<String, String>();

	/** Starts the server on 127.0.0.1; port 0 takes a free port. */
	public static StandInServer start(int port) throws IOException {
		final StandInServer s = new StandInServer();
		s.webService = new WebService(Dados.carrega(System.getProperty("standin.data", "stubs/standin/data.txt")));
		s.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		s.server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				try {
					s.trata(ex);
				} catch (RuntimeException e) {
					e.printStackTrace();
					responde(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes("UTF-8"));
				} finally {
					ex.close();
				}
			}
		});
		s.server.start();
		return s;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Every push subscription received, in order: its query parameters plus the subscriber id answered. */
	public synchronized List<Map<String, String>> getSubscriptions() {
		return new ArrayList<Map<String, String>>(subscriptions);
	}

	/** Every lead-tracking post received, in order: email, cep_id, frn_id, ts. */
	public synchronized List<Map<String, String>> getLeadPosts() {
		return new ArrayList<Map<String, String>>(leadPosts);
	}

	/** The current status of an order (e.g. AGUARDANDO), or null for an unknown number. */
	public synchronized String getOrderStatus(long number) {
		return webService.statusDoPedido(number);
	}

	/** The card brand code an order was paid with, or null. */
	public synchronized String getOrderCard(long number) {
		return webService.bandeiraDoPedido(number);
	}

	/** The payments an order was sent with, each as its type and value (e.g. "CRE 5.00"), or null for an unknown number. */
	public synchronized List<String> getOrderPayments(long number) {
		return webService.pagamentosDoPedido(number);
	}

	/** What /status does: false for an unknown order or status name. */
	public synchronized boolean setOrderStatus(long number, String status) {
		return webService.mudaStatus(number, status);
	}

	/** The restaurant's side: closes (or opens again) a restaurant of the data file. */
	public synchronized void setClosed(int restaurantId, boolean closed) {
		webService.fecha(restaurantId, closed);
	}

	private synchronized void trata(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> query = parametros(ex.getRequestURI().getRawQuery());
		if (path.equals("/ws-v2/WebService") && ex.getRequestMethod().equals("POST")) {
			String op = null;
			try {
				Xml.No no = Xml.leOperacao(ex.getRequestBody());
				op = no.nome;
				Object resp = webService.executa(no);
				responde(ex, 200, "text/xml; charset=utf-8", Xml.resposta(op, resp).getBytes("UTF-8"));
			} catch (Exception e) {
				e.printStackTrace();
				responde(ex, 500, "text/xml; charset=utf-8", Xml.falha(op + ": " + e).getBytes("UTF-8"));
			}
		} else if (path.equals("/api/subscribe")) {
			subscribe(ex, query);
		} else if (path.equals("/buscaTelefoneFornecedor.ajax") && ex.getRequestMethod().equals("POST")) {
			Map<String, String> form = parametros(new String(le(ex.getRequestBody()), "UTF-8"));
			leadPosts.add(form);
			responde(ex, 200, "text/plain; charset=utf-8", "OK".getBytes("UTF-8"));
		} else if (path.matches("/imagens/ce/logosgde/[^/]+") || path.matches("/imagens/ce/categorias/[^/]+/categoria_[^/]+\\.png")) {
			responde(ex, 200, "image/png", imagem(path));
		} else if (path.equals("/status")) {
			String texto;
			int codigo;
			try {
				long numero = Long.parseLong(query.get("order"));
				if (webService.statusDoPedido(numero) == null) {
					codigo = 404;
					texto = "pedido desconhecido: " + numero;
				} else if (!webService.mudaStatus(numero, query.get("status"))) {
					codigo = 400;
					texto = "status desconhecido: " + query.get("status");
				} else {
					codigo = 200;
					texto = "OK " + numero + " " + webService.statusDoPedido(numero);
				}
			} catch (NumberFormatException e) {
				codigo = 400;
				texto = "parâmetro order inválido";
			}
			responde(ex, codigo, "text/plain; charset=utf-8", texto.getBytes("UTF-8"));
		} else {
			responde(ex, 404, "text/plain; charset=utf-8", "not found".getBytes("UTF-8"));
		}
	}

	/** Same device (regid) answers the same subscriber id; a new device gets the next one. */
	private void subscribe(HttpExchange ex, Map<String, String> q) throws IOException {
		String regid = q.get("regid");
		if (regid == null || regid.equals("") || q.get("token") == null || q.get("service") == null) {
			responde(ex, 400, "application/json", "{\"status\":\"error\",\"message\":\"token, service and regid are required\"}".getBytes("UTF-8"));
			return;
		}
		String id = subscribers.get(regid);
		if (id == null) {
			id = "sub-" + (subscribers.size() + 1);
			subscribers.put(regid, id);
		}
		Map<String, String> s = new LinkedHashMap<String, String>(q);
		s.put("subscriberId", id);
		subscriptions.add(s);
		responde(ex, 200, "application/json", ("{\"status\":\"success\",\"data\":{\"subscriber\":\"" + id + "\"}}").getBytes("UTF-8"));
	}

	/** A 48x48 solid square whose colour comes from the file name. */
	private static byte[] imagem(String nome) throws IOException {
		BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		int cor = Color.HSBtoRGB((nome.hashCode() & 0xff) / 255f, 0.6f, 0.85f);
		for (int x = 0; x < 48; x++) {
			for (int y = 0; y < 48; y++) {
				img.setRGB(x, y, cor);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private static Map<String, String> parametros(String raw) throws UnsupportedEncodingException {
		Map<String, String> m = new LinkedHashMap<String, String>();
		if (raw != null && raw.length() > 0) {
			for (String par : raw.split("&")) {
				int i = par.indexOf('=');
				String k = i < 0 ? par : par.substring(0, i);
				String v = i < 0 ? "" : par.substring(i + 1);
				m.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
			}
		}
		return m;
	}

	private static byte[] le(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		while ((n = in.read(b)) > 0) {
			out.write(b, 0, n);
		}
		return out.toByteArray();
	}

	private static void responde(HttpExchange ex, int codigo, String tipo, byte[] corpo) throws IOException {
		ex.getResponseHeaders().set("Content-Type", tipo);
		ex.sendResponseHeaders(codigo, corpo.length);
		OutputStream out = ex.getResponseBody();
		out.write(corpo);
		out.close();
	}

	public static void main(String[] args) throws IOException {
		StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("http://127.0.0.1:" + s.getPort());
	}
}
