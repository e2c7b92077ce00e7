/*
 * Checks push registration and subscription through Robolectric. servicoGcm runs a GCM service
 * intent by hand, and inscricoesApos then waits on AsyncTask's serial executor and returns the
 * subscriptions the server recorded after a given count. Each test notes that count before it
 * acts, so only subscriptions caused by its own steps are compared, whatever earlier work left on
 * the server. Account, preference and notification state is read from Robolectric's shadows of the
 * application.
 */
package br.com.solvovia.ifood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.google.android.gcm.GCMRegistrar;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import br.com.solvovia.ifood.braz.GCMIntentService;
import br.com.solvovia.puxxa.PersistenceUtil;

import standin.StandInServer;

/**
 * Push: the registration Aplicacao.onCreate starts, the subscription of the device (and of the
 * user after registration or login) on the stand-in push endpoint, and the notification of a
 * message.
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

	private StandInServer server;
	private Aplicacao app;
	private SharedPreferences preferencias;

	@Before
	public void servidor() {
		// Keeps the server, the application and its default preferences for the assertions.
		server = StandIn.server();
		app = (Aplicacao) RuntimeEnvironment.getApplication();
		preferencias = PreferenceManager.getDefaultSharedPreferences(app);
	}

	private void contaGoogle() {
		// Adds a Google-type account; its name is sent as the subscription's account, and without
		// one nothing is sent.
		shadowOf(AccountManager.get(app)).addAccount(new Account("aparelho@exemplo.com.br", "com.google"));
	}

	/** Runs the intent the app (or the GCM stand-in) last started the GCM service with. */
	private void servicoGcm() {
		// Takes the next started service off the queue, checks that it is the app's
		// GCMIntentService, and calls onHandleIntent directly, so the work runs on the test
		// thread.
		Intent i = shadowOf(app).getNextStartedService();
		assertEquals(app.getPackageName() + ".GCMIntentService", i.getComponent().getClassName());
		Robolectric.buildService(GCMIntentService.class, i).create().get().onHandleIntent(i);
	}

	/** Waits for the subscriptions started so far to finish, and answers the new ones. */
	private List<Map<String, String>> inscricoesApos(int antes) {
		final boolean[] feito = {false};
		// The executor runs tasks one at a time in order, so the flag turns true only after every
		// task queued before it; subscriptions sent any other way are not waited for.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> feito[0] = true);
		StandIn.waitFor(() -> feito[0]);
		List<Map<String, String>> s = server.getSubscriptions();
		// Only entries after antes are returned.
		return s.subList(antes, s.size());
	}

	@Test
	public void registrationSubscribesTheDeviceAndLaterSendsItsSubscriberBack() {
		contaGoogle();
		int antes = server.getSubscriptions().size();
		servicoGcm();
		List<Map<String, String>> novas = inscricoesApos(antes);
		assertEquals(1, novas.size());
		Map<String, String> s = novas.get(0);
		assertEquals("braz-push-token", s.get("token"));
		assertEquals("braz", s.get("service"));
		// The first subscription has an empty subscriber because none is stored yet; the
		// subscriberId that comes back is what gets stored.
		assertEquals("", s.get("subscriber"));
		assertEquals("aparelho@exemplo.com.br", s.get("account"));
		assertEquals(GCMRegistrar.getRegistrationId(app), s.get("regid"));
		assertTrue(s.get("regid").startsWith(app.getString(R.string.google_project_id)));
		assertNull(s.get("login"));
		String id = s.get("subscriberId");
		assertEquals(id, preferencias.getString("PUSH_SUBSCRIBER", null));
		assertEquals(id, PersistenceUtil.readSubscriberProperties(app));

		// The next start finds the registration and subscribes it directly, with its id.
		app.onCreate();
		novas = inscricoesApos(antes + 1);
		assertEquals(1, novas.size());
		assertEquals(id, novas.get(0).get("subscriber"));
		assertEquals(s.get("regid"), novas.get(0).get("regid"));
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void aDeviceWithoutAGoogleAccountSendsNothing() {
		int antes = server.getSubscriptions().size();
		servicoGcm();
		// Without a Google account the service sends no subscription and stores no subscriber.
		assertEquals(0, inscricoesApos(antes).size());
		assertNull(preferencias.getString("PUSH_SUBSCRIBER", null));
	}

	@Test
	public void registeringAndLoggingInSubscribeTheUsersEmail() {
		contaGoogle();
		int antes = server.getSubscriptions().size();
		servicoGcm();
		// Waits out the device subscription, so register and login each add exactly one after it.
		inscricoesApos(antes);
		// a "+" in the e-mail reaches the push service as typed
		String email = "push+" + System.nanoTime() + "@exemplo.com.br";

		RegisterActivity cadastro = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		StandIn.fillRegister(cadastro, "Cliente Push", email, "11", "999990000", "segredo", "segredo");
		StandIn.action(cadastro);
		// Registration finishes later; the screen finishing marks it done.
		StandIn.waitFor(() -> cadastro.isFinishing());
		List<Map<String, String>> novas = inscricoesApos(antes + 1);
		assertEquals(1, novas.size());
		assertEquals(email, novas.get(0).get("login"));

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.email_field)).setText(email);
		((EditText) login.findViewById(R.id.senha_field)).setText("segredo");
		StandIn.action(login);
		StandIn.waitFor(() -> login.isFinishing());
		novas = inscricoesApos(antes + 2);
		assertEquals(1, novas.size());
		assertEquals(email, novas.get(0).get("login"));
		// After login, the subscriber sent is the same as the subscriberId recorded for that
		// entry.
		assertEquals(novas.get(0).get("subscriberId"), novas.get(0).get("subscriber"));
	}

	@Test
	public void aMessageBecomesANotificationThatOpensMain() {
		// Drops the service start left by the application's creation, so servicoGcm runs the one
		// deliverMessage starts.
		shadowOf(app).getNextStartedService();
		Bundle dados = new Bundle();
		dados.putString("msg", "Seu pedido saiu para entrega");
		GCMRegistrar.deliverMessage(app, dados);
		servicoGcm();

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> notas = shadowOf(nm).getAllNotifications();
		assertEquals(1, notas.size());
		Notification n = notas.get(0);
		// The title holds the app name, the text is the msg extra as sent, and the content intent
		// opens Main.
		assertTrue(n.extras.getCharSequence(Notification.EXTRA_TITLE).toString().contains(app.getString(R.string.app_name)));
		assertEquals("Seu pedido saiu para entrega", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent abre = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(Main.class.getName(), abre.getComponent().getClassName());
	}
}
