/*
 * Checks app start on an ActivityHome built straight from Robolectric, without AppTestBase, so no
 * PoliceApiServer runs and no fix is reported. Before the class runs, the JVM's default
 * uncaught-exception handler is swapped for one that records into handedOn; after the class, the
 * original is restored. Because the recorder is installed before any test builds the app, the app
 * finds the recorder already in place. anUncaughtExceptionIsHandedOnToTheHandlerThatWasThereBefore
 * then checks that the app passes exceptions on to it.
 */
package com.jalbetix.safenav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalbetix.safenav.screens.ActivityHome;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubs.host.Device;

/** The app opens. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/** What reaches the handler that was in place before the app's. */
	private static final List<Throwable> handedOn = new ArrayList<Throwable>();
	/**
	 * Kept only so restoreTheHandler can put it back, so other test classes see the normal
	 * handler.
	 */
	private static Thread.UncaughtExceptionHandler jvmHandler;

	@BeforeClass
	public static void recordWhatTheAppHandsOn() {
		jvmHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, x) -> handedOn.add(x));
	}

	@AfterClass
	public static void restoreTheHandler() {
		Thread.setDefaultUncaughtExceptionHandler(jvmHandler);
	}

	@Test
	public void opensWithDrawerAndSplashAndRunsTheLocationProviderWhileResumed() {
		// Unlike AppTestBase.open there is no Device.boot here; only Play services and permissions
		// are set up.
		Device.installPlayServices();
		Device.grantLocationPermissions();
		ActivityController<ActivityHome> controller = Robolectric.buildActivity(ActivityHome.class).setup();
		ActivityHome activity = controller.get();

		assertTrue(activity.getApplication() instanceof SafenavApp);
		assertTrue(activity.getActionBar() != null);
		assertFalse(activity.getActionBar().isShowing()); // hidden on the splash screen
		assertEquals("UI_STATE_SPLASH", SafenavApp.getSingletonsHolder().model.getCurrentStateId());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.textViewDetectingLocation).getVisibility());
		assertTrue(activity.findViewById(R.id.mapFragmentMain) != null);

		ListView drawer = (ListView) activity.findViewById(R.id.common_drawer_menu_list);
		// Exactly three rows, in the order checked below.
		assertEquals(3, drawer.getAdapter().getCount());
		String[] labels = {"Audio Alert", "Help", "About"};
		for (int i = 0; i < labels.length; i++) {
			View row = drawer.getAdapter().getView(i, null, drawer);
			assertEquals(labels[i], ((TextView) row.findViewById(R.id.listItemTextView)).getText().toString());
		}

		// the Android-API helper asks the device for GPS and network fixes while resumed
		assertFalse(shadowOf(Device.locationManager()).getLocationUpdateListeners().isEmpty());
		// Pausing removes every location listener, so location updates only run while the activity
		// is resumed.
		controller.pause();
		assertTrue(shadowOf(Device.locationManager()).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void anUncaughtExceptionIsHandedOnToTheHandlerThatWasThereBefore() throws Exception {
		Throwable boom = new RuntimeException("boom");
		// The thread's unchecked exception goes to the default handler chain; join waits until it
		// has been handled, before the list is checked.
		Thread worker = new Thread(() -> {
			throw (RuntimeException) boom;
		});
		worker.start();
		worker.join();
		assertTrue(handedOn.contains(boom));
	}

	@Test
	public void withoutPlayServicesShowsTheirErrorDialogAndSkipsTheSetup() {
		// Play services are not installed here, so the check fails during setup.
		ActivityHome activity = Robolectric.buildActivity(ActivityHome.class).setup().get();

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog != null && dialog.isShowing());
		// No drawer layout means the normal content view was never set.
		assertEquals(null, activity.findViewById(R.id.drawerLayoutMain));
		assertTrue(shadowOf(Device.locationManager()).getLocationUpdateListeners().isEmpty());
	}
}
