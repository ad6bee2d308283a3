/*
 * Reads the response of an already configured and sent HttpURLConnection into a CommonRequestPack
 * and checks it against the server's header and wrapper conventions. downloadPackInfo can log the
 * request, then calls downloadPackInfoImpl to read the status, the headers, and both the input and
 * error streams, and finally records any login-demand cookie. downloadPackInfoImpl rejects a
 * response that lacks the X-Taxistars header where one is required, that has a non-2xx status, or
 * whose body failed to read. Otherwise it decodes text using the response charset and strips the
 * AUDIOBOO wrapper tags. Results reach the caller only through fields of the pack, except the
 * need-upgrade flag, which is also written to DevConstants.
 */
package com.jalbetix.safenav.utils.net.impl;

import com.jalbetix.safenav.utils.DevConstants;
import com.jalbetix.safenav.utils.L;
import com.jalbetix.safenav.utils.net.AppServiceRequestFailed;
import com.jalbetix.safenav.utils.net.CommonRequestPack;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class URLCommunicatorUtils {
    /**
     * Response header that carries login state; its values are compared with LOGIN_REQUIRED and
     * LOGIN_REJECTED.
     */
    public static final String LOGIN_HTTP_HEADER = "LOGIN";
    public static final String COOKIE_RESPONSE_PROPERTY_NAME = "Set-Cookie";
    
    /**
     * Header and value the server must send on text responses for packs with requiresOmgSession;
     * the same value also marks the upgrade header as set.
     */
    public static final String XHEADER_TAXISTARS_SERVER = "X-Taxistars";
    public static final String XHEADER_TAXISTARS_DEF_VALUE = "true";
    
    public static final String XHEADER_TAXISTARS_UPGRADE_REQUIRED = "X-Taxistars-Need-Upgrade";
    
    public static final String LOGIN_REQUIRED = "REQUIRED";
    public static final String LOGIN_REJECTED = "REJECTED";
   
    
    public static void downloadPackInfo(final CommonRequestPack pack, final HttpURLConnection conn, final String sessionCookie) throws IOException {
        // Traffic is never dumped for packs marked internalWarningsUpload, even when dumping is
        // switched on.
        final boolean dumpNetworkTraffic = DevConstants.dumpNetworkTraffic & !pack.internalWarningsUpload;
        
        if(dumpNetworkTraffic) {            
            if(!pack.responseIsText) {
                // ok
            }
            if(dumpNetworkTraffic) {
                String type = (pack.responseIsText) ? "[text]" : "[ bin]";
                
                if(sessionCookie != null) {
                    type += " [ses]";
                }
                
                // A positive resetCounter marks a repeated attempt and is shown as the attempt
                // number: resetCounter 1 prints "(reload: 2)".
                if(pack.resetCounter > 0) {
                    type += " (reload: " + (pack.resetCounter + 1) + ")";
                }
                
                L.log("[request] [" + pack.packId + "] [" + pack.requestMethod + "] " + type + " url: " + pack.url);
                
                if(pack.postDataString != null) {
                    L.log("[request] [" + pack.packId + "] postDataString: " + pack.postDataString);
                    
                } else if(pack.postData != null) {
                    L.log("[request] [" + pack.packId + "] postData: <" + pack.postData.length + " bytes>");
                } 
            }
        }
        
        
        // If this throws, tmpCookieForLogin is not updated by this call.
        downloadPackInfoImpl(pack, conn);

        
        // Set on every successful read: null unless the LOGIN header is REQUIRED.
        pack.tmpCookieForLogin = getCookieForLogin(conn);
        
        if(dumpNetworkTraffic) {
            if(pack.tmpResponseContainsLoginHeader) {
                L.log("[request] [" + pack.packId + "] contains login header (isRequired: " + pack.tmpResponseContainsLoginHeader_isRequired + 
                                ", isRejected: " + pack.tmpResponseContainsLoginHeader_isRejected + ", header: " + pack.tmpResponseLoginHeader + ")");
            }
            
            // Only the lengths are logged for binary bodies, for summary-only packs and for
            // responses carrying a login header; all other text bodies are logged in full.
            if(!pack.responseIsText) {
                L.log("[request] [" + pack.packId + "] response: ]<" + pack.contentBuf.length + " bytes>[");
                
            } else if(pack.logOnlySummaryForResponse) {
                L.log("[request] [" + pack.packId + "] response: ]<" + pack.content.length() + " chars>[");
                
            } else if(pack.tmpResponseContainsLoginHeader) {
                L.log("[request] [" + pack.packId + "] response: ]<" + pack.content.length() + " chars>[");
                
            } else {
                L.log("[request] [" + pack.packId + "] response: ]" + pack.content + "[");
            }
        }
    }

    
    private static void downloadPackInfoImpl(final CommonRequestPack pack, final HttpURLConnection conn) throws IOException {
        final boolean dumpNetworkTraffic = DevConstants.dumpNetworkTraffic & !pack.internalWarningsUpload;
        
        
        // Only one immediate retry is made; a second failure propagates to the caller.
        int responseCode = 0;
        try {
            responseCode = conn.getResponseCode();
        } catch (final Throwable ignored) {
            responseCode = conn.getResponseCode(); // one immediate retry
        }
            
            
        final String responseMessage = conn.getResponseMessage();
        final String contentType = conn.getContentType();
        
        final String contentLen = conn.getContentLength() + "";
        final String usingProxy = conn.usingProxy() + "";
        final String instanceFollowRedirects = conn.getInstanceFollowRedirects() + "";
        final String location = conn.getHeaderField("Location");
        
        // Parsed here but used only if the pack expects text.
        final String contentCharset = extractCharsetFromContentType(contentType);
        
        final String loginHeader = conn.getHeaderField(URLCommunicatorUtils.LOGIN_HTTP_HEADER);
        // These flags compare the raw header exactly, while getCookieForLogin trims it and ignores
        // case. They are only ever set to true here, never cleared.
        if(loginHeader != null) {
            pack.tmpResponseLoginHeader = loginHeader;
            pack.tmpResponseContainsLoginHeader = true;
            pack.tmpResponseContainsLoginHeader_isRequired = URLCommunicatorUtils.LOGIN_REQUIRED.equals(loginHeader);
            pack.tmpResponseContainsLoginHeader_isRejected = URLCommunicatorUtils.LOGIN_REJECTED.equals(loginHeader);
        }
        
        pack.tmpHeader_XHEADER_TAXISTARS_SERVER = conn.getHeaderField(XHEADER_TAXISTARS_SERVER);
        pack.tmpHeader_XHEADER_TAXISTARS_UPGRADE_REQUIRED = conn.getHeaderField(XHEADER_TAXISTARS_UPGRADE_REQUIRED);
        
        
        {
            // This debug text is built for every response, whether or not dumping is on, because
            // the warning dumps below print it.
            pack.responseDebugInfo.append(("\r\n  url: " + pack.url));
            pack.responseDebugInfo.append("\r\n  post data: ]]" + pack.postDataString + "[[");
            pack.responseDebugInfo.append(("\r\n  responseCode: " + responseCode + ", responseMessage: " + responseMessage + 
                            ", contentType: " + contentType + ", contentLen: " + contentLen + 
                            ", usingProxy: " + usingProxy + ", instanceFollowRedirects: " + instanceFollowRedirects + ", location: " + location));
        
            // Header indexes are tried from 0 up to 99, stopping at the first null key.
            for (int i = 0; i < 100; i++) {
                final String headerKey = conn.getHeaderFieldKey(i);
                final String headerVal = conn.getHeaderField(i);
                
                if(headerKey == null) { break; }
                pack.responseDebugInfo.append("\r\n  header[" + i + "] => [" + headerKey + "] / [" + headerVal + "]");
            }
            
            pack.responseDebugInfo.append("\r\n");
        }
        
        if(dumpNetworkTraffic) {
            if(DevConstants.dumpNetworkTrafficDetails) {
                L.log("          [" + pack.packId + "]   responseCode: " + responseCode + ", responseMessage: " + responseMessage + 
                                ", contentType: " + contentType + ", contentLen: " + contentLen +
                                ", usingProxy: " + usingProxy + ", instanceFollowRedirects: " + instanceFollowRedirects + ", location: " + location);

                for (int i = 0; i < 100; i++) {
                    final String headerKey = conn.getHeaderFieldKey(i);
                    final String headerVal = conn.getHeaderField(i);
                    
                    if(headerKey == null) { break; }
                    L.log("          [" + pack.packId + "]   header[" + i + "] => [" + headerKey + "] / [" + headerVal + "]");
                }
            }
        }
        
        
        byte[] inputStreamBuf = null;
        byte[] errorStreamBuf = null;
        IOException inputStreamIOX = null;
        Throwable inputStreamX = null;

        Throwable errorStreamX = null;
        
        InputStream is = null;
        InputStream errorStream = null;
        
        // Both streams are read and their failures are only recorded, so the header and status
        // checks below decide which error is thrown.
        try {
            is = conn.getInputStream();
            
            if(is != null) {
                inputStreamBuf = loadContent(is);
            }

        } catch (final IOException exception) {
            inputStreamIOX = exception;
            inputStreamX = exception;

        } catch (final Throwable exception) {
            inputStreamX = exception;
        
        } finally {
            if(is != null) {
                try {
                    is.close(); 
                } catch (final Throwable ignored) {}
            }
        }

        try {
            // For error statuses the body comes from the error stream, which is kept only for the
            // warning dumps.
            errorStream = conn.getErrorStream();

            if(errorStream != null) {
                errorStreamBuf = loadContent(errorStream);
            }

        } catch (final Throwable exception) {
            errorStreamX = exception;
        
        } finally {
            if(errorStream != null) {
                try {
                    errorStream.close();
                } catch (final Throwable ignored) {}
            }
        }
        
        
        // This check comes before the status check, so a text response that lacks the header fails
        // with code 909 even when its status is an error.
        if(pack.responseIsText && pack.requiresOmgSession && !XHEADER_TAXISTARS_DEF_VALUE.equals(pack.tmpHeader_XHEADER_TAXISTARS_SERVER)) {
            if(pack.logWarnings) {
                L.warn("missing required header (name: " + XHEADER_TAXISTARS_SERVER + ", " +
                                "value: " + pack.tmpHeader_XHEADER_TAXISTARS_SERVER + ")");
            }
            
            if(pack.logWarnings) {
                dumpDataFromStreams(inputStreamBuf, errorStreamBuf, inputStreamX, errorStreamX, "" + pack.responseDebugInfo);
            }
            
            throw new AppServiceRequestFailed(909, "Missing Taxistars header");
        }
        
        
        // Integer division passes only 200–299: a 404 gives 4 and is rejected.
        if(responseCode/100 != 2) {
            boolean isAcceptableProtocolError = false;
            // A 409 on a PUT to a URL containing customer/services/taxi/order only skips the
            // warning dump; it still throws AppServiceRequestFailed.
            if(responseCode == 409) {
                if("PUT".equals("" + pack.requestMethod)) {
                    if(pack.url.indexOf("customer/services/taxi/order") != -1) {
                        isAcceptableProtocolError = true;
                    }
                }
            }
            
            if(pack.logWarnings) {
                L.warn(" **   isAcceptableProtocolError: " + isAcceptableProtocolError + ", pack.logWarnings: " + pack.logWarnings);
            }

            if(!isAcceptableProtocolError) {
                if(pack.logWarnings) {
                    L.warn("bad responseCode in executeServiceRequest (" +
                                    "responseCode: " + responseCode + ", responseMessage: " + responseMessage + 
                                    ", url: " + pack.url + ")");
                }
                
                if(pack.logWarnings) {
                    dumpDataFromStreams(inputStreamBuf, errorStreamBuf, inputStreamX, errorStreamX, "" + pack.responseDebugInfo);
                }
            }
            
            throw new AppServiceRequestFailed(responseCode, responseMessage);
        }
        
        
        // Read failures matter only once the status is 2xx. An IOException is rethrown as it is,
        // and any other throwable is wrapped in a new IOException.
        if(inputStreamIOX != null) {
            throw inputStreamIOX;   
        }
        
        if(inputStreamX != null) {
            if(pack.logWarnings) {
                L.warn("inputStreamX", inputStreamX);
            }
            throw new IOException("Throwable while reading input stream [" + inputStreamX + "]");
        }
        
        
        pack.contentBuf = inputStreamBuf; 
        
        if(pack.responseIsText) {
            // The encoding comes from the Content-Type charset first, then
            // pack.responseContentEncoding, then UTF-8. For example, "text/html;
            // charset=ISO-8859-1" decodes as ISO-8859-1.
            String encoding = contentCharset;
            if(encoding == null) {
                encoding = pack.responseContentEncoding;
            }
            if(encoding == null) {
                encoding = "UTF-8";
            }

            pack.content = new String(pack.contentBuf, encoding);
            

            // Tag unwrapping applies to own-server and session packs, but only session packs also
            // check the upgrade header.
            if(pack.ownServerProtocol) {
                processWrappersAndTags(pack);

            } else if(pack.requiresOmgSession) {
                processWrappersAndTags(pack);
                
                final String upgradeRequired = pack.tmpHeader_XHEADER_TAXISTARS_UPGRADE_REQUIRED;
                if(XHEADER_TAXISTARS_DEF_VALUE.equals(upgradeRequired)) {
                    pack.tmpDetectedNeedUpgrade = true;
                    // The global flag is set alongside the pack's and is never reset in this
                    // class.
                    DevConstants.tmpDetectedNeedUpgrade = true;
                }
            }
        }
    }
    
    

    /**
     * Bodies are decoded with the platform default charset. A body that was read but failed to
     * decode prints "xx", and an absent body prints "null".
     */
    public static void dumpDataFromStreams(final byte[] inputStreamBuf, final byte[] errorStreamBuf, final Throwable inputStreamX, final Throwable errorStreamX, final String responseDebugInfo) {
        L.warn("responseDebugInfo ]]" + responseDebugInfo + "[[");
        
        String inputStreamSt = "null";
        if(inputStreamBuf != null) {
            inputStreamSt = "xx";
            try {
                inputStreamSt = new String(inputStreamBuf);
            } catch (Throwable ignored) {}
        }
        
        String errorStreamSt = "null";
        if(errorStreamBuf != null) {
            errorStreamSt = "xx";
            try {
                errorStreamSt = new String(errorStreamBuf);
            } catch (Throwable ignored) {}
        }

        L.warn("inputStreamBuf ]]" + inputStreamSt + "[[ ]]" + inputStreamX + "[[");
        L.warn("errorStreamBuf ]]" + errorStreamSt + "[[ ]]" + errorStreamX + "[[");
    }

    public static String extractCharsetFromContentType(final String contentType) {
        String charset = null;
        
        if(contentType != null) {
            // Splitting with a limit of -1 keeps empty trailing parts. The last "charset=" part
            // wins, its prefix is matched case-insensitively, and its value is returned without
            // removing quotes.
            final String[] values = contentType.split(";",-1);
            
            for (String value : values) {
                value = value.trim();
                if (value.toLowerCase().startsWith("charset=")) {
                    charset = value.substring("charset=".length());
                }
            }
        }
        
        return charset;
    }

    
    public static byte[] loadContent(final InputStream is) throws IOException {
        int responseLen = -1;
        
        final ByteArrayOutputStream outputBuffer = new ByteArrayOutputStream();
        
        final byte[] buf = new byte[1024];
        int pos = 0;
        
        int available = 0;
        int len = 0;
        
        // Reads 1024-byte chunks until read returns 0 or -1, holding the whole body in memory.
        for(;;) {
            
            available = buf.length;
            if(responseLen != -1 && available > responseLen - pos) {
                available = responseLen - pos;
            }
            if(available == 0) {
                break;
            }
            
            len = is.read(buf);
            if(len <= 0) { break; }
            
            pos += len;
            outputBuffer.write(buf, 0, len);
        }
        
        if(responseLen != -1 && responseLen != pos) {
            throw new IOException("responseLen != pos [" + responseLen + " / " + pos + "]");
        }

        return outputBuffer.toByteArray();
    }
    
    
    private static String getCookieForLogin(final HttpURLConnection conn) throws IOException {
        final String header = conn.getHeaderField(URLCommunicatorUtils.LOGIN_HTTP_HEADER);
        
        // The header is trimmed and compared without case, so " required " also triggers a login.
        // The cookie returned is the raw Set-Cookie value of the same response.
        if(header != null && URLCommunicatorUtils.LOGIN_REQUIRED.equalsIgnoreCase(header.trim())) {
            return conn.getHeaderField(URLCommunicatorUtils.COOKIE_RESPONSE_PROPERTY_NAME);
        
        } else {
            return null; 
        }
    }
    /**
     * Requires pack.content to be non-null. The upgrade tag is looked for in the full text before
     * any unwrapping.
     */
    private static void processWrappersAndTags(final CommonRequestPack pack) {
        final String startTag = "<AUDIOBOO_RESPONSE_START>";
        final String endTag = "<AUDIOBOO_RESPONSE_END>";
        final String upgradeTag = "<AUDIOBOO_NEED_UPGRADE>";
                
        String content = pack.content;

        
        { // client notification that a server protocol upgrade is required
            if(content.indexOf(upgradeTag) != -1) {
                pack.tmpDetectedNeedUpgrade = true;
                DevConstants.tmpDetectedNeedUpgrade = true;
            }
        }
        
        
        // Only the first start tag and the first end tag are used. For example,
        // "x<AUDIOBOO_RESPONSE_START>abc<AUDIOBOO_RESPONSE_END>y" becomes "abc". If either tag is
        // missing, or the end tag comes before the start tag, the content is left unchanged.
        final int startIndex = content.indexOf(startTag);
        final int endIndex = content.indexOf(endTag);
        
        if(startIndex != -1 && endIndex != -1 && startIndex < endIndex) {
            final String res = content.substring(startIndex+startTag.length(), endIndex);
            
            pack.tmpWasWrapperRemoved = true;
            content = res;
        }
        
        pack.content = content;
    }
}
