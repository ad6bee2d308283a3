/*
 * Drives the alert screen: once shown, it refreshes itself about every 127 ms on the UI thread for
 * as long as isVisible() holds. Each refresh first picks up the device location, accepting a new
 * one at most every 5 seconds and recentering the map. It then measures the distance from that
 * location to the nearest crime area in the model's current crime data. Within 30 m it blinks an
 * ALERT label and vibrates and pings on a widening schedule; farther away it hides the label and
 * resets that schedule. The back key does nothing, so only the close icon leaves the screen.
 */
package com.jalbetix.safenav.screens.info;

import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalbetix.safenav.R;
import com.jalbetix.safenav.SingletonsHolder;
import com.jalbetix.safenav.data.LocalCrimes;
import com.jalbetix.safenav.data.States;
import com.jalbetix.safenav.lib.locator_v2.LocSourceBean;
import com.jalbetix.safenav.screens.ActivityHome;
import com.jalbetix.safenav.ui.AbstractBaseFragment;
import com.jalbetix.safenav.utils.U;

public class AlertOnScreen extends AbstractBaseFragment {
	private ImageView imageViewClose;
	private TextView textViewAlertText;
	private View textViewAlertSeparator;
	
	private TextView textViewDescription3;
	
	private long lastLsbTime;
	private LocSourceBean lastLsb;
	
	private boolean isInAlert;
	
	private long lastAlertColorChangeTime;
	private boolean alertColorState;
	
	/**
	 * Delays before the next ping, picked by how many pings have played; past the end the last
	 * entry repeats, so pings come at 0 s, +5 s, +25 s and +30 s, then every 60 s while the alert
	 * holds.
	 */
	private static long[] nextAudioAlertOffsets = { 5000, 25000, 30000, 60000 }; 
	private long nextAlertAudioPlayTime;
	private int audioAlertCounter; 
	
	private View.OnClickListener clickListener = new View.OnClickListener() {			
		@Override
		public void onClick(View v) {
			implonClick(v);			
		}
	};
	
	public AlertOnScreen(SingletonsHolder theSingletonsHolder) {
		super(theSingletonsHolder, R.layout.screen_alert_on);
		this.visibleStates.add(States.UI_STATE_ALERT_ON);
	}

	@Override
	protected void createView() {
		super.createView();
		
		textViewAlertText = (TextView)findViewById(R.id.textViewAlertText);
		textViewAlertSeparator = findViewById(R.id.textViewAlertSeparator);
		textViewDescription3 = (TextView)findViewById(R.id.textViewDescription3);
		imageViewClose = (ImageView)findViewById(R.id.imageViewClose);		        
		imageViewClose.setOnClickListener(clickListener);	
	}
	
	@Override
	public void showView() {
		super.showView();
		
		ActivityHome.getInstance().setScreenTitle("Alert");
		
		doRefresh();
	}
	
	@Override
	public void teardown() {
		super.teardown();
		
		ActivityHome.getInstance().setScreenTitle(null);
		
		// Zeroing both makes the next alert ping at once and restart the schedule from its first
		// offset.
		this.audioAlertCounter = 0;
		this.nextAlertAudioPlayTime = 0;
	}

	@Override
	public void onHardwareBackKey() {
		// nothing
	}
	
	private void implonClick(View v) {
		if (v == imageViewClose) {
			doOnBack();
		}
	}
	
	private void doOnBack() {
		U.setState(States.UI_STATE_HOME);
	}
	
	private void scheduleNextRefresh() {
		U.postToUIThreadDelayed(new Runnable() {			
			@Override
			public void run() {
				doRefresh();
			}
		}, 127);
	}
	
	private double getMinCrimeDistance() {
		LocalCrimes stats = model.getCurCrimesData();
		// With no crime data or no accepted location yet, this 10000 m default is kept, which is
		// above the 30 m threshold and so shows no alert.
		double res = 10000.0;
		if (stats != null && this.lastLsb != null) {
			res = LocalCrimes.calcMinDistance(stats, this.lastLsb.getLatitude(), this.lastLsb.getLongitude());
		}
		
		return res;
	}
	
	private void doUpdateAlert() {
		double minDx = getMinCrimeDistance();
		if (minDx > 30.0) {
			textViewDescription3.setText("You are in a low crime area");
			
			textViewAlertText.setTextColor(0xff808080);
			textViewAlertText.setText("NO ALERT");
			textViewAlertText.setVisibility(View.GONE);
			textViewAlertSeparator.setVisibility(View.GONE);			
			
			this.audioAlertCounter = 0;
			this.nextAlertAudioPlayTime = 0;
		}
		else {
			textViewDescription3.setText("You are " + (int)minDx + " m from the area with high crime levels");
			textViewAlertText.setVisibility(View.VISIBLE);
			textViewAlertSeparator.setVisibility(View.VISIBLE);

			doUpdateVisualAlert(minDx);
			doUpdateAudioAlert();
		}
	}
	
	private void doUpdateVisualAlert(double minDx) {
		long tmpElapsed = SystemClock.elapsedRealtime();
		// Flips the colour at most once per 500 ms even though refresh runs every 127 ms, so the
		// label blinks at about one change per half second.
		if (this.lastAlertColorChangeTime <= tmpElapsed - 500) {
			this.lastAlertColorChangeTime = tmpElapsed;
			this.alertColorState = !this.alertColorState;
			
			if (alertColorState) {
				textViewAlertText.setTextColor(0xff8080ff);
			}
			else {
				textViewAlertText.setTextColor(0xff0000ff);
			}
			textViewAlertText.setText("ALERT");
		}
	}
	
	private void doUpdateAudioAlert() {
		long tmpElapsed = SystemClock.elapsedRealtime();
		if (this.nextAlertAudioPlayTime <= tmpElapsed) {
			U.vibrate();
			U.playSound("sounds/ping.mp3");
			
			int tmpOffsetIdx = this.audioAlertCounter;
			if (tmpOffsetIdx > nextAudioAlertOffsets.length - 1) {
				tmpOffsetIdx = nextAudioAlertOffsets.length - 1;
			}
			this.nextAlertAudioPlayTime = tmpElapsed + nextAudioAlertOffsets[tmpOffsetIdx];
			this.audioAlertCounter++;
		}
	}
	
	private void doRefresh() {
		// The next refresh is scheduled only while visible and before the updates run, so the loop
		// stops by itself once the screen is hidden.
		if (this.isVisible()) {			
			scheduleNextRefresh();
			
			doUpdateLsb();
			
			doUpdateAlert();
		}
	}
	
	private void doUpdateLsb() {
		LocSourceBean theLsb = this.model.getDeviceLocationLsb();
		if (this.lastLsb != theLsb) {
			long tmpElapsed = SystemClock.elapsedRealtime();
			// take a new location at most every 5 seconds
			if (this.lastLsbTime - tmpElapsed >= 5000 || this.lastLsbTime - tmpElapsed <= -5000) {	
				this.lastLsb = theLsb;
				this.lastLsbTime = tmpElapsed;
				ActivityHome.getInstance().centerMapOnDeviceLocation();
			}
		}
	}
}
