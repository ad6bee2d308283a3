/*
 * Tests the help and about screens, which are opened from the drawer. The help text must arrive as
 * rendered HTML: a Spanned with no tag characters left in it. Each about panel must start one
 * ACTION_VIEW intent for its own address. Robolectric's shadow of the activity records started
 * intents, and getNextStartedActivity takes them off one at a time, returning null when none is
 * waiting. The close image and the back key must both lead back to the home state.
 */
package com.jalbetix.safenav.screens.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.view.MotionEvent;
import android.widget.TextView;

import com.jalbetix.safenav.AppTestBase;
import com.jalbetix.safenav.R;

import org.junit.Test;

/** The help and about screens. */
public class HelpAndAboutTest extends AppTestBase {

	@Test
	public void helpShowsRenderedHtmlAndCloseAndBackReturnHome() {
		openAtHome();
		chooseInDrawer("Help");
		assertEquals("UI_STATE_HELP", state());
		CharSequence help = ((TextView) activity.findViewById(R.id.textViewHelp)).getText();
		assertTrue(help instanceof Spanned);
		assertTrue(help.toString().contains("Area details"));
		// No '<' left in the text means the markup was converted to spans rather than shown as
		// literal tags.
		assertFalse(help.toString().contains("<"));

		// findViewById on the activity returns the first match in the whole tree, so the search
		// for the close image is limited to panelFragmentsHost.
		activity.findViewById(R.id.panelFragmentsHost).findViewById(R.id.imageViewClose).performClick();
		assertEquals("UI_STATE_HOME", state());
		chooseInDrawer("Help");
		back();
		assertEquals("UI_STATE_HOME", state());
	}

	@Test
	public void eachAboutPanelOpensItsLinkAndCloseAndBackReturnHome() {
		openAtHome();
		chooseInDrawer("About");
		assertEquals("UI_STATE_ABOUT", state());
		int[] panels = {R.id.panelAboutJalbetix, R.id.panelAppsForGood, R.id.panelAboutTalktalk};
		String[] links = {"http://www.studio.example", "http://www.programme.example", "http://www.sponsor.example"};
		for (int i = 0; i < panels.length; i++) {
			// a finger that slides a little before it lifts opens the link once, when it lifts
			float[] point = pointIn(activity.findViewById(panels[i]), 0.5f, 0.5f);
			touch(MotionEvent.ACTION_DOWN, point);
			touch(MotionEvent.ACTION_MOVE, new float[] {point[0] + 3, point[1] + 3});
			// After the down and a 3-pixel move, nothing has been started yet; the link must wait
			// for the finger to lift.
			assertNull(shadowOf(activity).getNextStartedActivity());
			touch(MotionEvent.ACTION_UP, new float[] {point[0] + 3, point[1] + 3});
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals(links[i], intent.getDataString());
			// A second pop gives null, which proves that one touch sequence started exactly one
			// intent.
			assertNull(shadowOf(activity).getNextStartedActivity());
		}

		back();
		assertEquals("UI_STATE_HOME", state());
		chooseInDrawer("About");
		activity.findViewById(R.id.panelFragmentsHost).findViewById(R.id.imageViewClose).performClick();
		assertEquals("UI_STATE_HOME", state());
	}
}
