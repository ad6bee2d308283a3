/*
 * Base for Robolectric tests that drive ActivityHome against a PoliceApiServer. Before each test,
 * startPoliceApi starts the server and resets the static DevConstants tunables and
 * ActivityHome.forceDataReload. Tests change these statics, and the values could otherwise carry
 * into the next test. A test calls open, openAtHome or openWithData, each of which builds on the
 * one before it. It then drives the app with back, chooseInDrawer, touch and tap, and lets device
 * time pass with Device.run. After each test, finishApp waits for pending work, finishes the
 * activity and stops the server. The field helper reads private state of the app by reflection.
 */
package com.jalbetix.safenav;

import static org.junit.Assert.assertTrue;

import android.location.LocationManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalbetix.safenav.data.Model;
import com.jalbetix.safenav.map.impl.CustomMapFragment;
import com.jalbetix.safenav.screens.ActivityHome;
import com.jalbetix.safenav.utils.DevConstants;
import com.google.android.gms.maps.GoogleMap;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import stubs.host.Device;
import stubs.police.PoliceApiServer;

/** Runs the app as README's start does: police stand-in, Play services, permissions, a GPS fix. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/** Inside the police stand-in's data, 22 m north of a spot with four crimes. */
	public static final double FIX_LATITUDE = 51.5155;
	public static final double FIX_LONGITUDE = -0.0922;

	protected PoliceApiServer police;
	protected ActivityController<ActivityHome> controller;
	/**
	 * Stays null until open() runs; finishApp relies on that to skip tests that never built the
	 * activity.
	 */
	protected ActivityHome activity;
	/** The main looper's clock when the activity was built. */
	protected long openedAt;

	@Before
	public void startPoliceApi() throws Exception {
		police = PoliceApiServer.start().useAsHttpProxy();
		// DevOptionsScreenTest writes these statics, so every test starts again from the DEF_
		// values.
		DevConstants.tmp_NoiseCoeff_1 = DevConstants.DEF_tmp_NoiseCoeff_1;
		DevConstants.tmp_NoiseCoeff_3 = DevConstants.DEF_tmp_NoiseCoeff_3;
		DevConstants.tmp_NoiseCoeff_6 = DevConstants.DEF_tmp_NoiseCoeff_6;
		DevConstants.tmp_Radius = DevConstants.DEF_tmp_Radius;
		// Cleared so that a reload requested by an earlier test is not still pending when this
		// test starts.
		ActivityHome.forceDataReload = false;
	}

	@After
	public void finishApp() {
		// Null when the test only called Device.boot or app code directly and never opened the
		// activity.
		if (activity != null) {
			// a load or a search still under way would land in the next test
			SingletonsHolder holder = field(activity, "singletonsHolder");
			// Waits up to 6 s of device time for no request in progress and no progress dialog.
			// The result is not checked, so teardown goes on after the limit either way.
			Device.runUntil(() -> !this.<Boolean>field(activity, "isInsideRequest")
					&& field(holder.dialogManager, "curProgressDialog") == null, 6000);
			// The activity is finished before the server stops.
			activity.finish();
		}
		police.stop();
	}

	/** Opens the app on a device with Play services; the splash screen shows. */
	protected ActivityHome open() {
		// Boot, Play services and permissions come first, because setup() runs the whole
		// create-to-resume sequence, which checks them. StartTest shows that without Play services
		// an error dialog appears and setup is skipped.
		Device.boot();
		Device.installPlayServices();
		Device.grantLocationPermissions();
		// Read before setup(), so the splash's wait is measured from before onCreate.
		openedAt = SystemClock.uptimeMillis();
		controller = Robolectric.buildActivity(ActivityHome.class).setup();
		activity = controller.get();
		return activity;
	}

	/** Opens the app and lets the device report a fix until the home screen shows. */
	protected ActivityHome openAtHome() {
		return openAtHome(FIX_LATITUDE, FIX_LONGITUDE);
	}

	protected ActivityHome openAtHome(double latitude, double longitude) {
		open();
		// The fix goes in with 8 m accuracy; the wait allows up to 10 s of device time, and
		// assertTrue fails the test if the home state never comes.
		reportFix(latitude, longitude);
		assertTrue(Device.runUntil(() -> state().equals("UI_STATE_HOME"), 10000));
		return activity;
	}

	/** Opens the app at home and waits for the crimes around the fix. */
	protected ActivityHome openWithData() {
		openAtHome();
		// The crimes come from PoliceApiServer, after the home screen asks for them.
		assertTrue(Device.runUntil(() -> model().getCurCrimesData() != null, 10000));
		return activity;
	}

	/** The hardware back key, as the activity gets it. */
	protected void back() {
		// Calls onKeyDown directly instead of dispatching through the window, so no view sees the
		// key first.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** Taps the drawer's row with this label. */
	protected void chooseInDrawer(String label) {
		ListView list = (ListView) activity.findViewById(R.id.common_drawer_menu_list);
		// getView with a null convertView builds a fresh row for each index, only so its label can
		// be read.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (label.equals(((TextView) row.findViewById(R.id.listItemTextView)).getText().toString())) {
				// Passes the index as both position and id; the 100 ms afterwards lets posted
				// click handling run.
				list.performItemClick(row, i, i);
				Device.run(100);
				return;
			}
		}
		// Fails when no row has exactly this label, for example when a toggle row currently shows
		// its other text.
		throw new AssertionError("no row " + label);
	}

	protected static void reportFix(double latitude, double longitude) {
		Device.reportFix(LocationManager.GPS_PROVIDER, latitude, longitude, 8f);
	}

	/** The point of the window at the given fractions of the view's width and height. */
	protected static float[] pointIn(View view, float fractionX, float fractionY) {
		int[] location = new int[2];
		view.getLocationInWindow(location);
		// For a view at window position (0, 100) that is 480 by 800, fractions 0.5 and 0.6 give
		// (240, 580).
		return new float[] {location[0] + fractionX * view.getWidth(), location[1] + fractionY * view.getHeight()};
	}

	/** A finger's touch of the screen, as the window gets it. */
	protected void touch(int action, float[] point) {
		long now = SystemClock.uptimeMillis();
		// Each event gets the current time as both its down time and event time, with no meta
		// state.
		MotionEvent event = MotionEvent.obtain(now, now, action, point[0], point[1], 0);
		activity.getWindow().getDecorView().dispatchTouchEvent(event);
		// Recycled only after dispatch has returned, since the event is not needed after that.
		event.recycle();
	}

	protected void tap(View view, float fractionX, float fractionY) {
		float[] point = pointIn(view, fractionX, fractionY);
		touch(MotionEvent.ACTION_DOWN, point);
		// 40 ms between down and up.
		Device.run(40);
		touch(MotionEvent.ACTION_UP, point);
		// long enough for a camera animation that the tap starts to end
		Device.run(500);
	}

	protected View mapView() {
		return activity.findViewById(R.id.mapFragmentMain);
	}

	protected static Model model() {
		// Static, and reached through SafenavApp instead of the activity, so wait predicates can
		// call it from any test.
		return SafenavApp.getSingletonsHolder().model;
	}

	protected static String state() {
		return model().getCurrentStateId();
	}

	protected String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected GoogleMap map() {
		return ((CustomMapFragment) activity.getFragmentManager().findFragmentById(R.id.mapFragmentMain)).getMap();
	}

	/** Reads a field that the app or a stand-in keeps to itself. */
	@SuppressWarnings("unchecked")
	protected static <T> T field(Object owner, String name) {
		// Walks from the runtime class up through its superclasses, so fields declared in a parent
		// are found; the first class that declares the name wins. The cast is unchecked, so asking
		// for the wrong type only fails when the caller uses the result.
		for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(owner);
			} catch (NoSuchFieldException x) {
				// look in the superclass
			} catch (IllegalAccessException x) {
				throw new AssertionError(x);
			}
		}
		// Reached once even Object lacks the field.
		throw new AssertionError("no field " + name + " in " + owner.getClass());
	}

}
