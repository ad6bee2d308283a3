/*
 * Logging contract: per-thread names, plus log and warn messages with an optional throwable.
 */
package com.jalbetix.safenav.utils;

public interface LoggerHelper {

    public void registerThread(String threadName);

    public String getRegisteredThreadName();
    
    
    public void log(String mes, Throwable x);

    public void warn(String mes, Throwable x);

}
