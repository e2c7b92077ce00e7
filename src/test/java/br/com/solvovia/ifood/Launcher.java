/*
 * Brings the app up from SplashScreen against the server on the standin.port property (8080 by
 * default). It prints each screen it reaches, stopping once Main has an answer to its version
 * check.
 */
package br.com.solvovia.ifood;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app (SplashScreen) against the stand-in server on -Dstandin.port (default 8080) and
 * prints the screen it reaches. Run through the README's command, not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void launch() {
		StandIn.pointAt(Integer.getInteger("standin.port", 8080));
		Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		System.out.println("Screen: " + splash.getClass().getSimpleName());
		// Runs three seconds of queued main-looper work so the splash starts its next activity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = shadowOf(splash).getNextStartedActivity();
		// Main is built from the intent the splash started, so it gets the same extras.
		final Main main = Robolectric.buildActivity(Main.class, next).setup().get();
		StandIn.waitFor(() -> main.getAplicacao().getVersionOk() != null);
		System.out.println("Screen: " + main.getClass().getSimpleName() + " (version accepted: "
				+ main.getAplicacao().getVersionOk() + ")");
	}
}
