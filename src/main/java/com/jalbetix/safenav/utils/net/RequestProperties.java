/*
 * Fixed HTTP header name and value pairs that a request attaches through
 * CommonRequestPack.setRequestProperties, with getters for each part.
 */
package com.jalbetix.safenav.utils.net;

public enum RequestProperties {
    CONTENT_TYPE_X_WWW_FORM("Content-Type", "application/x-www-form-urlencoded; charset=utf-8"), 
    CONTENT_TYPE_GSON("Content-Type", "application/json"),
    CONTENT_TYPE_JPG("Content-Type", "image/jpeg"),
    CONTENT_TYPE_BYTE_ARRAY("Content-Type", "application/octet-stream"),
    /**
     * The two Accept entries differ only in their version parameter.
     */
    ACCEPT_APPLICATION_JSON_1("Accept", "application/json; version=1"),
    ACCEPT_APPLICATION_JSON_2("Accept", "application/json; version=2");

    private String key = null;
    private String value = null;

    private RequestProperties(String key, String value) {
    	this.key = key;
    	this.value = value;
    }
    
    public String getKey() {    return key; }
    public String getValue() {    return value; }
    
    @Override
    public String toString() {
    	// Prints e.g. "[header: Content-Type: image/jpeg]" rather than the constant's name, so use
    	// name() when the enum identifier is needed.
    	return "[header: " + key + ": " + value + "]";
    }
}
