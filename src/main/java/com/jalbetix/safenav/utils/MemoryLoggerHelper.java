/*
 * Collects log and warn lines in a string buffer instead of writing them anywhere. Every buffer
 * access is synchronized on the instance, so appends, reads and resets from different threads do
 * not interleave. flushLog drains the buffer into the main log with each line tagged.
 */
package com.jalbetix.safenav.utils;

/**
 * LoggerHelper implementation that keeps log messages in memory
 * 
 */
public class MemoryLoggerHelper extends AbstractLoggerHelper {

    private static MemoryLoggerHelper theLogger = new MemoryLoggerHelper();
    
    private StringBuffer logBuffer = new StringBuffer();
    
    
    public static MemoryLoggerHelper getLogger() {
        return theLogger; 
    }
    
    public void log(String mes) {
        log(mes, null);
    }    
    
    @Override
    public void log(String mes, Throwable x) {
        commonlog("log ", mes, x);
    }
    
    public void warn(String mes) {
        warn(mes, null);
    }
    
    @Override
    public void warn(String mes, Throwable x) {
        commonlog("warn", mes, x);
    }
    

    public synchronized void commonlog(String mode, String mes, Throwable x) {
        String st = buildLogString(mode, mes, "", x);
        logBuffer.append(st);
    }
    
    public synchronized String getBuffer() {
        return logBuffer.toString();
    }
    
    /**
     * Replaces the buffer instead of emptying it.
     */
    public synchronized void resetBuffer() {
        logBuffer = new StringBuffer();
    }

    
    public synchronized void flushLog() {
        String logst = getBuffer();
        resetBuffer();
        // Reading and resetting under one lock loses no message between them; prepending newLine
        // gives the first line the "  [memory] " tag too.
        logst = (newLine + logst).replaceAll(newLine, newLine + "  [memory] ");
        L.log("==== memory log start ====" + logst + newLine + "==== memory log end ====");
    }
    
}
