/*
 * Contract letting a fragment claim hardware keys and react to back.
 */
package com.jalbetix.safenav.ui;

public interface IKeyConsumerFragment {
	
	boolean consumeHardwareKeys();
	void onHardwareBackKey();
	
}
