/*
 * Tests the heat map toggle, the back key in each state and how the drawer interacts with the
 * action bar. The heat map's visibility is read by reflection: from the first overlay in the map's
 * tileOverlays, and from the menu adapter's isHeatMapVisible, which drives the toggle's label.
 * centerMapItem reads the options menu again on each call because the menu is rebuilt when
 * invalidated.
 */
package com.jalbetix.safenav.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MenuItem;

import com.jalbetix.safenav.AppTestBase;
import com.jalbetix.safenav.R;
import com.google.android.gms.maps.model.TileOverlay;

import org.junit.Test;

import java.util.List;

import stubs.host.Device;

/** The heat map on/off, the back key and the drawer. */
public class MenuTest extends AppTestBase {

	@Test
	public void theToggleHidesAndShowsTheHeatMapAndTheLabelFollows() {
		openWithData();
		// Overlay 0 is the heat map that openWithData's crimes produced.
		List<TileOverlay> overlays = field(map(), "tileOverlays");
		CommonMenuAdapter adapter = field(activity, "menuAdapter");

		// The same item id is used for both calls: the first hides the heat map and the second
		// shows it again.
		activity.onMenuSelected(MenuItemDefinition.MENU_TURN_OFF_MAP, "Turn Off Heat Map");
		assertFalse(field(overlays.get(0), "visible"));
		assertFalse(field(adapter, "isHeatMapVisible"));

		activity.onMenuSelected(MenuItemDefinition.MENU_TURN_OFF_MAP, "Turn On Heat Map");
		assertTrue(field(overlays.get(0), "visible"));
		assertTrue(field(adapter, "isHeatMapVisible"));
	}

	@Test
	public void aHeatMapHiddenBeforeTheDataComesStaysHidden() {
		openAtHome();
		// Toggled before the crimes arrive, so the overlay that is made later must start hidden.
		activity.onMenuSelected(MenuItemDefinition.MENU_TURN_OFF_MAP, "Turn Off Heat Map");
		assertTrue(Device.runUntil(() -> model().getCurCrimesData() != null, 10000));
		List<TileOverlay> overlays = field(map(), "tileOverlays");
		assertFalse(field(overlays.get(0), "visible"));
	}

	@Test
	public void backReturnsHomeFromScreensIsIgnoredOnSplashAndAlertAndFinishesOnHome() {
		open();
		// Back on the splash screen is ignored.
		back();
		assertEquals("UI_STATE_SPLASH", state());
		reportFix(FIX_LATITUDE, FIX_LONGITUDE);
		assertTrue(Device.runUntil(() -> state().equals("UI_STATE_HOME"), 10000));

		activity.onMenuSelected(MenuItemDefinition.MENU_ENABLE_ALERT, "Audio Alert");
		// Back is also ignored while the alert is on.
		back();
		assertEquals("UI_STATE_ALERT_ON", state());
		// setState puts the app straight into the search state, with no menu step.
		activity.setState("UI_STATE_SEARCH");
		back();
		assertEquals("UI_STATE_HOME", state());
		assertFalse(activity.isFinishing());
		// On the home screen back finishes the activity; from the search screen it only returned
		// home.
		back();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void theOpenDrawerHidesTheActionBarItemAndAScreenTitleLocksTheDrawer() {
		openAtHome();
		DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawerLayoutMain);
		assertTrue(centerMapItem().isVisible());
		drawer.openDrawer(Gravity.START);
		// 500 ms lets the drawer's open and close animations end.
		Device.run(500);
		assertFalse(centerMapItem().isVisible());
		drawer.closeDrawers();
		Device.run(500);
		assertTrue(centerMapItem().isVisible());

		activity.onMenuSelected(MenuItemDefinition.MENU_HELP, "Help");
		Device.run(100);
		// While a screen such as Help is shown, the drawer stays locked closed and the action bar
		// item is hidden.
		assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.START));
		assertFalse(centerMapItem().isVisible());
		back();
		Device.run(100);
		assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(Gravity.START));
		assertTrue(centerMapItem().isVisible());
	}

	/** The menu is made anew when it is invalidated. */
	private MenuItem centerMapItem() {
		return shadowOf(activity).getOptionsMenu().findItem(R.id.menuItemCenterMap);
	}
}
