/*
 * Tests the audio alert screen: its distance text, vibration, ping sound and flashing label near
 * crime; quiet far away; and a crime without a location. Every MediaPlayer the app creates is
 * counted as one ping, through a create listener set before each test. Time moves with idle, which
 * advances the main looper's clock and runs whatever falls due. The ping schedule is counted in
 * pings at set points on that clock.
 */
package com.jalbetix.safenav.screens.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import com.jalbetix.safenav.AppTestBase;
import com.jalbetix.safenav.R;
import com.jalbetix.safenav.data.CrimeBean;
import com.jalbetix.safenav.data.CrimeLocationBean;
import com.jalbetix.safenav.data.LocalCrimes;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import stubs.host.Device;

/** The audio alert near crime. */
public class AlertOnScreenTest extends AppTestBase {
	/**
	 * A fresh list per test instance, so the counts start from zero.
	 */
	private final List<MediaPlayer> pings = new ArrayList<MediaPlayer>();

	@Before
	public void listenForPings() {
		ShadowMediaPlayer.setCreateListener((player, shadow) -> pings.add(player));
	}

	@Test
	public void nearACrimeItAlertsVibratesAndPingsOnTheBackOffSchedule() throws Exception {
		openWithData();
		chooseInDrawer("Audio Alert");
		assertEquals("UI_STATE_ALERT_ON", state());
		// 300 ms lets the screen compute the distance, vibrate and play the first ping.
		Device.run(300);

		// the fix is 22 m north of a spot with four crimes
		assertEquals("You are 22 m from the area with high crime levels", text(R.id.textViewDescription3));
		TextView alert = (TextView) activity.findViewById(R.id.textViewAlertText);
		assertEquals("ALERT", alert.getText().toString());
		assertEquals(View.VISIBLE, alert.getVisibility());

		// One 300 ms vibration.
		assertEquals(300, shadowOf(vibrator()).getMilliseconds());
		assertEquals(1, pings.size());
		// it played to its end, and then its player was released
		assertEquals(250, shadowOf(pings.get(0)).getCurrentPositionRaw());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(pings.get(0)).getState());
		// openFd needs the asset stored uncompressed
		AssetFileDescriptor ping = activity.getAssets().openFd("sounds/ping.mp3");
		assertTrue(ping.getLength() > 0);

		// pings at 0, 5, 30 and 60 s, then every 60 s
		idle(4000);
		assertEquals(1, pings.size());
		idle(1000);
		assertEquals(2, pings.size());
		idle(24000);
		assertEquals(2, pings.size());
		idle(1000);
		assertEquals(3, pings.size());
		idle(30000);
		assertEquals(4, pings.size());
		idle(59000);
		assertEquals(4, pings.size());
		idle(1000);
		assertEquals(5, pings.size());

		// it flashes: the colour flips every half second or so
		Set<Integer> colors = new HashSet<Integer>();
		// Twelve samples 100 ms apart span 1.2 s, long enough to see both colours.
		for (int i = 0; i < 12; i++) {
			idle(100);
			colors.add(alert.getCurrentTextColor());
		}
		assertEquals(Set.of(0xff8080ff, 0xff0000ff), colors);

		// closing resets the schedule: the next alert pings at once
		activity.findViewById(R.id.panelFragmentsHost).findViewById(R.id.imageViewClose).performClick();
		assertEquals("UI_STATE_HOME", state());
		chooseInDrawer("Audio Alert");
		// Reopening the screen pings at once instead of waiting for the next step of the old
		// schedule.
		assertEquals(6, pings.size());
	}

	@Test
	public void farFromCrimeItIsQuietAndNewFixesRecentreTheMap() {
		// north-east of the fix: the data file has no crime within 30 m
		double latitude = FIX_LATITUDE + 0.0010;
		// 0.0010 degrees north and 0.0015 east of the main fix.
		double longitude = FIX_LONGITUDE + 0.0015;
		openAtHome(latitude, longitude);
		Device.runUntil(() -> model().getCurCrimesData() != null, 10000);
		chooseInDrawer("Audio Alert");
		Device.run(300);

		assertEquals("You are in a low crime area", text(R.id.textViewDescription3));
		assertEquals(View.GONE, activity.findViewById(R.id.textViewAlertText).getVisibility());
		// No vibration and no player created means no alert was raised.
		assertEquals(0, shadowOf(vibrator()).getMilliseconds());
		assertEquals(0, pings.size());

		Device.run(5000);
		// After 5 s a fix 0.0005 degrees further north is reported, and the map recentres on it
		// within 1 s.
		reportFix(latitude + 0.0005, longitude);
		Device.run(1000);
		assertEquals(latitude + 0.0005, map().getCameraPosition().target.latitude, 1e-5);
	}

	@Test
	public void aCrimeWithoutALocationIsSkippedInTheDistance() {
		CrimeBean unplaced = new CrimeBean();
		CrimeBean placed = new CrimeBean();
		placed.location = new CrimeLocationBean();
		placed.location.latitude = FIX_LATITUDE;
		placed.location.longitude = FIX_LONGITUDE;
		// The unplaced crime comes first, so the distance loop must skip it to reach the placed
		// one, which sits exactly at the fix and gives 0.
		LocalCrimes crimes = new LocalCrimes(null, new CrimeBean[] {unplaced, placed}, "2026-10", -1);
		assertEquals(0, LocalCrimes.calcMinDistance(crimes, FIX_LATITUDE, FIX_LONGITUDE), 0.01);
	}

	private static void idle(long millis) {
		// Moves only the main looper's clock and runs the tasks that fall due, so minutes of
		// schedule pass at once.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private Vibrator vibrator() {
		return (Vibrator) activity.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
	}
}
