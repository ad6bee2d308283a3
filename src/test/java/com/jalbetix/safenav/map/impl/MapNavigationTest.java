/*
 * Checks how the map reports its mode in textViewMapDragStatus while it is dragged, tapped and
 * animated. Each test first waits 1.5 s after the data loads, so the camera is resting before
 * anything is measured. The helpers touch and tap send raw events through the decor view, as a
 * finger would. The last test checks that a touch interceptor covers the map outside the home
 * state.
 */
package com.jalbetix.safenav.map.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import com.jalbetix.safenav.AppTestBase;
import com.jalbetix.safenav.R;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import stubs.host.Device;

/** Dragging and animating the map. */
public class MapNavigationTest extends AppTestBase {

	@Test
	public void aDragIsUserControlThenStillAndLeavingTheLoadedAreaLoadsAgain() {
		openWithData();
		Device.run(1500);
		// Taken after the wait, so it is a resting position to compare against.
		LatLng before = map().getCameraPosition().target;

		float[] point = pointIn(mapView(), 0.5f, 0.5f);
		touch(MotionEvent.ACTION_DOWN, point);
		// Twelve moves of 30 px, 20 ms apart, drag the finger 360 px to the right in total.
		for (int i = 0; i < 12; i++) {
			point[0] += 30;
			touch(MotionEvent.ACTION_MOVE, point);
			Device.run(20);
		}
		assertEquals("Mode: map user control", text(R.id.textViewMapDragStatus));
		touch(MotionEvent.ACTION_UP, point);
		assertTrue(Device.runUntil(() -> text(R.id.textViewMapDragStatus).equals("Mode: map still"), 2000));
		// the map follows the finger: dragged to the right, it shows what lies west
		assertTrue(map().getCameraPosition().target.longitude < before.longitude);
		// The drag is purely horizontal, so the latitude must be unchanged to within 1e-9.
		assertEquals(before.latitude, map().getCameraPosition().target.latitude, 1e-9);

		// The first request loaded the data; a second one means the drag left the loaded area and
		// the data loads again.
		assertTrue(Device.runUntil(() -> police.requests().size() == 2, 5000));
	}

	@Test
	public void theMapTakesNoTouchWhileAnAnimationRuns() {
		openWithData();
		Device.run(1500);
		// This starts a camera animation; the tap below must be ignored until it ends, so the
		// state stays HOME.
		activity.centerMapOnDeviceLocation();
		assertEquals("Mode: map animation", text(R.id.textViewMapDragStatus));
		float[] point = pointIn(mapView(), 0.5f, 0.6f);
		touch(MotionEvent.ACTION_DOWN, point);
		touch(MotionEvent.ACTION_UP, point);
		assertEquals("UI_STATE_HOME", state());

		assertTrue(Device.runUntil(() -> text(R.id.textViewMapDragStatus).equals("Mode: map still"), 2000));
		// The same point tapped once the map is still opens the area details.
		tap(mapView(), 0.5f, 0.6f);
		assertEquals("UI_STATE_AREA_DETAILS", state());
	}

	@Test
	public void aTapOnTheMapIsAnimationUntilTheCameraStandsOnItsTarget() {
		openWithData();
		Device.run(1500);
		float[] point = pointIn(mapView(), 0.5f, 0.6f);
		touch(MotionEvent.ACTION_DOWN, point);
		Device.run(40);
		touch(MotionEvent.ACTION_UP, point);
		assertEquals("UI_STATE_AREA_DETAILS", state());
		List<LatLng> targets = new ArrayList<LatLng>();
		List<String> statuses = new ArrayList<String>();
		// The predicate always returns false, so this samples the camera and status on every step
		// for the full 600 ms.
		Device.runUntil(() -> {
			targets.add(map().getCameraPosition().target);
			statuses.add(text(R.id.textViewMapDragStatus));
			return false;
		}, 600);

		// By the end of the 600 ms, the last sample is taken as the resting target.
		LatLng end = targets.get(targets.size() - 1);
		assertEquals("Mode: map still", statuses.get(statuses.size() - 1));
		int moving = 0;
		for (int i = 0; i < targets.size(); i++) {
			// Exact comparison: any sample not at the resting target counts as moving, and it must
			// show animation mode.
			if (targets.get(i).latitude != end.latitude || targets.get(i).longitude != end.longitude) {
				moving++;
				assertEquals("Mode: map animation", statuses.get(i));
			}
		}
		// the camera passes through the animation rather than jumping at its end
		assertTrue(moving > 3);
	}

	@Test
	public void outsideHomeTheTouchInterceptorCoversTheMap() {
		openWithData();
		Device.run(1500);
		View interceptor = activity.findViewById(R.id.panelMapTouchInterceptor);
		assertEquals(View.GONE, interceptor.getVisibility());
		// the alert screen leaves the lower part of the map uncovered
		activity.setState("UI_STATE_ALERT_ON");
		assertEquals(View.VISIBLE, interceptor.getVisibility());
		Device.run(500);

		LatLng before = map().getCameraPosition().target;
		float[] point = pointIn(mapView(), 0.5f, 0.6f);
		touch(MotionEvent.ACTION_DOWN, point);
		// A 200 px drag down on the covered part must not move the camera at all, so the delta
		// below is 0.
		point[1] += 200;
		touch(MotionEvent.ACTION_MOVE, point);
		touch(MotionEvent.ACTION_UP, point);
		Device.run(500);
		assertEquals(before.latitude, map().getCameraPosition().target.latitude, 0);
	}
}
