package br.com.solvovia.ifood;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

import standin.StandInServer;

/**
 * Starts the stand-in server once on a free port of 127.0.0.1 and points every address of the app
 * at it, before the app's classes read them.
 */
public class StandIn {
	private static StandInServer server;

	public static synchronized StandInServer server() {
		if (server == null) {
			try {
				server = StandInServer.start(0);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			pointAt(server.getPort());
		}
		return server;
	}

	/** Points every address of the app at the stand-in server on this port. */
	public static void pointAt(int port) {
		String base = "http://127.0.0.1:" + port;
		System.setProperty("ifood.ws.url", base + "/ws-v2/WebService");
		System.setProperty("puxxa.url", base + "/api/subscribe");
		System.setProperty("puxxa.url.sandbox", base + "/api/subscribe");
		System.setProperty("ifood.lead.url", base + "/buscaTelefoneFornecedor.ajax");
		System.setProperty("ifood.logo.url", base + "/imagens/ce/logosgde/");
		System.setProperty("ifood.categoria.url", base + "/imagens/ce/categorias/$1/categoria_$2.png");
	}

	/** Runs the main looper until the condition holds (background calls answer meanwhile). */
	public static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 15000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					fail("timed out");
				}
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
