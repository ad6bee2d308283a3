/*
 * Sends the HTTP request described by a CommonRequestPack over HttpURLConnection, logs in when the
 * server answers with a login demand, and keeps the resulting session cookie for later requests.
 * doProcessRequest wraps the work with timing, error-channel bookkeeping and exception
 * translation. doProcessRequestImpl decides whether a session cookie is sent and whether a login
 * and a second attempt are needed. downloadPack opens and sends one connection and hands the
 * reading to URLCommunicatorUtils.downloadPackInfo, and performLogin posts the stored credentials
 * to j_security_check. The session cookie is shared by all callers of one instance and is read and
 * replaced only while holding the instance lock.
 */
package com.jalbetix.safenav.utils.net.impl;

import android.os.SystemClock;

import com.jalbetix.safenav.utils.DevConstants;
import com.jalbetix.safenav.utils.L;
import com.jalbetix.safenav.utils.U;
import com.jalbetix.safenav.utils.net.AppNetworkException;
import com.jalbetix.safenav.utils.net.AppRuntimeException;
import com.jalbetix.safenav.utils.net.AppUnautorizedException;
import com.jalbetix.safenav.utils.net.AppUnknownException;
import com.jalbetix.safenav.utils.net.CommonRequestPack;
import com.jalbetix.safenav.utils.net.ErrorChannels;
import com.jalbetix.safenav.utils.net.ICommunicator;
import com.jalbetix.safenav.utils.net.RequestMethod;
import com.jalbetix.safenav.utils.net.RequestProperties;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class URLCommunicatorNoSSL implements ICommunicator {
    /**
     * Header name used to send the stored session cookie with a request.
     */
    protected static final String COOKIE_PROPERTY_NAME = "Cookie";
    
    
    /**
     * Read only by performLogin, which sends an empty string in place of a null value;
     * setCredentials does not clear an existing session cookie.
     */
    protected String username;
    protected String password;
    
    /**
     * Cookie from the last successful login, null until one succeeds. Every read and write is
     * inside synchronized(this), so concurrent requests all see one current value.
     */
    private String lastGoodSessionCookie; // synchronized

    
    @Override
    public void setCredentials(final String username, final String password) {
        this.username = username;
        this.password = password;
    }
    
    
    
    @Override
    public void doProcessRequest(final CommonRequestPack pack) {
        doProcessRequest(pack, true);
    }
    
    @Override
    public void doProcessRequest(final CommonRequestPack pack, final boolean logWarnings) {
        // Monotonic clock, so the durations in the log lines are not affected by wall-clock
        // changes.
        final long startTime = SystemClock.elapsedRealtime();
        String errorChannel = pack.errorChannel;
        if(errorChannel!=null) {
            // The proxy flag is part of the channel key, so direct and proxied failures are
            // counted apart: "orders" with useHTTPProxy false becomes "orders_useHTTPProxy_false".
            // A null channel stays null.
            errorChannel = errorChannel + "_useHTTPProxy_" + pack.useHTTPProxy;
        }

        try {
            // Stored on the pack because URLCommunicatorUtils reads pack.logWarnings, not this
            // parameter.
            pack.logWarnings = logWarnings; // passed to URLCommunicatorUtils

            if(pack.postDataString != null) {
                // A non-null postDataString replaces any postData already on the pack, encoded as
                // UTF-8.
                pack.postData = pack.postDataString.getBytes("UTF-8");
            }
            
            this.doProcessRequestImpl(pack);
    
            // ErrorChannels is told about every success; a non-null suffix it returns is logged as
            // a "restored" line with the elapsed time.
            final String errorSuffix = ErrorChannels.onOperationDoneForChannel(errorChannel);
            if(errorSuffix != null) {
                final long endTime = SystemClock.elapsedRealtime();
                L.warn("[doProcessRequest] - restored [" + pack.getShortDebugInfo() + "] " + errorSuffix + 
                                " [time: " + (endTime - startTime) + "]");
            }
        
        } catch (final AppRuntimeException exception) {
            // Application exceptions are rethrown unchanged, with their shortened class name
            // reported as the error type. IOExceptions become AppNetworkException, and anything
            // else becomes AppUnknownException.
            final String errorType = U.shortenExClassName(exception);
            this.logWarning(logWarnings, errorChannel, errorType, startTime, pack, exception,  null);
            throw exception;

        } catch (final IOException exception) {
            this.logWarning(logWarnings, errorChannel, "IOException", startTime, pack, exception, null);
            throw new AppNetworkException(exception);
        
        } catch (final Throwable exception) {
            // Passing the exception a second time as exceptionStackTrace makes logWarning log it
            // with a stack trace even when logWarnings is false.
            this.logWarning(logWarnings, errorChannel, "Throwable", startTime, pack, exception,  exception);
            throw new AppUnknownException(exception);
        }
    }
    
    private void logWarning(final boolean logWarnings, final String errorChannel, final String errorType, final long startTime,
                    final CommonRequestPack pack, final Throwable exception, final Throwable exceptionStackTrace) {
        // The channel is notified of every error, even when nothing is logged. A line is written
        // when warnings are on and a suffix comes back, or whenever a stack trace is passed.
        final String errorSuffix = ErrorChannels.onOperationErrorForChannel(errorChannel, errorType);
        if((logWarnings && errorSuffix!=null) || exceptionStackTrace!=null) {
            final String errorSuffixAdj = (errorSuffix!=null) ? errorSuffix : "";
            final long endTime = SystemClock.elapsedRealtime();
            L.warn("[doProcessRequest] - [" + pack.getShortDebugInfo() + "] " + errorSuffixAdj + 
                            " [time: " + (endTime - startTime) + "] - x: " + U.shortenExString(exception), exceptionStackTrace);
        }
    }
    
    @Override
    public boolean hasSessionCookie() {
        synchronized(this) {
            return (this.lastGoodSessionCookie != null);
        }
    }

    
    /**
     * Development switches only: an added delay of 1500 ms plus U.randomInt(1000), and a thrown
     * IOException whenever U.randomInt(5) returns 0.
     */
    protected void injectDelaysOrError() throws IOException {
        if(DevConstants.simulateNetworkDelays) {
            final int random = 1500 + U.randomInt(1000);
            U.sleep(random);
        }
        
        if(DevConstants.simulateNetworkErrors) {
            final int random = U.randomInt(5);
            if(random == 0) {
                throw new IOException("dummy");
            }
        }
    }
    
   
    
    private void doProcessRequestImpl(final CommonRequestPack pack) throws IOException {
        this.injectDelaysOrError();
        
        if(pack.requiresOmgSession) {
            // The cookie is copied under the lock, but the request itself runs without the lock,
            // so slow requests do not hold up each other.
            String entrySessionCookie; 

            synchronized(this) {
                entrySessionCookie = this.lastGoodSessionCookie;
            }

            this.downloadPack(pack, entrySessionCookie);
            
            boolean needToReexecuteOperation = false; 
            
            
            // Non-null only when the server answered with a LOGIN header of REQUIRED. It then
            // holds that response's Set-Cookie value, which is used for the login.
            final String notLoggedSessionCookie = pack.tmpCookieForLogin; // set in downloadPack
            if(notLoggedSessionCookie != null) {
                needToReexecuteOperation = true;
                
                synchronized(this) {
                    // A login runs only when no cookie is stored or the stored one is still the
                    // one this request used. Example: threads A and B both send cookie X; A logs
                    // in and stores Y; B then finds Y, not X, and retries with Y without logging
                    // in again.
                    if(this.lastGoodSessionCookie == null) {
                        // If performLogin throws, the stored cookie keeps its previous value and
                        // the exception leaves doProcessRequestImpl.
                        this.lastGoodSessionCookie = this.performLogin(pack.url, notLoggedSessionCookie);
                        
                    } else if(this.lastGoodSessionCookie.equals(entrySessionCookie)) {
                        this.lastGoodSessionCookie = this.performLogin(pack.url, notLoggedSessionCookie);
                    }
                    
                    // The retry uses whatever cookie is now stored, whether this thread or another
                    // one set it.
                    entrySessionCookie = this.lastGoodSessionCookie;
                }
            }
            
            // execute operation second time with updated session cookie
            if(needToReexecuteOperation) {
                pack.resetContent();
                
                this.downloadPack(pack, entrySessionCookie);
                
                
                // There is only one retry. A second login demand means the fresh cookie was not
                // accepted either.
                if(pack.tmpCookieForLogin != null) {
                    L.warn("(pack.tmpCookieForLogin != null) after second attempt");
                    throw new AppUnautorizedException(" [1]");
                }
            }
        
        } else {
            this.downloadPack(pack, null);
        }
    }

    
    private void downloadPack(final CommonRequestPack pack, final String sessionCookie) throws IOException, MalformedURLException {
        OutputStream os = null;
        HttpURLConnection conn = null;
        try {
            final URL url = new URL(pack.url);

            conn = (HttpURLConnection)url.openConnection();
            conn.setRequestMethod(pack.requestMethod.name());
            // Five-second limits apply to connecting and to each read.
            conn.setConnectTimeout(5 * 1000);
            conn.setReadTimeout(5 * 1000);
            
            RequestProperties[] properties = pack.requestProperties;
            if(properties == null) {
                properties = new RequestProperties[0];
            }
            
            for (int i = 0; i < properties.length; i++) {
                // setRequestProperty replaces earlier values for the same key. The cookie below is
                // added with addRequestProperty, so it is kept alongside any Cookie property
                // supplied by the pack.
                conn.setRequestProperty(properties[i].getKey(), properties[i].getValue());
            }
            
            if(sessionCookie != null) {
                conn.addRequestProperty(COOKIE_PROPERTY_NAME, sessionCookie);
            }
            
            if(pack.postData != null) {
                // setDoOutput must be set before getOutputStream is called; only then is a request
                // body sent.
                conn.setDoOutput(true);
                
                os = conn.getOutputStream();
                os.write(pack.postData, 0, pack.postData.length);
                os.flush();
                os.close();
            }
            
            // Reads the status, headers and body into the pack, and throws on an unacceptable
            // response.
            URLCommunicatorUtils.downloadPackInfo(pack, conn, sessionCookie);

            // Captured only when downloadPackInfo returns normally; performLogin reads these two
            // fields.
            pack.tmpHeader_LOGIN_HTTP_HEADER = conn.getHeaderField(URLCommunicatorUtils.LOGIN_HTTP_HEADER);
            pack.tmpHeader_COOKIE_RESPONSE_PROPERTY_NAME = conn.getHeaderField(URLCommunicatorUtils.COOKIE_RESPONSE_PROPERTY_NAME);

        } finally {
            // Streams are closed and the connection is dropped on every path. Failures while
            // closing are ignored, so they cannot replace the exception already in flight.
            if(os != null) {
                try {
                    os.close();
                } catch (final Throwable ignored) {}
            }
            
            if(conn != null) {
                try {
                    conn.disconnect();
                } catch (final Throwable ignored) {}
            }
        }
    }
    
    private String performLogin(final String resource, final String cookie) throws AppNetworkException, AppUnautorizedException, MalformedURLException, IOException {
        if(cookie == null || cookie.trim().length() == 0) {
            throw new AppUnautorizedException(" [2]");
        }

        final String baseResource = resource.substring(0, resource.lastIndexOf('/'));
        
        final String localusername = (this.username != null) ? this.username : "";
        final String localpassword = (this.password != null) ? this.password : "";
        
        final String loginUrl = baseResource + "/j_security_check";
        // The values are form-encoded, so a username of "a b" is sent as "j_username=a+b".
        String loginData = "j_username=" + URLEncoder.encode(localusername, "UTF-8");
        loginData = loginData + "&j_password=" + URLEncoder.encode(localpassword, "UTF-8");

        // The credentials go in the form body, not the URL, so they stay out of server and proxy logs.
        final CommonRequestPack pack = new CommonRequestPack(loginUrl, RequestMethod.POST);
        pack.setRequestProperties(RequestProperties.CONTENT_TYPE_X_WWW_FORM);
        pack.postData = loginData.getBytes("UTF-8");
        pack.setResponseIsText(null);

        // The pre-login cookie is sent with the form so the server can attach the login to that
        // session.
        this.downloadPack(pack, cookie);
        
        final String header = pack.tmpHeader_LOGIN_HTTP_HEADER; 
        // Any LOGIN header in the reply to the form counts as a failed login, whatever its value.
        if(header != null) {
            throw new AppUnautorizedException(" [3 / " + localusername + " / " + localpassword.hashCode() + "]");
        }
        
        final String sessionID = pack.tmpHeader_COOKIE_RESPONSE_PROPERTY_NAME;
        // The new session comes from the reply's Set-Cookie header. Its trimmed value is stored
        // and later sent unchanged as the Cookie header.
        if(sessionID == null || sessionID.trim().length() == 0) {
            throw new AppUnautorizedException(" [4]");
        }

        return sessionID.trim();
    }
}
