/*
 * Test helpers shared by the test classes. server starts the server once per JVM and calls
 * pointAt; waitFor drives the main looper until background answers land; open and next build the
 * screen an intent names; and the remaining methods fill forms and read texts and alerts. Tests in
 * the same JVM share the one server.
 */
package br.com.solvovia.ifood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import br.com.solvovia.ifood.ui.NavigationBar;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

/**
 * Starts the stand-in server once on a free port of 127.0.0.1 and points every address of the app
 * at it, before the app's classes read them.
 */
public class StandIn {
	/**
	 * Static, so it lives for the whole JVM; it is null until the first server call.
	 */
	private static StandInServer server;

	public static synchronized StandInServer server() {
		if (server == null) {
			try {
				// Port 0 is passed as is; pointAt then uses whatever getPort reports.
				server = StandInServer.start(0);
			} catch (Exception e) {
				// Wrapped unchecked so callers such as @Before methods need not declare it.
				throw new RuntimeException(e);
			}
			pointAt(server.getPort());
		}
		return server;
	}

	/** Points every address of the app at the stand-in server on this port. */
	public static void pointAt(int port) {
		// Every address shares this base of host and port, each with its own path.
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
		// The deadline is 15 seconds of wall-clock time, not of looper time.
		long end = System.currentTimeMillis() + 15000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					// fail throws an AssertionError, which the catch below does not take, so a
					// timeout is reported as a test failure.
					fail("timed out");
				}
				// Runs what is queued on the main looper, then sleeps so background threads can
				// get on; the condition is checked again before each round.
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
		} catch (Exception e) {
			// An exception thrown by the condition itself ends the wait, rethrown unchecked.
			throw new RuntimeException(e);
		}
		// A last idle runs whatever the answer that made the condition true has posted, before the
		// test reads the screens.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The app's start: the splash, then Main once its version check has answered. */
	public static ActivityController<Main> startMain() {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// Main is built from the intent the splash started after its three seconds.
		final ActivityController<Main> main = Robolectric.buildActivity(Main.class, shadowOf(splash).getNextStartedActivity()).setup();
		waitFor(() -> main.get().getAplicacao().getVersionOk() != null);
		return main;
	}

	/** Opens the screen of the intent, checking which it is. */
	public static <T extends Activity> T open(Intent intent, Class<T> cls) {
		// Fails before building anything if the intent names another screen.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Opens the screen the given one started last, checking which it is. */
	public static <T extends Activity> T next(Activity from, Class<T> cls) {
		// getNextStartedActivity takes the intent off the queue, so a second call sees the next
		// one.
		return open(shadowOf(from).getNextStartedActivity(), cls);
	}

	/** Taps the navigation bar's action button. */
	public static void action(Activity activity) {
		((NavigationBar) activity.findViewById(R.id.header)).getActionButton().performClick();
	}

	/** Fills the sign-up form: name, e-mail, DDD, phone, password and the repeated password. */
	public static void fillRegister(RegisterActivity register, String... values) {
		// values must hold six entries in this order; fewer throw ArrayIndexOutOfBoundsException.
		int[] ids = {R.id.nome_field, R.id.email_field, R.id.ddd_field, R.id.telefone_field, R.id.senha_field, R.id.repetir_senha_field};
		for (int i = 0; i < ids.length; i++) {
			((EditText) register.findViewById(ids[i])).setText(values[i]);
		}
	}

	public static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The message of the latest alert, or null. */
	public static String alertMessage() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Null when no alert has been shown or the latest one has no message.
		return d == null || shadowOf(d).getMessage() == null ? null : shadowOf(d).getMessage().toString();
	}
}
