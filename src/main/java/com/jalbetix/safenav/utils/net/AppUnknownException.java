/*
 * Runtime exception for unexpected failures: its message is only the UNKNOWN key, and the original
 * throwable is kept for getInternalReason.
 */
package com.jalbetix.safenav.utils.net;

public class AppUnknownException extends AppRuntimeException {
	private static final long serialVersionUID = 1L;

	private Throwable internalReason;
	
	public AppUnknownException(Throwable x) {
		super(ExceptionsLocalization.UNKNOWN);
		internalReason = x;
	}
	
	public Throwable getInternalReason() {
		return internalReason;
	}
}
