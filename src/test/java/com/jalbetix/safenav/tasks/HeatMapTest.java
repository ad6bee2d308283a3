package com.jalbetix.safenav.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import com.jalbetix.safenav.AppTestBase;
import com.jalbetix.safenav.R;
import com.jalbetix.safenav.SingletonsHolder;
import com.jalbetix.safenav.data.LatLongRect;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.maps.android.heatmaps.HeatmapTileProvider;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import stubs.host.Device;

/** The crime heat map from the police API. */
public class HeatMapTest extends AppTestBase {

	@Test
	public void loadsTheCrimesOfTwoAndAHalfTimesTheViewAndDrawsThem() {
		openWithData();
		SingletonsHolder holder = field(activity, "singletonsHolder");
		LatLongRect view = holder.mapWrapper.getBoundsCoordinates();

		List<Map<String, String>> requests = police.requests();
		assertEquals(1, requests.size());
		// poly holds five "lat,lng" corners joined by ':'. Corners 0 and 2 are read as the top
		// right and the bottom left.
		String[] corners = requests.get(0).get("poly").split(":");
		assertEquals(5, corners.length);
		String[] topRight = corners[0].split(",");
		String[] bottomLeft = corners[2].split(",");
		double latitudeSpan = view.latitudeTopRight - view.latitudeBottomLeft;
		double longitudeSpan = view.longitudeTopRight - view.longitudeBottomLeft;
		// Each side grows by three quarters of the view's span. For example, a view 0.01 degrees
		// tall gives a top 0.0075 higher and a bottom 0.0075 lower, for 0.025 in all: two and a
		// half times the view.
		assertEquals(view.latitudeTopRight + 0.75 * latitudeSpan, Double.parseDouble(topRight[0]), 1e-9);
		assertEquals(view.longitudeTopRight + 0.75 * longitudeSpan, Double.parseDouble(topRight[1]), 1e-9);
		assertEquals(view.latitudeBottomLeft - 0.75 * latitudeSpan, Double.parseDouble(bottomLeft[0]), 1e-9);
		assertEquals(view.longitudeBottomLeft - 0.75 * longitudeSpan, Double.parseDouble(bottomLeft[1]), 1e-9);

		Calendar month = Calendar.getInstance();
		// The month is taken 63 days back by the wall clock. Calendar counts months from 0, hence
		// the +1 in the yyyy-mm text.
		month.setTimeInMillis(System.currentTimeMillis() - 63L * 24 * 3600 * 1000);
		assertEquals(String.format("%04d-%02d", month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1), requests.get(0).get("date"));

		// all crimes of the data file but the two far away
		int loaded = model().getCurCrimesData().crimes.length;
		assertEquals(police.crimeCount() - 2, loaded);
		List<TileOverlay> overlays = field(map(), "tileOverlays");
		assertEquals(1, overlays.size());
		HeatmapTileProvider provider = field(overlays.get(0), "tileProvider");
		// The provider's private mData must hold one point for each loaded crime, and mRadius must
		// be 80.
		assertEquals(loaded, ((Collection<?>) field(provider, "mData")).size());
		assertEquals(80, (int) field(provider, "mRadius"));

		// Matches a status such as "57 crimes in 1.23 sec": the count, then seconds with exactly
		// two decimals.
		assertTrue(text(R.id.textViewLoadData).matches(loaded + " crimes in \\d+\\.\\d\\d sec"));
		assertEquals("Police crime data loaded", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withNoServerShowsTheErrorAndRetriesAfterFiveSeconds() {
		police.stop();
		openAtHome();
		// runUntil returns false once 10 s of real time pass, so a missing toast fails the
		// assertion instead of hanging the test.
		assertTrue(Device.runUntil(() -> ShadowToast.shownToastCount() == 1, 10000));
		long firstError = SystemClock.uptimeMillis();
		assertEquals("Error loading police crime data", ShadowToast.getTextOfLatestToast());
		assertEquals("Error ...", text(R.id.textViewLoadData));

		assertTrue(Device.runUntil(() -> ShadowToast.shownToastCount() == 2, 10000));
		// Device.runUntil moves the looper's uptime in step with real time, so at least 5000 ms
		// between the two toasts means the retry waited five seconds.
		assertTrue(SystemClock.uptimeMillis() - firstError >= 5000);
	}
}
