/*
 * Turns a JSON response body into an instance of the requested class using a default Gson, and
 * reports success or failure to the error-channel bookkeeping under the "GSONDecoder" channel. A
 * parse failure is logged, if the channel allows it, and turned into AppServiceRequestFailed with
 * code 908.
 */
package com.jalbetix.safenav.tasks.impl;

import com.jalbetix.safenav.utils.L;
import com.jalbetix.safenav.utils.net.AppRuntimeException;
import com.jalbetix.safenav.utils.net.AppServiceRequestFailed;
import com.jalbetix.safenav.utils.net.CommonRequestPack;
import com.jalbetix.safenav.utils.net.ErrorChannels;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

class GSONDecoder<TRequest> {
	
	static <TResult> TResult decode(CommonRequestPack pack, String response, Class<TResult> classOfResult) throws AppRuntimeException {
		
		String errorChannel = "GSONDecoder";

		GsonBuilder builder = new GsonBuilder();
		Gson gson = builder.create(); 

		TResult res;
		try {
			// Gson returns null for a null or empty body, so callers must handle a null result
			// rather than an exception.
			res = gson.fromJson(response, classOfResult);
			ErrorChannels.onOperationDoneForChannel(errorChannel); 
		} catch (JsonParseException x) {
			
			// The details are logged only when the channel hands back a non-null suffix, which is
			// put into the warning text.
			String errorSuffix = ErrorChannels.onOperationErrorForChannel(errorChannel, ""); 
			if (errorSuffix != null) {
				L.warn("JsonParseException in gson.fromJson " + errorSuffix + " - x: " + x);
				L.warn("responseDebugInfo ]]" + pack.responseDebugInfo + "[[");
				L.warn("response ]]" + response + "[[");
			}
			
			// The parse exception is not chained, so its message survives only in the warnings
			// above.
			throw new AppServiceRequestFailed(908, "Cannot parse response as JSON object");
		}

		return res;
		
	}
	
}
