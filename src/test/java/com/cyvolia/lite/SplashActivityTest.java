/*
 * Robolectric tests of the splash screen. The first test opens the app through its launcher intent
 * and waits until the activity finishes. It then checks that at least 3000 ms passed and that
 * HomePageActivity was started next. The second test presses back during the splash and checks
 * that no activity is started afterwards.
 */
package com.cyvolia.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	@Test
	public void launcherOpensHomePageAfterTheSplashAndFinishes() throws Exception {
		// The activity class comes from the launcher intent for the package rather than being
		// named, so the test also covers which activity the manifest opens first.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.cyvolia.lite");
		long started = System.currentTimeMillis();
		@SuppressWarnings("unchecked")
		ActivityController<Activity> splash = Robolectric.buildActivity(
				(Class<Activity>) Class.forName(launch.getComponent().getClassName()), launch).setup();

		// Polls every 50 ms in real time and gives up after 15000 ms, so a splash that never
		// finishes cannot hang the test.
		while (!splash.get().isFinishing() && System.currentTimeMillis() - started < 15000) {
			Thread.sleep(50);
		}
		// The splash must have lasted at least 3000 ms; finishing sooner fails here even if the
		// next activity is right.
		assertTrue(System.currentTimeMillis() - started >= 3000);

		Intent next = shadowOf(splash.get()).getNextStartedActivity();
		assertEquals(HomePageActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void backDuringTheSplashOpensNoHomePage() throws Exception {
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		splash.get().onBackPressed();
		assertTrue(splash.get().isFinishing());
		// Destroying the activity after back lets the test see whether a start that was already
		// scheduled is still delivered.
		splash.pause().stop().destroy();
		// 3500 ms is longer than the 3000 ms splash, so any delayed start would have come due by
		// the check below.
		Thread.sleep(3500);
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
	}
}
