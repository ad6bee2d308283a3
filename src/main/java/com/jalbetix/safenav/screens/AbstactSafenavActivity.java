/*
 * Base activity that builds its own SingletonsHolder from the application-wide one plus this
 * activity and hands the holder's model to subclasses. It tracks whether the activity is currently
 * paused. It also offers a helper that swaps this screen for another activity.
 */
package com.jalbetix.safenav.screens;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jalbetix.safenav.SafenavApp;
import com.jalbetix.safenav.SingletonsHolder;
import com.jalbetix.safenav.data.Model;
import com.jalbetix.safenav.utils.L;
import com.jalbetix.safenav.utils.U;

public class AbstactSafenavActivity extends Activity {
	protected SingletonsHolder singletonsHolder;
	protected Model model;

	/**
	 * Starts true because the activity is not in the foreground until onResume has run; onResume
	 * clears it and onPause sets it again.
	 */
	protected boolean isPaused = true;
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		singletonsHolder = new SingletonsHolder(SafenavApp.getSingletonsHolder(), this);
		model = singletonsHolder.model;
	}
	
	@Override 
	protected void onResume() {
		super.onResume();
		isPaused = false;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		isPaused = true;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	protected String getClassNameOnly() {
		return U.classNameOnlyForClass(this.getClass());
	}
	
	/**
	 * Logs the new and old class names, starts the target activity, then finishes this one.
	 */
	protected void replaceThisActivity(Class clazz) {
		L.warn(" ** replaceThisActivity - new: " + U.classNameOnly("" + clazz.getName()) + ", old: " + getClassNameOnly());
		Intent i = new Intent(this, clazz);
		startActivity(i);
	    // Finishing right after starting the new activity removes this screen from the back stack,
	    // so pressing back does not return to it.
	    finish();
	}
}
