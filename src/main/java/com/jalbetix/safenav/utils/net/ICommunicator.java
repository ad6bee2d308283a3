/*
 * Contract for the component that handles a CommonRequestPack, holds login credentials and reports
 * whether it has a session cookie.
 */
package com.jalbetix.safenav.utils.net;

public interface ICommunicator {
	void doProcessRequest(CommonRequestPack request);

	void doProcessRequest(CommonRequestPack request, boolean wait_ack_needed);

	void setCredentials(String email, String password);

	boolean hasSessionCookie();

}
