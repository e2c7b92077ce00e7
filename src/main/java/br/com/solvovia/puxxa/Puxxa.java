/*
 * Reads the device's GCM registration id and hands it, together with a user login, to a
 * SubscribeTask that runs in the background. registrar chooses between registering first and
 * subscribing at once, while subscribe always subscribes. getString looks up a string resource by
 * name at run time.
 */
package br.com.solvovia.puxxa;

import android.content.Context;

import com.google.android.gcm.GCMRegistrar;

/**
 * Entrada do SDK de Push: registro no GCM e inscrição do aparelho (e do usuário) no serviço.
 */
public class Puxxa {

	/**
	 * Sem registro no GCM, registra com o senderId; o id chega em PuxxaGCMService.onRegistered,
	 * que faz a inscrição. Com o registro já feito, inscreve direto.
	 */
	public static void registrar(Context context, String senderId, String user) {
		String regId = GCMRegistrar.getRegistrationId(context);
		if (regId == null || regId.equals("")) {
			GCMRegistrar.register(context, senderId);
		} else {
			new SubscribeTask(context, user, regId).execute();
		}
	}

	/**
	 * Inscreve de novo o aparelho registrado, agora com o login do usuário.
	 */
	public static void subscribe(Context context, String user) {
		// Unlike registrar, this does not check for an empty id, so it assumes that registration
		// has already succeeded.
		new SubscribeTask(context, user, GCMRegistrar.getRegistrationId(context)).execute();
	}

	/**
	 * O texto do recurso string com esse nome, ou null quando não existe.
	 */
	public static String getString(Context context, String name) {
		// getIdentifier returns 0 when the app's package has no string resource with that name,
		// and that case maps to null.
		int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
		return id == 0 ? null : context.getString(id);
	}
}
