/*
 * Runtime exception that carries a request's response code and message, placing both in its text
 * after the SERVICE_REQUEST_FAILED key and exposing them through getters.
 */
package com.jalbetix.safenav.utils.net;

public class AppServiceRequestFailed extends AppRuntimeException {
	private static final long serialVersionUID = 1L;

	private int responseCode;
	private String responseMessage;
	
	public AppServiceRequestFailed(int responseCode, String responseMessage) {
		// Example: code 500 with message "Error" gives "service_request_failed (responseCode: 500,
		// responseMessage: Error)".
		super(ExceptionsLocalization.SERVICE_REQUEST_FAILED + " (responseCode: " + responseCode + ", responseMessage: " + responseMessage + ")");
		
		this.responseCode = responseCode;
		this.responseMessage = responseMessage;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public String getResponseMessage() {
		return responseMessage;
	}
}
