/*
 * Runtime exception for a failed network operation: its message joins the NETWORK_ERROR key with
 * the cause's text, and the cause is kept for getInternalReason.
 */
package com.jalbetix.safenav.utils.net;

public class AppNetworkException extends AppRuntimeException {
	private static final long serialVersionUID = 1L;

	private Throwable internalReason;
	
	public AppNetworkException(Throwable x) {
		super(ExceptionsLocalization.NETWORK_ERROR + " / " + x);
		internalReason = x;
	}

	public Throwable getInternalReason() {
		return internalReason;
	}
}
