/*
 * Builds and shows an alert dialog for a throwable. The constructor picks the message from the
 * throwable's class and the button layout from the type, and showDialog displays the result.
 * Cancelling reports ACTION_CANCEL to the listener, the negative button reports ACTION_BACK, and
 * the positive button reports ACTION_CONFIRM, but only when a listener is set.
 */
package com.jalbetix.safenav.dialogs.impl;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.jalbetix.safenav.SingletonsHolder;
import com.jalbetix.safenav.dialogs.DialogType;
import com.jalbetix.safenav.dialogs.IDialogActionListener;
import com.jalbetix.safenav.utils.L;
import com.jalbetix.safenav.utils.net.AppNetworkException;
import com.jalbetix.safenav.utils.net.AppServiceRequestFailed;

class NormalDialogView extends AbstractDialogView {


	private int type;



	/**
	 * Set to true only for the Ok type and stays false for retry/exit, so only the Ok dialog can
	 * be cancelled with back.
	 */
	private boolean isCancelable;


	private AlertDialog.Builder builder;


	NormalDialogView(SingletonsHolder singletonsHolder, IDialogActionListener dialogActionListener, int type, Throwable x) {
		super(singletonsHolder, dialogActionListener);


		this.type = type;

		initUI(x);

	}


	/**
	 * Both listeners are field initializers, so they exist before the constructor body calls
	 * initUI and hands them to the builder.
	 */
	private DialogInterface.OnCancelListener dialogCancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			implonDialogCancel(dialog);
		}
	};

	private DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			implonDialogClick(dialog, which);
		}
	};


	private void implonDialogCancel(DialogInterface dialog) {

		L.warn(" ** implonDialogCancel");

		if (listener != null) {
			listener.onDialogAction(IDialogActionListener.ActionType.ACTION_CANCEL);
		}
	}




	private void implonDialogClick(DialogInterface dialog, int which) {


		// Any other button code, such as neutral, reports nothing.
		switch (which) {
			case DialogInterface.BUTTON_NEGATIVE:
				if (listener != null) {
					listener.onDialogAction(IDialogActionListener.ActionType.ACTION_BACK);
				}

				break;
			case DialogInterface.BUTTON_POSITIVE:
				if (listener != null) {
					listener.onDialogAction(IDialogActionListener.ActionType.ACTION_CONFIRM);
				}

				break;

			default:
				break;
		}

	}





	protected static String getErrorMessageForException(Throwable x) {

		String s;

		if (x instanceof AppNetworkException) {
			s = "Network error.\r\nPlease try again later.";

		} else if (x instanceof AppServiceRequestFailed) {
			AppServiceRequestFailed xx = ((AppServiceRequestFailed) x);

			// A response code of -1 shows the service's own message; any other code, for example
			// 503, gives "Service error (503)" followed by a retry hint.
			if (xx.getResponseCode() == -1) {
				s = xx.getResponseMessage();
			} else {
				s = "Service error (" + xx.getResponseCode() + ")" + "\r\nPlease try again later.";
			}

		} else {

			// Any other throwable, including null, gets this generic text.
			s = "Internal application error" +"\r\n" + "Please try again in a couple of seconds, if problem persists, please contact support.";

		}

		return s;
	}



	private void initUI(Throwable x) {



		String errorMessage = getErrorMessageForException(x);


		if (type == DialogType.TYPE_OK) {


			isCancelable = true;
			initStandardErrorDialog(errorMessage);

		} else if (type == DialogType.TYPE_RETRY_EXIT) {

			initRetryExitDialog(errorMessage);

		} else {
			L.warn("unexpected type [" + type + "]");
			// Thrown from the constructor, so no dialog view exists for an unknown type.
			throw new RuntimeException("unexpected type [" + type + "]");
		}

	}






	protected void initStandardErrorDialog(String errorMessage) {


		// The builder uses the activity held by singletonsHolder.
		builder = new AlertDialog.Builder(singletonsHolder.activity);

		builder.setMessage(errorMessage).setCancelable(isCancelable)
				.setOnCancelListener(dialogCancelListener)
				.setPositiveButton("Ok", dialogClickListener);


	}




	protected void initRetryExitDialog(String errorMessage) {



		builder = new AlertDialog.Builder(singletonsHolder.activity);

		builder.setMessage(errorMessage).setCancelable(isCancelable)
				.setOnCancelListener(dialogCancelListener)
				.setPositiveButton("Retry", dialogClickListener)
				.setNegativeButton("Exit", dialogClickListener);
	}



	void showDialog() {

		// Each call creates and shows a new dialog from the same builder.
		builder.show();
	}



}
