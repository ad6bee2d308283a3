/*
 * Feeds fixes into the app through Device and reads the model's device LocSourceBean to check
 * which fix LocSourceProviderImpl keeps. wifiFix reports network fixes with a chosen accuracy and
 * timestamp, then waits past the device's one-second delivery limit, so each assert sees the
 * result of that fix.
 */
package com.jalbetix.safenav.lib.locator_v2.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.location.LocationManager;

import com.jalbetix.safenav.AppTestBase;
import com.jalbetix.safenav.SafenavApp;
import com.jalbetix.safenav.lib.locator_v2.LocSourceBean;
import com.jalbetix.safenav.utils.DevConstants;

import org.junit.Test;

import stubs.host.Device;

/** The device's fixes reach the model by LocSourceProviderImpl's rules. */
public class DeviceLocationTest extends AppTestBase {

	@Test
	public void aMoreAccurateFixWinsALessAccurateOrOlderOneLosesAndZeroIsRefused() {
		openAtHome();
		// The first fix is openAtHome's GPS fix, with 8 m accuracy.
		assertEquals(FIX_LATITUDE, lsb().getLatitude(), 1e-9);
		assertEquals(LocSourceBean.LOC_RELIABILITY_TYPE_RL, lsb().getLocReliabilityType());

		// At 50 m this network fix is less accurate than the current 8 m fix, so the latitude
		// stays.
		wifiFix(51.5170, 50f, System.currentTimeMillis());
		assertEquals(FIX_LATITUDE, lsb().getLatitude(), 1e-9);

		// 3 m beats the current 8 m, so this fix replaces it.
		wifiFix(51.5172, 3f, System.currentTimeMillis());
		assertEquals(51.5172, lsb().getLatitude(), 1e-9);

		// Timestamped three minutes ago, this fix is refused even at 1 m accuracy.
		wifiFix(51.5180, 1f, System.currentTimeMillis() - 3 * 60 * 1000);
		assertEquals(51.5172, lsb().getLatitude(), 1e-9);

		// A fix at exactly (0, 0) is refused, whatever its accuracy.
		Device.reportFix(LocationManager.GPS_PROVIDER, 0, 0, 1f);
		Device.run(1100);
		assertEquals(51.5172, lsb().getLatitude(), 1e-9);
	}

	@Test
	public void thePlayServicesClientDeliversFusedFixesAndNmeaStaysOff() {
		// The flags are static, so try/finally restores them even when an assert fails. With both
		// Android-API sources off, only the Play services client can supply the fix.
		DevConstants.ignoreLocSourceAndroidApiGPS = true;
		DevConstants.ignoreLocSourceAndroidApiNetwork = true;
		try {
			openAtHome();
			assertEquals(LocSourceBean.LOC_PROVIDER_GOOGLE_PLAY, lsb().getLocProvider());
			assertEquals(LocSourceBean.LOC_SOURCE_FUSED, lsb().getLocSource());
			assertEquals(FIX_LATITUDE, lsb().getLatitude(), 1e-9);
		} finally {
			DevConstants.ignoreLocSourceAndroidApiGPS = false;
			DevConstants.ignoreLocSourceAndroidApiNetwork = false;
		}
		// No GPS health object and no GPS status listener mean that NMEA processing was never
		// started.
		assertNull(SafenavApp.getSingletonsHolder().locSourceProvider.getLocSourceGPSHealth());
		assertTrue(org.robolectric.Shadows.shadowOf(Device.locationManager()).getGpsStatusListeners().isEmpty());
	}

	@Test
	public void aFixSentenceFromSeveralConstellationsStampsTheGpsHealth() {
		// Only the device is booted; no activity is needed for this unit-level check.
		Device.boot();
		LocSourceGPSHealthImpl health = new LocSourceGPSHealthImpl();
		LocSourceNmeaUtils.processNmeaLine(health, "$GNGGA,123519,5130.930,N,00005.532,W,1,08,0.9,545.4,M,46.9,M,,*45");
		// The stamp is a realtime value, so any good sentence leaves it above zero.
		assertTrue(health.getLastNmeaGoodCoordsRealtime() > 0);
	}

	private static void wifiFix(double latitude, float accuracy, long time) {
		Device.reportFix(LocationManager.NETWORK_PROVIDER, latitude, FIX_LONGITUDE, accuracy, time);
		// the device hands on a provider's fixes at most once a second
		Device.run(1100);
	}

	private static LocSourceBean lsb() {
		return model().getDeviceLocationLsb();
	}
}
