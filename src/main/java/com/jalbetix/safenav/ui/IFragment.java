/*
 * Contract for a hostable view unit: show, hide, refresh and visibility queries.
 */
package com.jalbetix.safenav.ui;

import android.view.ViewGroup;

public interface IFragment {
	
	void showView();
	void teardown();
	void refresh();
	
	void setHost(ViewGroup theHost);
	
	boolean isVisible();
	boolean isVisible(String state);
	
}
