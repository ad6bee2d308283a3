/*
 * Manages one activity's dialogs: it tracks at most one progress dialog and builds a new error
 * dialog view for each request. While the activity is finishing, show does nothing and hide only
 * dismisses a dialog that already exists.
 */
package com.jalbetix.safenav.dialogs.impl;

import android.app.Activity;
import android.app.ProgressDialog;

import com.jalbetix.safenav.SingletonsHolder;
import com.jalbetix.safenav.dialogs.IDialogActionListener;
import com.jalbetix.safenav.dialogs.IDialogManager;
import com.jalbetix.safenav.utils.L;

public class DialogManagerImpl implements IDialogManager {




	private NormalDialogView dialogView;


	private Activity activity;



	public DialogManagerImpl(Activity activity) {

		this.activity = activity;
	}




	private ProgressDialog curProgressDialog;

	@Override
	public void showProgressDialog(int progressMessageId) {

		if (activity.isFinishing()) {
			return;
		}


		// A repeated show dismisses the old dialog first, so it is not left on screen with no
		// reference to it.
		if (curProgressDialog != null) {
			L.warn("(curProgressDialog != null) in showProgressDialog");

			hideProgressDialog();
		}

		curProgressDialog = new ProgressDialog(activity);
		curProgressDialog.setMessage(activity.getString(progressMessageId));

		curProgressDialog.setCancelable(false);


		// If finishing began meanwhile, the dialog stays stored but unshown, and a later hide
		// still dismisses it.
		if (activity.isFinishing()) {
			return;
		}


		curProgressDialog.show();

	}


	@Override
	public void hideProgressDialog() {

		// While finishing, show creates no dialog, so a missing one is expected; a shown one is
		// still dismissed, so its window does not outlive the activity.
		if (activity.isFinishing() && curProgressDialog == null) {
			return;
		}


		if (curProgressDialog == null) {
			L.warn("(curProgressDialog == null) in hideProgressDialog");
		} else {

			curProgressDialog.dismiss();

			curProgressDialog = null;
		}


	}

	@Override
	public void showDialog(SingletonsHolder singletonsHolder, IDialogActionListener dialogActionListener, int type, Throwable x) {

		// An unknown type throws from the constructor, so nothing is shown or stored in that case.
		dialogView = new NormalDialogView(singletonsHolder, dialogActionListener, type, x);
		dialogView.showDialog();
	}





}
