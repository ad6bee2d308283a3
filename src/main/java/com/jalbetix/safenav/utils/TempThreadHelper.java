/*
 * Debug aid that records, for each caller code, the registered thread name of its first caller and
 * the stack trace at that moment. A later call for the same code from a thread with a different
 * registered name warns with the code, both names, the current stack and the stored one. Both maps
 * are static and touched only inside the synchronized method, so the first caller per code is kept
 * for the life of the process. checkIfThreadIsRegistered separately warns, with a stack trace,
 * when the current thread has no registered name.
 */
package com.jalbetix.safenav.utils;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Some temporary methods to watch for thread names and collisions  
 *  
 * 
 */
public class TempThreadHelper {

    private static Map<String, String> callerThreadNames = new HashMap<String, String>();
    private static Map<String, String> callerThreadStackTraces = new HashMap<String, String>();

    /**
     * Warns if the same code is called from different threads (collision test) 
     * @param callerCode
     */
    public static synchronized void checkForMultiThreadAccess(String callerCode) {
        
        String oldName = callerThreadNames.get(callerCode);
        String threadName = L.getRegisteredThreadName();  
        
        // A first caller with no registered name stores null, so later calls for that code take
        // this branch again and overwrite the entry.
        if (oldName == null) {
            callerThreadNames.put(callerCode, threadName);
            callerThreadStackTraces.put(callerCode, exceptionToString(new Throwable()));
        }
        else if (!oldName.equals(threadName)) {
            L.warn("[checkForMultiThreadAccess]" +
            		" code [" + callerCode + "]," + 
            		" new [" + threadName + "]," +
            		" old [" + oldName + "]"
            		);
            
            L.warn("[checkForMultiThreadAccess] new", new Throwable());
            L.warn("[checkForMultiThreadAccess] old" + callerThreadStackTraces.get(callerCode));
        }
    }

    /**
     * Formats the throwable's text, class name and printed stack trace on separate lines; here it
     * is called only with a fresh Throwable, which captures where the call came from.
     */
    private static String exceptionToString(Throwable x) {
        String newLine = "\n";

        StringBuffer logBuffer = new StringBuffer();

        logBuffer.append("  Exception [" + x + "] ");
        logBuffer.append(newLine);

        logBuffer.append("      exception class: [" + x.getClass().getName() + "]");
        logBuffer.append(newLine);

        logBuffer.append("      stacktrace:");
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        x.printStackTrace(new PrintStream(os));
        String buff = new String(os.toByteArray());
        logBuffer.append(newLine);
        logBuffer.append(buff);
        logBuffer.append(newLine);

        return logBuffer.toString();
    }

    /**
     * Checks if current thread is registered (logs warning otherwise) 
     */
    public static void checkIfThreadIsRegistered() {
        String threadName = L.getRegisteredThreadName();
        if (threadName == null) {
            L.warn("checkIfThreadIsRegistered", new Throwable());
        }
    }

}
