/*
 * Runtime exception whose message is the NOT_AUTORIZED key followed directly by the given suffix,
 * with no separator.
 */
package com.jalbetix.safenav.utils.net;

public class AppUnautorizedException extends AppRuntimeException {
	private static final long serialVersionUID = 1L;

	public AppUnautorizedException(String siffix) {
		super(ExceptionsLocalization.NOT_AUTORIZED + siffix);
	}
}
