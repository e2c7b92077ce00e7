/*
 * Checks the splash screen's timing under the app's own Application class: after three seconds of
 * looper time it starts Main and finishes, and if back is pressed and the screen destroyed before
 * then, nothing is started.
 */
package br.com.solvovia.ifood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

	@Test
	public void splashOpensMainAfterThreeSeconds() {
		StandIn.server();
		// The test environment must run the app's own application class, Aplicacao.
		assertEquals(Aplicacao.class, RuntimeEnvironment.getApplication().getClass());
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(Main.class.getName(), next.getComponent().getClassName());
		assertEquals(true, splash.isFinishing());
	}

	@Test
	public void backDuringTheSplashOpensNothing() {
		StandIn.server();
		ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
		splash.get().onBackPressed();
		assertEquals(true, splash.get().isFinishing());
		// The screen is destroyed before its three seconds pass, so the idle that follows shows
		// whether the delayed start was dropped.
		splash.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
	}
}
