/*
 * Main screen, shown in both the home and the alert states; the back key finishes the home
 * activity.
 */
package com.jalbetix.safenav.screens.info;

import com.jalbetix.safenav.R;
import com.jalbetix.safenav.SingletonsHolder;
import com.jalbetix.safenav.data.States;
import com.jalbetix.safenav.screens.ActivityHome;
import com.jalbetix.safenav.ui.AbstractBaseFragment;

public class HomeScreen extends AbstractBaseFragment {

	public HomeScreen(SingletonsHolder theSingletonsHolder) {
		super(theSingletonsHolder, R.layout.screen_home);
		this.visibleStates.add(States.UI_STATE_HOME);
		this.visibleStates.add(States.UI_STATE_ALERT_ON);
	}

	@Override
	protected void createView() {
		super.createView();
	}
	
	@Override
	public void showView() {
		super.showView();
	}
	
	@Override
	public void teardown() {
		super.teardown();
	}	

	@Override
	public void onHardwareBackKey() {
		ActivityHome.getInstance().finish();
	}

	/**
	 * Hardware keys are claimed only in the home state; in the alert state, where this screen is
	 * also visible, the result is false.
	 */
	@Override
	public boolean consumeHardwareKeys() {
		return this.model.getCurrentStateId().equals(States.UI_STATE_HOME);
	}
}
