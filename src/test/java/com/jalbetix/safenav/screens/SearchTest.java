/*
 * Checks address search from three places: the search screen, the drawer's field and the action
 * bar's SearchView. submit records the toast count in toastsBefore, types the text, fires
 * IME_ACTION_GO and runs 100 ms. assertFound waits for a toast beyond that count, checks its
 * "Found: " text, then gives the camera 500 ms and expects the result at zoom 17. toastsBefore is
 * shared instance state, so it must be recorded just before the action whose toast is awaited.
 */
package com.jalbetix.safenav.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.SearchView;

import com.jalbetix.safenav.AppTestBase;
import com.jalbetix.safenav.R;
import com.google.android.gms.maps.model.CameraPosition;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


import stubs.host.Device;

/** Address search from the search screen, the drawer's field and the action bar. */
public class SearchTest extends AppTestBase {

	@Test
	public void theSearchScreenMovesTheMapToTheAddressAndCloses() {
		openWithData();
		// On the home screen this menu item opens the search screen.
		shadowOf(activity).clickMenuItem(R.id.menuItemCenterMap);
		assertEquals("UI_STATE_SEARCH", state());
		// There are two fields with the id editTextSearch, so the search screen's field is looked
		// up inside panelFragmentsHost.
		submit((EditText) activity.findViewById(R.id.panelFragmentsHost).findViewById(R.id.editTextSearch), "Moorgate");

		assertFound("Moorgate, London EC2M, UK", 51.5186, -0.0886);
		assertEquals("UI_STATE_HOME", state());
	}

	@Test
	public void theDrawerFieldSearchesAndClosesTheDrawer() {
		openWithData();
		DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawerLayoutMain);
		drawer.openDrawer(Gravity.START);
		Device.run(500);
		assertTrue(drawer.isDrawerOpen(Gravity.START));
		EditText field = (EditText) activity.findViewById(R.id.common_drawer_menu_panel).findViewById(R.id.editTextSearch);
		// Leading and trailing spaces still find the place, so the query is trimmed.
		submit(field, "  Barbican ");
		Device.run(500);
		assertFalse(drawer.isDrawerOpen(Gravity.START));
		assertFound("Barbican Centre, Silk Street, London EC2Y 8DS, UK", 51.5202, -0.0938);
	}

	@Test
	public void theActionBarSearchViewSearchesAndCollapses() {
		openWithData();
		MenuItem item = shadowOf(activity).getOptionsMenu().findItem(R.id.menuItemSearch);
		item.expandActionView();
		// Recorded by hand before setQuery, because submitting with true starts the search at once
		// and does not go through submit.
		toastsBefore = ShadowToast.shownToastCount();
		((SearchView) item.getActionView()).setQuery("London Wall", true);
		// Submitting collapses the action view.
		assertFalse(item.isActionViewExpanded());
		assertFound("London Wall, London EC2Y, UK", 51.517, -0.0917);
	}

	@Test
	public void nothingFoundKeepsTheSearchScreen() {
		openWithData();
		shadowOf(activity).clickMenuItem(R.id.menuItemCenterMap);
		submit((EditText) activity.findViewById(R.id.panelFragmentsHost).findViewById(R.id.editTextSearch), "Nowhere Lane");
		assertTrue(Device.runUntil(() -> ShadowToast.shownToastCount() > toastsBefore, 10000));
		assertEquals("No results found", ShadowToast.getTextOfLatestToast());
		// When no address is found, a toast says so and the search screen stays open.
		assertEquals("UI_STATE_SEARCH", state());
	}

	@Test
	public void blankTextAsksForAnAddressOnTheSearchScreenOnlyAndSearchesNothing() {
		openWithData();
		EditText drawerField = (EditText) activity.findViewById(R.id.common_drawer_menu_panel).findViewById(R.id.editTextSearch);
		submit(drawerField, "   ");
		toastsBefore = ShadowToast.shownToastCount();
		shadowOf(activity).getOptionsMenu().findItem(R.id.menuItemSearch).expandActionView();
		((SearchView) shadowOf(activity).getOptionsMenu().findItem(R.id.menuItemSearch).getActionView()).setQuery(" ", true);
		Device.run(500);
		// Here the check is that the SearchView's blank query showed no toast.
		assertEquals(toastsBefore, ShadowToast.shownToastCount());

		shadowOf(activity).clickMenuItem(R.id.menuItemCenterMap);
		submit((EditText) activity.findViewById(R.id.panelFragmentsHost).findViewById(R.id.editTextSearch), "");
		// Only the search screen asks for an address; blank input shows a toast and never the
		// error dialog.
		assertEquals("Please enter address", ShadowToast.getTextOfLatestToast());
		assertEquals(null, ShadowAlertDialog.getLatestDialog());
	}

	@Test
	public void aGeocoderFailureShowsTheErrorDialog() {
		openWithData();
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the lookup fails, and the error dialog appears instead of a
		// toast.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		shadowOf(activity).clickMenuItem(R.id.menuItemCenterMap);
		submit((EditText) activity.findViewById(R.id.panelFragmentsHost).findViewById(R.id.editTextSearch), "Moorgate");

		assertTrue(Device.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The message holds a CR LF line break.
		assertEquals("Network error.\r\nPlease try again later.", shadowOf(dialog).getMessage().toString());
	}

	private int toastsBefore;

	private void submit(EditText field, String text) {
		toastsBefore = ShadowToast.shownToastCount();
		field.setText(text);
		field.onEditorAction(EditorInfo.IME_ACTION_GO);
		Device.run(100);
	}

	private void assertFound(String address, double latitude, double longitude) {
		assertTrue(Device.runUntil(() -> ShadowToast.shownToastCount() > toastsBefore, 10000));
		assertEquals("Found: " + address, ShadowToast.getTextOfLatestToast());
		Device.run(500);
		CameraPosition camera = map().getCameraPosition();
		assertEquals(latitude, camera.target.latitude, 1e-5);
		assertEquals(longitude, camera.target.longitude, 1e-5);
		assertEquals(17f, camera.zoom, 0f);
	}
}
