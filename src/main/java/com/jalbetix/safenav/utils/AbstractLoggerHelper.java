/*
 * Formats log lines for concrete loggers as a bracketed date, an optional thread id and the mode,
 * then the message, any exception details and a newline. Thread registration is a no-op returning
 * null here, for subclasses to override.
 */
package com.jalbetix.safenav.utils;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class AbstractLoggerHelper implements LoggerHelper {

	protected static String newLine = "\n";

	/**
	 * SimpleDateFormat is not thread-safe, so it is only used from the synchronized
	 * buildLogString.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, HH:mm:ss.SSS", Locale.US);

	protected static synchronized String buildLogString(String mode, String mes, String threadId, Throwable x) {
		String st = "[" + getFormattedDate(null) + "] ";
		// An empty threadId drops its bracket, e.g. mode "warn" with message "hi" gives "[date]
		// [warn] hi" plus a newline.
		if (threadId.length() > 0)
			st += "[" + threadId + "] ";
		st += "[" + mode + "] ";
		st += mes;
		if (x != null) {
			st += "  (" + x.getClass().getName() + " / " + x.getMessage() + ")";
			st += newLine;
			st += exceptionToString(x);
		}
		st += newLine;
		return st;
	}
	
	private static String exceptionToString(Throwable x) {
		StringBuffer logBuffer = new StringBuffer();
		
		if (x != null) {
			logBuffer.append("  Exception [" + x + "] ");
			logBuffer.append(newLine);
			logBuffer.append("      exception class: [" + x.getClass().getName() + "]");
			logBuffer.append(newLine);
			logBuffer.append("      stacktrace:");
			// The stack trace is printed into a byte buffer and decoded with the platform default
			// charset.
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			PrintStream ps = new PrintStream(os);
			x.printStackTrace(ps);
			String buff = new String(os.toByteArray());
			logBuffer.append(newLine);
			logBuffer.append(buff);
			logBuffer.append(newLine);
		}
		
		String s = logBuffer.toString();
		return s;
	}

	private static String getFormattedDate(Date date) {
		Date date1 = date;
		if (date1 == null)
			date1 = new Date();
		String text = dateFormat.format(date1);
		return text;
	}

	@Override
	public void registerThread(String threadName) {
	}

	@Override
	public String getRegisteredThreadName() {
		return null;
	}

}
