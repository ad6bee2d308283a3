/*
 * Logger that appends every formatted line to a log file in app-specific external storage and, for
 * warnings, also to a private warn log, followed by a LogUploader.wakeUploader call.
 * installFileLoggerHelper must run first: it stores the application used to resolve both paths,
 * fixes the base thread id and makes this the active logger in L, naming the calling thread "
 * ui". Each line carries the thread id relative to that base plus the thread's registered name.
 * Files are opened and closed per message, and commonlog is synchronized so lines from different
 * threads do not interleave.
 */
package com.jalbetix.safenav.utils;

import android.app.Application;
import android.content.Context;
import android.os.Process;

import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

public class FileLoggerHelper extends AbstractLoggerHelper {

	private static String cachedCommonLogFileName;
	private static String cachedWarnLogFileName;
	private static String logFileNameSuffix = "safenav.log";

	public static Application theApp;
	public static int firstThreadId = -1;
	
	public static synchronized  String getCommonLogFileName() {
		// Once cached, the path is returned even if enableFileLogger is later turned off; while
		// null it is retried on each call.
		if (cachedCommonLogFileName == null && DevConstants.enableFileLogger && theApp != null && theApp.getExternalFilesDir(null) != null)
			cachedCommonLogFileName = theApp.getExternalFilesDir(null) + "/" + logFileNameSuffix;
		return cachedCommonLogFileName;
	}
	
	public static synchronized String getWarnLogFileName() {
		if (cachedWarnLogFileName == null && theApp != null)
			cachedWarnLogFileName = theApp.getDir("warn_log", Context.MODE_PRIVATE) + "/warn.log";
		return cachedWarnLogFileName;
	}

	public static void installFileLoggerHelper(Application theApp1) {
		theApp = theApp1;
		if (firstThreadId == -1)
			firstThreadId = Process.myTid() - 1;         // thread ids are logged relative to the ui thread
		L.installHelper(new FileLoggerHelper());
		L.registerThread("    ui");
	}

	@Override
	public void log(String mes, Throwable x) {
		// The trailing space pads the mode to the width of "warn".
		commonlog("log ", mes, x);
	}

	@Override
	public void warn(String mes, Throwable x) {
		commonlog("warn", mes, x);
	}
	
	public synchronized void commonlog(String mode, String mes, Throwable x) {
		String threadId = "xxx";
		if (firstThreadId != -1) {
			int diff = Process.myTid() - firstThreadId;
			threadId = "" + diff;
			if (diff < 0)
				threadId += " (" + Process.myTid() + " / " + firstThreadId + ")";
			// Left-pads to three characters, e.g. 5 becomes "  5"; with buildLogString's brackets
			// a line then reads "[  5][name]".
			while (threadId.length() < 3)
				threadId = " " + threadId;
		}
		String threadName = threadNames.get(Process.myTid());
		if (threadName == null)
			threadName = " N/A  ";
		threadId += "][" + threadName;
		String st = buildLogString(mode, mes, threadId, x);
		logToFile(st, "warn".equals(mode));
		if (DevConstants.fileLoggerLogAlsoToConsole)
			System.out.print("[auduiboo] " + st);
		if (x != null)
			x.printStackTrace();
	}
	
	protected void logToFile(String st, boolean addToWarnLog) {
		
		// 1. all messages
		String logFileName = getCommonLogFileName();
		if (logFileName != null) {
			try {
				FileOutputStream fos = new FileOutputStream(logFileName, true);
				try {
					fos.write(st.getBytes());
				} finally {
					fos.close();
				}
			} catch (Throwable x1) {
				System.out.println("[logToFile] " + st);
			}
		}
		
		// 2. only messages with warnings
		if (addToWarnLog && DevConstants.enableWarnLogger) {
			
			String warnLogFileName = getWarnLogFileName();
			synchronized (LogUploader.getLockObject()) {
				try {
					FileOutputStream fos = new FileOutputStream(warnLogFileName, true);
					try {
						fos.write(st.getBytes());
					} finally {
						fos.close();
					}
				} catch (Throwable x1) {
					System.out.println("[logToWarnFile] " + st);
				}
			}
			
			// inform uploader about new /warn.log
			LogUploader.wakeUploader();
		}
	}

	@Override
	public synchronized void registerThread(String threadName) {
		int tid = Process.myTid();
		String s = threadNames.get(tid);
		if (s != null) {
			L.warn("(oldName != null) [" + s + " / " + threadName + "]");
			throw new RuntimeException("(oldName != null)");
		} else
			threadNames.put(tid, threadName);
	}

	@Override
	public synchronized String getRegisteredThreadName() {
		int tid = Process.myTid();
		String s = threadNames.get(tid);
		return s;
	}
	
	/**
	 * Keyed by OS thread id; a thread may register only once, and a second call throws.
	 */
	Map<Integer, String> threadNames = new HashMap<Integer, String>();

}
