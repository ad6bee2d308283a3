/*
 * Message keys that the App*Exception classes place at the start of their message text.
 */
package com.jalbetix.safenav.utils.net;

public interface ExceptionsLocalization {
	String NETWORK_ERROR = "network_error";
	String SERVICE_REQUEST_FAILED = "service_request_failed";
	
	String NOT_AUTORIZED = "not_autorized";

	String UNKNOWN = "unknown_exeption";
}
