package com.jalbetix.safenav.dialogs;

/**
 * Values for the dialogType of showDialog; NormalDialogView throws on any other value.
 */
public interface DialogType {

	/**
	 * Standard Ok dialog
	 */
	public static final int TYPE_OK = 102;


	/**
	 * Dialog with two buttons - Retry and Exit
	 */
	public static final int TYPE_RETRY_EXIT  = 101;



}
