/*
 * Shows an informational screen with a close icon and three tappable panels. createView looks up
 * the views and attaches two shared listeners, which forward to implonClick and implonTouch. The
 * close icon and the hardware back key both go through doOnBack, which switches the UI state to
 * home. showView puts "About" in the home activity's title and teardown clears it by passing null,
 * so the two calls are meant to come in pairs.
 */
package com.jalbetix.safenav.screens.info;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.jalbetix.safenav.R;
import com.jalbetix.safenav.SingletonsHolder;
import com.jalbetix.safenav.data.States;
import com.jalbetix.safenav.screens.ActivityHome;
import com.jalbetix.safenav.ui.AbstractBaseFragment;
import com.jalbetix.safenav.utils.U;

public class AboutScreen extends AbstractBaseFragment {
	private ImageView imageViewClose;
	
	/**
	 * One listener instance serves every clickable view; implonClick tells the source apart by
	 * comparing the view reference with imageViewClose.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {			
		@Override
		public void onClick(View v) {
			implonClick(v);			
		}
	};
	
	/**
	 * All three panels share this listener and implonTouch tells them apart by view id, so a panel
	 * whose id has no branch there opens nothing but still consumes its touches.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {			
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return implonTouch(v, event);			
		}
	};
	
	public AboutScreen(SingletonsHolder theSingletonsHolder) {
		super(theSingletonsHolder, R.layout.screen_about);
		this.visibleStates.add(States.UI_STATE_ABOUT);
	}

	@Override
	protected void createView() {
		super.createView();
		
		imageViewClose = (ImageView)findViewById(R.id.imageViewClose);		        
		imageViewClose.setOnClickListener(clickListener);	
		
		findViewById(R.id.panelAboutJalbetix).setOnTouchListener(touchListener);
		findViewById(R.id.panelAppsForGood).setOnTouchListener(touchListener);
		findViewById(R.id.panelAboutTalktalk).setOnTouchListener(touchListener);
	}
	
	@Override
	public void showView() {
		super.showView();
		
		ActivityHome.getInstance().setScreenTitle("About");
	}
	
	@Override
	public void teardown() {
		super.teardown();
		
		ActivityHome.getInstance().setScreenTitle(null);
	}

	@Override
	public void onHardwareBackKey() {
		doOnBack(); // implement specific screen behavior
	}
		
	private void implonClick(View v) {
		if (v == imageViewClose) {
			doOnBack();
		}
	}
	
	private void doOnBack() {
		U.setState(States.UI_STATE_HOME);
	}
	
	/**
	 * Always returns true, so the panel consumes the whole gesture and keeps getting its events. A
	 * URL is opened once per gesture, when the finger is lifted, never on first contact or a move.
	 */
	private boolean implonTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (v.getId() == R.id.panelAboutJalbetix) {
				U.openUrl(ctx, "http://www.studio.example");
			}
			else if (v.getId() == R.id.panelAppsForGood) {
				U.openUrl(ctx, "http://www.programme.example");
			}
			else if (v.getId() == R.id.panelAboutTalktalk) {
				U.openUrl(ctx, "http://www.sponsor.example");
			}	
		}
		return true;
	}	
}
