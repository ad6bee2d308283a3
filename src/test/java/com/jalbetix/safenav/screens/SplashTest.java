/*
 * Covers the splash screen's start-up check. A fix with location and network on leads home after
 * at least three seconds. Location off or network off shows a dialog with Retry and Exit. With no
 * fix at all, a cannot-detect dialog appears. awaitDialog waits up to 10 s of device time for the
 * newest alert dialog and checks that it is showing. setProvidersEnabled switches GPS and network
 * together, since turning off one alone would still leave a source of fixes.
 */
package com.jalbetix.safenav.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.View;

import com.jalbetix.safenav.AppTestBase;
import com.jalbetix.safenav.R;
import com.jalbetix.safenav.SingletonsHolder;
import com.jalbetix.safenav.map.MapMarker;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

import stubs.host.Device;

/** The start-up check of the splash screen. */
public class SplashTest extends AppTestBase {

	@Test
	public void withAFixGoesHomeAfterThreeSecondsCentredOnTheDevice() {
		open();
		reportFix(FIX_LATITUDE, FIX_LONGITUDE);
		assertTrue(Device.runUntil(() -> state().equals("UI_STATE_HOME"), 10000));
		// At least 3 s have passed since the clock reading taken before the activity was built.
		assertTrue(SystemClock.uptimeMillis() - openedAt >= 3000);
		assertTrue(activity.getActionBar().isShowing());

		// One more second lets the camera move onto the device.
		Device.run(1000);
		LatLng target = map().getCameraPosition().target;
		assertEquals(FIX_LATITUDE, target.latitude, 1e-5);
		assertEquals(FIX_LONGITUDE, target.longitude, 1e-5);
		assertEquals(17f, map().getCameraPosition().zoom, 0f);
		SingletonsHolder holder = field(activity, "singletonsHolder");
		// The map wrapper's only marker is the device location, drawn with the black
		// current-location icon.
		Map<MapMarker, Marker> markers = field(holder.mapWrapper, "markers");
		assertEquals(1, markers.size());
		Marker marker = markers.values().iterator().next();
		LatLng position = field(marker, "position");
		assertEquals(FIX_LATITUDE, position.latitude, 1e-9);
		assertEquals(R.drawable.current_location_black, (int) field(field(marker, "icon"), "resourceId"));
	}

	@Test
	public void locationOffShowsRetryExitAndRetryStartsOver() {
		// Both providers are off before the activity starts, so the first check already fails.
		setProvidersEnabled(false);
		open();
		AlertDialog dialog = awaitDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Location services are disabled"));

		// Providers come back on before Retry, and Retry starts the check again with the detecting
		// text shown; the fix reported after that takes the app home.
		setProvidersEnabled(true);
		reportFix(FIX_LATITUDE, FIX_LONGITUDE);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Device.run(100);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.textViewDetectingLocation).getVisibility());
		reportFix(FIX_LATITUDE, FIX_LONGITUDE);
		assertTrue(Device.runUntil(() -> state().equals("UI_STATE_HOME"), 10000));
	}

	@Test
	public void networkOffShowsRetryExitAndExitFinishes() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the check fails even though a fix is reported.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		open();
		reportFix(FIX_LATITUDE, FIX_LONGITUDE);
		AlertDialog dialog = awaitDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Network connectivity not available"));

		// The negative button is Exit, which finishes the activity.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Device.run(100);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void noFixWithinFiveSecondsShowsCannotDetectLocation() {
		open();
		// No fix is ever reported, so the dialog comes after the five-second limit, and the state
		// stays on the splash.
		AlertDialog dialog = awaitDialog();
		assertEquals("Cannot detect device location", shadowOf(dialog).getMessage().toString());
		assertEquals("UI_STATE_SPLASH", state());
	}

	private static AlertDialog awaitDialog() {
		assertTrue(Device.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	private static void setProvidersEnabled(boolean enabled) {
		shadowOf(Device.locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, enabled);
		shadowOf(Device.locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, enabled);
	}
}
