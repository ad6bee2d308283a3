/*
 * Shows or hides a progress dialog by string resource id, and shows a typed error dialog for a
 * throwable.
 */
package com.jalbetix.safenav.dialogs;

import com.jalbetix.safenav.SingletonsHolder;

public interface IDialogManager {





	public void showProgressDialog(int progressMessageId);

	public void hideProgressDialog();



	public void showDialog(SingletonsHolder singletonsHolder, IDialogActionListener listener, int dialogType, Throwable x);



}
