/*
 * Runs the startup sequence behind a rotating progress indicator while the UI is in the splash
 * state. Showing the view resets the run's state, starts the animation and the startup
 * configuration task, and schedules a delayed tick. The task callback and the delayed tick each
 * add one to a counter. When the counter reaches 2, the animation stops and the collected result
 * is checked, leading either to the activity's onSplashDone or to a retry/exit dialog. Retrying
 * restarts the whole sequence, and choosing back finishes the activity.
 */
package com.jalbetix.safenav.screens.info;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import com.jalbetix.safenav.R;
import com.jalbetix.safenav.SingletonsHolder;
import com.jalbetix.safenav.data.LocalStartupInfo;
import com.jalbetix.safenav.data.States;
import com.jalbetix.safenav.dialogs.DialogType;
import com.jalbetix.safenav.dialogs.IDialogActionListener;
import com.jalbetix.safenav.screens.ActivityHome;
import com.jalbetix.safenav.tasks.IFinishTaskCallback;
import com.jalbetix.safenav.ui.AbstractBaseFragment;
import com.jalbetix.safenav.utils.L;
import com.jalbetix.safenav.utils.U;
import com.jalbetix.safenav.utils.net.AppServiceRequestFailed;

public class SplashScreen extends AbstractBaseFragment {
	public SplashScreen(SingletonsHolder theSingletonsHolder) {
		super(theSingletonsHolder, R.layout.screen_splash);
		visibleStates.add(States.UI_STATE_SPLASH);
	}

	@Override
	protected void createView() {
		super.createView();
		textViewDetectingLocation = (TextView) findViewById(R.id.textViewDetectingLocation);
		imageViewDetectingLocation = findViewById(R.id.imageViewDetectingLocation);
	}

	@Override
	public void showView() {
		super.showView();
		sendLoginRequest();
	}
	@Override
	public void teardown() {
		super.teardown();
	}
	/**
	 * Back is ignored, so the user cannot leave the splash until startup resolves or the dialog
	 * offers to exit.
	 */
	@Override
	public void onHardwareBackKey() {
	}
	
	
    private View imageViewDetectingLocation;	
    private TextView textViewDetectingLocation;    
	
	
	private void doOnBack(){
		//nothing here
	}
	
	private IDialogActionListener startup_error_dialogActionListener = new IDialogActionListener() {
		@Override
		public void onDialogAction(IDialogActionListener.ActionType action, Object... data) {
			startup_error_implonDialogDone(action);
		}
	};
    
	//=============================================================
	//===================================== LOGIN
	//=============================================================
	
	// the splash completes once both the startup task and the initial delay have finished
	private int delayedStartupCounter;
	/**
	 * Filled by the task's error and completion callbacks respectively, and cleared whenever a run
	 * starts.
	 */
	private Throwable delayedStartupError;
	private LocalStartupInfo delayedStartupInfo;
	private void sendLoginRequest() {
		// Resetting all three first lets a retry start from zero instead of reusing the previous
		// run's count or result.
		this.delayedStartupCounter = 0;
		this.delayedStartupError = null;
		this.delayedStartupInfo = null;
    	startAnimation();
    	singletonsHolder.tasksHelper.do_startup_config(singletonsHolder,do_startup_taskCallback);
        // With this value the delayed branch is taken, so the splash lasts at least three seconds
        // even when the task finishes at once. A delay of zero or less would count the tick
        // immediately.
        long initDelay = 3000L;
    	if (initDelay<=0){
    		incDelayedStartupCounter();
    	} else {
            U.postToUIThreadDelayed(new Runnable() {
				@Override
				public void run() {
					incDelayedStartupCounter();		
				}
			}, initDelay);
    	}
	}
	

	
	IFinishTaskCallback<LocalStartupInfo> do_startup_taskCallback = new IFinishTaskCallback<LocalStartupInfo>() {
		@Override
		public void onError(Object taskId, Throwable x) {
			do_startup_implonTaskCallbackError(x);
		}

		@Override
		public void onComplete(Object taskId, LocalStartupInfo value) {
			do_startup_implonTaskCallbackComplete(value);
		}
	};
    private void do_startup_implonTaskCallbackError(Throwable x){
    	// If the activity is finishing, the result is dropped without counting, so the counter
    	// stays below 2 and neither a dialog nor onSplashDone follows.
    	if (!ActivityHome.getInstance().isFinishing()){
        	this.delayedStartupError = x;
        	incDelayedStartupCounter();
    	}
    }
    private void do_startup_implonTaskCallbackComplete(LocalStartupInfo value) {
    	if (!ActivityHome.getInstance().isFinishing()){
        	this.delayedStartupInfo = value;
        	incDelayedStartupCounter();
    	}
	}

