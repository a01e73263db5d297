/*
 * Starts the app the way a launcher does. It resolves the package's MAIN/LAUNCHER activity, waits
 * up to 50 times 100 ms for that splash to finish, then builds the activity the splash started
 * from its recorded intent. The test passes when that activity is the list screen, its item list
 * is shown, and the default list is stored as the last selection.
 */
package org.torvavia.einkaufszettel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as its launcher would (README): the MAIN/LAUNCHER activity of the manifest, then
 * the activity that its splash opens.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void launcherShowsListScreen() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo ri = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launch, 0).get(0);
		Activity splash = Robolectric.buildActivity(
				Class.forName(ri.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
		// The loop sleeps real time because the splash finishes only after some delay. Idling
		// afterwards runs any work it posted.
		for (int i = 0; i < 50 && !splash.isFinishing(); i++)
			Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(splash.isFinishing());

		Intent next = shadowOf(splash).getNextStartedActivity();
		Activity a = Robolectric.buildActivity(
				Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
				.setup().get();
		assertTrue(a instanceof einkaufszettel);
		assertTrue(a.findViewById(R.id.listArtikel).isShown());
		assertEquals("Standard-Einkaufszettel", new mysqlite(a).getLastSelectedEinkaufszettel());
	}
}
