/*
 * Launches the app's launcher screen, then each screen that screen starts, printing each one's
 * class name and the texts AppRun.texts collects from it. A toast is printed only when its text
 * differs from the last toast printed. AppRun.reset runs first, so the server records and the app
 * state start from the seed.
 */
package com.teldenex;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command (README): starts the replacement server, launches the manifest's launcher
 * activity in the Robolectric host and prints what each screen shows as the app moves on.
 * The normal test run leaves it out; run it with `mvn -B test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() {
		AppRun.reset();
		Intent intent = AppRun.app().getPackageManager().getLaunchIntentForPackage(AppRun.app().getPackageName());
		String toast = null;
		// Two passes follow the launcher screen and the screen it starts. Each pass runs the
		// looper with AppRun.run(300), prints the screen, then takes the intent that screen
		// started as the next one to launch; the last started intent is launched after the loop.
		for (int screen = 0; screen < 2; screen++) {
			Activity a = AppRun.launch(intent);
			AppRun.run(300);
			System.out.println("== " + a.getLocalClassName() + ": " + AppRun.texts(a));
			intent = AppRun.nextStarted();
			// A toast stays the latest until another replaces it, so comparing with the last
			// printed text keeps one toast from being printed on both passes.
			if (ShadowToast.getTextOfLatestToast() != null && !ShadowToast.getTextOfLatestToast().equals(toast))
				System.out.println("   toast: " + (toast = ShadowToast.getTextOfLatestToast()));
		}
		Activity last = AppRun.launch(intent);
		AppRun.run(500);
		System.out.println("== " + last.getLocalClassName() + ": " + AppRun.texts(last));
	}
}
