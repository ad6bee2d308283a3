/*
 * HTTP verbs that a CommonRequestPack can name as its requestMethod.
 */
package com.jalbetix.safenav.utils.net;

public enum RequestMethod {
    GET,
    POST,
    PUT,
    DELETE
}
