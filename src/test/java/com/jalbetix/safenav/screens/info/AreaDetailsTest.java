/*
 * Tests the panel that lists the crimes of a tapped map area. Each test uses setup inherited from
 * AppTestBase, taps the map view at a fraction of its size, and then reads the state id, the
 * drawer's lock mode, panel texts and the rows of the list adapter. Marker checks use reflection:
 * markers() goes from the activity's singletonsHolder to the markers map of mapWrapper, and pin()
 * picks the marker whose icon resource is the black location pin. A child row exists as a view
 * only after its group is expanded and the looper has run, so each row tap follows expandGroup,
 * Device.run and childRow.
 */
package com.jalbetix.safenav.screens.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalbetix.safenav.AppTestBase;
import com.jalbetix.safenav.R;
import com.jalbetix.safenav.SingletonsHolder;
import com.jalbetix.safenav.data.CrimeBean;
import com.jalbetix.safenav.map.MapMarker;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.host.Device;

/** Area details of a tapped part of the map. */
public class AreaDetailsTest extends AppTestBase {

	@Test
	public void aTapListsTheCrimesOfItsCellAndATappedCrimeIsPinned() {
		openWithData();
		// Taps at half the map view's width and six tenths of its height. The list assertions
		// below hold for the crimes that the data file has in the cell there.
		tap(mapView(), 0.5f, 0.6f);

		assertEquals("UI_STATE_AREA_DETAILS", state());
		assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer().getDrawerLockMode(Gravity.START));
		assertEquals("Crimes in this area - " + model().getCurCrimesData().month, text(R.id.textViewInfoPanelTitle2));
		// The month label is a capitalised month name, then two spaces, then a four-digit year.
		// The title above embeds this same text after its dash.
		assertTrue(model().getCurCrimesData().month.matches("[A-Z][a-z]+  \\d{4}"));
		assertEquals(View.GONE, activity.findViewById(R.id.panelNoData).getVisibility());

		ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.expandableListViewMenu);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		List<String> groups = new ArrayList<String>();
		// Each group row is built fresh, with a null convertView. Its category text and count text
		// are joined by one space, so "Burglary 1" means one burglary in the cell.
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			View row = adapter.getGroupView(i, false, null, list);
			groups.add(((TextView) row.findViewById(R.id.listItemTextView)).getText() + " "
					+ ((TextView) row.findViewById(R.id.listItemTextView2)).getText());
		}
		// the known categories in their order, then the unknown one under its own name
		assertEquals(List.of("Anti-social behaviour 2", "Burglary 1", "Shoplifting 1", "Vehicle crime 1",
				"Violence and sexual offences 1", "public-disorder-weapons 1"), groups);
		// Index 1 is Burglary, which has its own icon. Index 5 is the category outside the known
		// list, which falls back to the generic other icon.
		assertEquals(R.drawable.icon_category_burglary, imageOf(adapter.getGroupView(1, false, null, list)));
		assertEquals(R.drawable.icon_category_other, imageOf(adapter.getGroupView(5, false, null, list)));
		// Child 0 of group 2 is the single shoplifting crime. It has no outcome, so its second
		// text view shows the fallback wording.
		View child = adapter.getChildView(2, 0, true, null, list);
		assertEquals("No outcome available", ((TextView) child.findViewById(R.id.listItemTextView2)).getText().toString());

		list.expandGroup(0);
		// The expanded group must be laid out before childRow can find the row, and 300 ms of
		// looper time allows for that.
		Device.run(300);
		tap(childRow(list, 0, 0), 0.5f, 0.5f);
		CrimeBean first = (CrimeBean) adapter.getChild(0, 0);
		// Tapping a crime row pins that crime: the black pin marker sits exactly at the crime's
		// coordinates.
		assertEquals(first.location.latitude, pin().latitude, 1e-9);
		assertEquals(first.location.longitude, pin().longitude, 1e-9);

		list.expandGroup(3);
		Device.run(300);
		tap(childRow(list, 3, 0), 0.5f, 0.5f);
		CrimeBean vehicle = (CrimeBean) adapter.getChild(3, 0);
		assertEquals(vehicle.location.longitude, pin().longitude, 1e-9);
		// The second tap moves the pin to the vehicle crime rather than adding a new one, so the
		// map still holds two markers: the pin and one other.
		assertEquals(2, markers().size());

		activity.findViewById(R.id.imageViewClose).performClick();
		assertEquals("UI_STATE_HOME", state());
		// Closing the panel removes the pin, which leaves one marker, and unlocks the drawer
		// again.
		assertEquals(1, markers().size());
		assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer().getDrawerLockMode(Gravity.START));
	}

	@Test
	public void backKeyBackdropAndAlertSwitchLeaveThePanel() {
		openWithData();
		tap(mapView(), 0.5f, 0.6f);
		back();
		assertEquals("UI_STATE_HOME", state());

		tap(mapView(), 0.5f, 0.6f);
		// A tap at a tenth of panelWholeScreen's height lands on the backdrop around the panel and
		// closes it, as the back key did.
		tap(activity.findViewById(R.id.panelWholeScreen), 0.5f, 0.1f);
		assertEquals("UI_STATE_HOME", state());

		tap(mapView(), 0.5f, 0.6f);
		// Switching the alert on from inside the panel leads to the alert state, not to home.
		activity.findViewById(R.id.imageViewAlertSwitch).performClick();
		assertEquals("UI_STATE_ALERT_ON", state());
	}

	@Test
	public void aCellWithoutCrimesShowsTheNoDataPanel() {
		openWithData();
		// north-east of the fix: the data file has no crimes there
		tap(mapView(), 0.85f, 0.15f);
		assertEquals("UI_STATE_AREA_DETAILS", state());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.panelNoData).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.expandableListViewMenu).getVisibility());
	}

	@Test
	public void aTapBeforeAnyDataDoesNothing() {
		police.stop();
		openAtHome();
		Device.run(1500);
		tap(mapView(), 0.5f, 0.6f);
		assertEquals("UI_STATE_HOME", state());
	}

	/**
	 * Turns the group and child into the list's flat index, scrolls that index to the top with
	 * setSelection, and runs the looper so the list lays itself out. The row is then the child
	 * view at the flat index minus the first visible position. A collapsed group has no flat
	 * position for its children.
	 */
	private static View childRow(ExpandableListView list, int group, int child) {
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		list.setSelection(flat);
		Device.run(100);
		return list.getChildAt(flat - list.getFirstVisiblePosition());
	}

	private DrawerLayout drawer() {
		return (DrawerLayout) activity.findViewById(R.id.drawerLayoutMain);
	}

	private Map<MapMarker, Marker> markers() {
		SingletonsHolder holder = field(activity, "singletonsHolder");
		return field(holder.mapWrapper, "markers");
	}

	private LatLng pin() {
		for (Marker marker : markers().values()) {
			// Matches a marker by the resourceId held in its icon object. The first marker whose
			// icon is the black pin drawable gives the position; if none matches, the assertion
			// error below ends the test.
			if ((int) field(field(marker, "icon"), "resourceId") == R.drawable.location_pin_black) {
				return field(marker, "position");
			}
		}
		throw new AssertionError("no pin");
	}

	private static int imageOf(View row) {
		// ImageView keeps the id passed to setImageResource in its private mResource field, so the
		// field shows which category icon the row got.
		return field((ImageView) row.findViewById(R.id.listItemImageView), "mResource");
	}
}
