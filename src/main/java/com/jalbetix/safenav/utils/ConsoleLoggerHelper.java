/*
 * Default logger that prints both levels to standard output with a level tag and sends any stack
 * trace to standard error; thread names are not tracked, so lookups return null.
 */
package com.jalbetix.safenav.utils;

class ConsoleLoggerHelper implements LoggerHelper {
	
	@Override
	public void log(String mes, Throwable x) {
		System.out.println(" *** [logg] " + mes);
		if (x != null) {
			System.out.println(" *** [logg] exception follows: ");
			x.printStackTrace();
		}
	}
	
	@Override
	public void warn(String mes, Throwable x) {
		System.out.println(" *** [warn] " + mes);
		if (x != null) {
			System.out.println(" *** [warn] exception follows: ");
			x.printStackTrace();
		}
	}

	@Override
	public void registerThread(String threadName) {
	}

	@Override
	public String getRegisteredThreadName() {
		return null;
	}

}
