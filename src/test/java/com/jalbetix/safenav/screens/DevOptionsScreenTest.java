/*
 * Drives the developer options screen through ActivityHome.onMenuSelected and checks how its
 * fields map to the static DevConstants. The values are written when the screen closes, by the
 * close button or by back. Reset only rewrites the fields. A saved change sets
 * ActivityHome.forceDataReload, which leads to a second police request.
 */
package com.jalbetix.safenav.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.jalbetix.safenav.AppTestBase;
import com.jalbetix.safenav.R;
import com.jalbetix.safenav.utils.DevConstants;

import org.junit.Test;
import org.robolectric.annotation.Config;

import stubs.host.Device;

/** The developer options, opened as ActivityHome.onMenuSelected(MENU_DEV_OPTIONS) does. */
public class DevOptionsScreenTest extends AppTestBase {

	@Test
	public void showsTheValuesResetsTheFieldsAndSavesOnCloseWithAReload() {
		openWithData();
		// Set before the screen opens, so the fields must show these values; fields 1 and 3 show
		// the defaults that startPoliceApi restored.
		DevConstants.tmp_NoiseCoeff_6 = 0.0002;
		DevConstants.tmp_Radius = 40;
		activity.onMenuSelected(MenuItemDefinition.MENU_DEV_OPTIONS, "Dev Options");
		assertEquals("0", field(R.id.editTextNoiseCoeff_1).getText().toString());
		assertEquals("0.00005", field(R.id.editTextNoiseCoeff_3).getText().toString());
		assertEquals("0.0002", field(R.id.editTextNoiseCoeff_6).getText().toString());
		assertEquals("40", field(R.id.editTextRadius).getText().toString());

		// Reset fills in the defaults, but DevConstants keeps 40 until the screen closes.
		activity.findViewById(R.id.buttonReset).performClick();
		assertEquals("0.0001", field(R.id.editTextNoiseCoeff_6).getText().toString());
		assertEquals("80", field(R.id.editTextRadius).getText().toString());
		assertEquals(40, DevConstants.tmp_Radius);

		field(R.id.editTextNoiseCoeff_1).setText("0.00002");
		field(R.id.editTextRadius).setText("30");
		// The close button is the one inside panelFragmentsHost.
		activity.findViewById(R.id.panelFragmentsHost).findViewById(R.id.imageViewClose).performClick();
		assertEquals("UI_STATE_HOME", state());
		assertEquals(0.00002, DevConstants.tmp_NoiseCoeff_1, 0);
		assertEquals(0.0001, DevConstants.tmp_NoiseCoeff_6, 0);
		assertEquals(30, DevConstants.tmp_Radius);
		// The first police request was openWithData's; the second is the reload started by
		// closing.
		assertTrue(Device.runUntil(() -> police.requests().size() == 2, 3000));
	}

	@Test
	public void backSavesBadNumbersAsTheCodeSays() {
		openAtHome();
		// Pairs of radius typed and radius saved: 5 and 50.5 are both saved as 80, while 10 is
		// kept as typed.
		String[][] radii = {{"5", "80"}, {"50.5", "80"}, {"10", "10"}};
		for (String[] radius : radii) {
			activity.onMenuSelected(MenuItemDefinition.MENU_DEV_OPTIONS, "Dev Options");
			// Text that is not a number is saved as 0 for this coefficient.
			field(R.id.editTextNoiseCoeff_3).setText("abc");
			field(R.id.editTextRadius).setText(radius[0]);
			back();
			assertEquals("UI_STATE_HOME", state());
			assertEquals(0, DevConstants.tmp_NoiseCoeff_3, 0);
			assertEquals(Integer.parseInt(radius[1]), DevConstants.tmp_Radius);
		}
		// Only the flag is checked here; openAtHome did not wait for data, so no reload is
		// awaited.
		assertTrue(ActivityHome.forceDataReload);
	}

	@Test
	@Config(qualifiers = "de-rDE", instrumentedPackages = "com.jalbetix.safenav.screens.info")
	public void withADecimalCommaLocaleClosingUneditedKeepsTheValues() {
		// the instrumented package gives this case its own sandbox, so the screen's number format
		// is made under the German locale
		openAtHome();
		activity.onMenuSelected(MenuItemDefinition.MENU_DEV_OPTIONS, "Dev Options");
		// The field still shows a decimal point under the German locale, and saving that text must
		// give back the same value.
		assertEquals("0.00005", field(R.id.editTextNoiseCoeff_3).getText().toString());
		back();
		assertEquals(0.00005, DevConstants.tmp_NoiseCoeff_3, 0);
	}

	/**
	 * An overload of AppTestBase.field; an int argument selects this one.
	 */
	private EditText field(int id) {
		return (EditText) activity.findViewById(id);
	}
}
