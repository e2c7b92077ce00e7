/*
 * Reads and writes a single subscriber id in a properties file kept in the app's private storage.
 */
package br.com.solvovia.puxxa;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Guarda o id de inscrição num arquivo de propriedades do próprio app.
 */
public class PersistenceUtil {
	private static final String FILE = "puxxa.properties";
	private static final String SUBSCRIBER = "subscriber";

	/**
	 * O id guardado, ou "" quando não há.
	 */
	public static String readSubscriberProperties(Context context) {
		Properties p = new Properties();
		try {
			FileInputStream in = context.openFileInput(FILE);
			try {
				p.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			// A missing or unreadable file counts as no id, so the first run returns the empty
			// string rather than failing.
			return "";
		}
		return p.getProperty(SUBSCRIBER, "");
	}

	public static void saveSubscriberProperties(Context context, String subscriber) throws IOException {
		Properties p = new Properties();
		// Each save builds a fresh set holding only this key, which replaces the file's previous
		// contents.
		p.setProperty(SUBSCRIBER, subscriber);
		// MODE_PRIVATE overwrites the file and keeps it readable only by this app.
		FileOutputStream out = context.openFileOutput(FILE, Context.MODE_PRIVATE);
		try {
			p.store(out, null);
		} finally {
			out.close();
		}
	}
}
