/*
 * Base for dialog views that keeps the shared singletons holder and the action listener in
 * package-visible fields, which subclasses read directly.
 */
package com.jalbetix.safenav.dialogs.impl;

import com.jalbetix.safenav.SingletonsHolder;
import com.jalbetix.safenav.dialogs.IDialogActionListener;

abstract class AbstractDialogView {

	SingletonsHolder singletonsHolder;
	IDialogActionListener listener;



	AbstractDialogView(SingletonsHolder singletonsHolder, IDialogActionListener listener) {

		this.singletonsHolder = singletonsHolder;


		this.listener = listener;

	}

}
