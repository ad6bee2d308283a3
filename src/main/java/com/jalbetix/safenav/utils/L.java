/*
 * Static logging facade that forwards every call to one replaceable helper, which prints to the
 * console until installHelper swaps in another, such as FileLoggerHelper.
 */
package com.jalbetix.safenav.utils;

public class L {

	private static LoggerHelper helper = new ConsoleLoggerHelper();

	public static void log(String mes) {
		helper.log(mes, null);
	}
	
	public static void log(String mes, Throwable x) {
		helper.log(mes, x);
	}
	
	public static void warn(String mes) {
		helper.warn(mes, null);
	}
	
	public static void warn(String mes, Throwable x) {
		helper.warn(mes, x);
	}
	
	public static void installHelper(LoggerHelper helper1) {
		helper = helper1;
	}

	public static void registerThread(String threadName) {
		helper.registerThread(threadName);
	}

	public static String getRegisteredThreadName() {
		return helper.getRegisteredThreadName();
	}
	
}
