/*
 * Turns each incoming push message into a status-bar notification. The parent service handles the
 * intent first. Then the "msg" extra becomes the ticker and body text, and tapping the
 * notification opens Main with the notification id as an extra.
 */
package br.com.solvovia.ifood.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import br.com.solvovia.ifood.Main;
import br.com.solvovia.ifood.R;
import br.com.solvovia.puxxa.PuxxaGCMService;

/**
 * {@link PuxxaGCMService} default para recebimento de notificações vindas do
 * serviço do Google para mensagens via Android.
 */
public class GCMIntentServiceDefault extends PuxxaGCMService {

	@Override
	protected void onMessage(Context context, Intent intent) {
		super.onMessage(context, intent);

		String message = intent.getStringExtra("msg");
		Log.d("message ", message);

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent notificationIntent = new Intent(context, Main.class);
		// The low 32 bits of the clock serve both as the notification id and as the PendingIntent
		// request code. Messages arriving in different milliseconds therefore get separate
		// notifications, and each has its own PendingIntent.
		int id = (int) System.currentTimeMillis();
		notificationIntent.putExtra("NOTIFICATION_ID", id);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// FLAG_CANCEL_CURRENT drops any earlier PendingIntent with the same request code, so the
		// Main intent always carries this id.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, id,
				notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		Notification note = new Notification(R.drawable.icon,
				"Notificação do " + getString(R.string.app_name) + ": "
						+ message, System.currentTimeMillis());
		note.contentIntent = pendingIntent;
		note.extras.putCharSequence(Notification.EXTRA_TITLE, "Notificação do "
				+ getString(R.string.app_name));
		note.extras.putCharSequence(Notification.EXTRA_TEXT, message);
		// Sound, lights and vibration use the system defaults, and auto-cancel removes the
		// notification once tapped.
		note.defaults |= Notification.DEFAULT_SOUND;
		note.defaults |= Notification.DEFAULT_LIGHTS;
		note.defaults |= Notification.DEFAULT_VIBRATE;
		note.flags |= Notification.FLAG_AUTO_CANCEL;

		notificationManager.notify(id, note);
	}
}
