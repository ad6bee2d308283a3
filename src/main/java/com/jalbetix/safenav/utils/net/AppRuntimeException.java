/*
 * Carries a message that, as the class comment says, starts with an ExceptionsLocalization key.
 */
package com.jalbetix.safenav.utils.net;

/**
 * Base of the app's network and service exceptions; the message starts with an
 * ExceptionsLocalization key.
 */
public class AppRuntimeException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public AppRuntimeException(String message) {
		super(message);
	}
}
