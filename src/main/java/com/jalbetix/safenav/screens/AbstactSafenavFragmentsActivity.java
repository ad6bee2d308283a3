package com.jalbetix.safenav.screens;

import android.view.KeyEvent;

import com.jalbetix.safenav.ui.IFragment;
import com.jalbetix.safenav.ui.IKeyConsumerFragment;

import java.util.ArrayList;

/**
 * Keeps its fragments in step with the model's current state id.
 */
public abstract class AbstactSafenavFragmentsActivity extends AbstactSafenavActivity {

	protected ArrayList<IFragment> fragments = new ArrayList<IFragment>();
	


	
	public void xonStateRefresh(String prevStateId, String newStateId) {
		syncFragments(prevStateId, newStateId);
	}

	/**
	 * Every teardown runs before any show, so a fragment leaving the state is gone before one
	 * entering it appears.
	 */
	private void syncFragments(String prevStateId, String newStateId) {
		
		// destroy all that are no longer in our context
		for (IFragment screen : fragments) {
			boolean isVisibleInNewState = screen.isVisible(newStateId);
			// Only currently visible fragments are torn down; hidden ones are left alone.
			if (!isVisibleInNewState && screen.isVisible()) {
				screen.teardown();
			}
		}

		// show and refresh all that are visible in our context now
		for (IFragment screen : fragments) {
			boolean isVisibleInNewState = screen.isVisible(newStateId);
			if (isVisibleInNewState) {
				if (!screen.isVisible()) {
					screen.showView();
				}
				
				// need to call refresh always, something in its context may have changed since last time
				screen.refresh();
			}
		}
	}

	protected abstract void reinitFragments();
	
	/**
	 * Visible key-consuming fragments are asked in list order, and only the first that consumes
	 * the key handles it. If none does, nothing happens.
	 */
	public void onHardwareBackKey() {
		for (IFragment screen : fragments) {
			if (!screen.isVisible()) continue;
			
			if (screen instanceof IKeyConsumerFragment) {
				IKeyConsumerFragment keyscreen = (IKeyConsumerFragment)screen;
				if (keyscreen.consumeHardwareKeys()) {
					keyscreen.onHardwareBackKey();
					break;  // stop process
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back is always reported as handled, so the default back handling is not reached from
		// this key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onHardwareBackKey();			
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}


	public void setState(String stateId) {
		// The model is updated before syncing, so refreshed fragments see the new state id.
		String prevStateId = model.getCurrentStateId();
		model.setCurrentStateId(stateId);
		syncFragments(prevStateId, stateId);
	}

}