    private void startAnimation() {
		// The pivot is the horizontal centre and bottom edge of the image, which turns one full
		// circle every 700 ms without end.
		RotateAnimation rotateAnim = new RotateAnimation(0f, 360f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				1f);
		rotateAnim.setDuration(700);
		rotateAnim.setRepeatCount(Animation.INFINITE);
		textViewDetectingLocation.setVisibility(View.VISIBLE);
		imageViewDetectingLocation.setVisibility(View.VISIBLE);
		imageViewDetectingLocation.startAnimation(rotateAnim);
	}    

    private void stopAnimation() {
		textViewDetectingLocation.setVisibility(View.GONE);
		imageViewDetectingLocation.clearAnimation();
		imageViewDetectingLocation.setVisibility(View.GONE);
	}
	private void incDelayedStartupCounter(){
		this.delayedStartupCounter++;
		// A third tick in one run only logs a warning with a stack trace; the completion steps
		// below run only on the exact value 2.
		if (delayedStartupCounter>2){
			L.warn("(delayedStartupCounter > 2)",new Throwable());
		}
		if (delayedStartupCounter==2){
			stopAnimation();
			// Checks run in order: task error, location, network, then lsb. The first failure
			// shows the retry/exit dialog and stops. Only passing every check reaches onSplashDone.
			if (delayedStartupError!=null){
				singletonsHolder.dialogManager.showDialog(singletonsHolder, startup_error_dialogActionListener, DialogType.TYPE_RETRY_EXIT, delayedStartupError);
				return;
			} else {
				// Reaching here means no task error was stored, so this relies on the completion
				// callback having set delayedStartupInfo.
				if (!this.delayedStartupInfo.isLocationAvailable){
					AppServiceRequestFailed xx = new AppServiceRequestFailed(-1, "Location services are disabled - please ensure that app can access current location.");
					singletonsHolder.dialogManager.showDialog(singletonsHolder, startup_error_dialogActionListener, DialogType.TYPE_RETRY_EXIT, xx);
					return;
				}
				if (!this.delayedStartupInfo.isNetworkAvailable){
					AppServiceRequestFailed xx = new AppServiceRequestFailed(-1, "Network connectivity not available - please ensure that app can connect to Internet.");
					singletonsHolder.dialogManager.showDialog(singletonsHolder, startup_error_dialogActionListener, DialogType.TYPE_RETRY_EXIT, xx);
					return;
				}
				if (this.delayedStartupInfo.lsb==null){
					AppServiceRequestFailed xx = new AppServiceRequestFailed(-1, "Cannot detect device location");
					singletonsHolder.dialogManager.showDialog(singletonsHolder, startup_error_dialogActionListener, DialogType.TYPE_RETRY_EXIT, xx);
					return;
				}
			}
			ActivityHome.getInstance().onSplashDone();
		}
	}
	
	/**
	 * ACTION_BACK exits by finishing the activity. Any other action retries, which restarts the
	 * animation, the task and the three-second wait.
	 */
	private void startup_error_implonDialogDone(IDialogActionListener.ActionType action) {
		if (action==IDialogActionListener.ActionType.ACTION_BACK){
			ActivityHome.getInstance().finish();
		} else {
			sendLoginRequest();
		}
	}
    
}
