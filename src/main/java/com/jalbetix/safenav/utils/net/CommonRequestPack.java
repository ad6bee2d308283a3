/*
 * Mutable holder for one network request and its outcome, as taken by
 * ICommunicator.doProcessRequest. Callers set the URL, method, header properties, post data and
 * the expected response form, and the response content and the tmp fields hold what processing
 * found. Each instance gets a serial packId and its creation time when it is constructed.
 * resetContent clears the response-side fields so the same pack can be processed again, and counts
 * each reset.
 */
package com.jalbetix.safenav.utils.net;

public class CommonRequestPack {
	/**
	 * Counter shared by all instances; it is read and incremented only under the class lock in the
	 * constructor.
	 */
	private static int packIdCounter;

	public int packId;
	public long packCreateTime;

	public RequestMethod requestMethod;
	public String url;
	public boolean useHTTPProxy;
	public boolean requiresOmgSession;
	public boolean ownServerProtocol;

	public boolean responseIsText;
	public String responseContentEncoding;
	public boolean logOnlySummaryForResponse;

	public String postDataString;
	public byte[] postData;

	public String content;
	public byte[] contentBuf;
	public boolean tmpWasWrapperRemoved;

	public boolean logWarnings;
	public boolean internalWarningsUpload;
	public StringBuffer responseDebugInfo = new StringBuffer();

	public boolean tmpDetectedNeedUpgrade;
	public String errorChannel;

	public boolean tmpResponseContainsLoginHeader;
	public boolean tmpResponseContainsLoginHeader_isRequired;
	public boolean tmpResponseContainsLoginHeader_isRejected;
	public String tmpResponseLoginHeader;
	public String tmpCookieForLogin;
	public String tmpHeader_LOGIN_HTTP_HEADER;
	public String tmpHeader_COOKIE_RESPONSE_PROPERTY_NAME;
	public String tmpHeader_XHEADER_TAXISTARS_SERVER;
	public String tmpHeader_XHEADER_TAXISTARS_UPGRADE_REQUIRED;
	
	public RequestProperties[] requestProperties;
	
    //number of resetContent() calls
    public int resetCounter;


	public CommonRequestPack() {
		synchronized (CommonRequestPack.class) {
			// The class lock gives concurrent constructions distinct ids; post-increment makes the
			// first pack 0.
			packId = packIdCounter++;
		}
		packCreateTime = System.currentTimeMillis();
	}

	public CommonRequestPack(String url) {
		this();
		this.url = url;
	}

	public CommonRequestPack(String url, RequestMethod requestMethod) {
		this();
		this.url = url;
		this.requestMethod = requestMethod;
	}

	public void setRequestProperties(RequestProperties...requestProperties) {
		this.requestProperties = requestProperties;
	}

	/**
	 * Marks the response as text to be decoded with the given encoding name.
	 */
	public void setResponseIsText(String responseContentEncoding) {
		responseIsText = true;
		this.responseContentEncoding = responseContentEncoding;
	}

	public void tmplogwarn(String st) {
	}

	/**
	 * Leaves request settings, responseDebugInfo, errorChannel and the two XHEADER fields as they
	 * are.
	 */
	public void resetContent() {
		resetCounter++;
		contentBuf = null;
		content = null;
		tmpWasWrapperRemoved = false;
		tmpDetectedNeedUpgrade = false;

		tmpResponseLoginHeader = null;
		tmpResponseContainsLoginHeader = false;
		tmpResponseContainsLoginHeader_isRequired = false;
		tmpResponseContainsLoginHeader_isRejected = false;

		tmpCookieForLogin = null;
		tmpHeader_LOGIN_HTTP_HEADER = null;
		tmpHeader_COOKIE_RESPONSE_PROPERTY_NAME = null;
	}

	public String getShortDebugInfo() {
		String st = "";
		// Yields e.g. "direct: GET " followed by the URL, or " proxy: POST " with a leading space
		// when the proxy flag is set.
		st += (useHTTPProxy ? " proxy: " : "direct: ");
		st += (requestMethod + " " + url);
		return st;
	}
}
