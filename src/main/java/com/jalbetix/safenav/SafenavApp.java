/*
 * Keeps process-wide objects in static fields that the rest of the app reads through static
 * getters: the application, its context, a main-thread Handler, the shared SingletonsHolder and
 * the version strings. These fields are null, or "N/A" for the versions, until onCreate runs.
 * onCreate fills them in a fixed order: the version is read before it is copied into DevConstants,
 * and the logger and crash handler are installed before the holder is built.
 */
package com.jalbetix.safenav;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;

import com.jalbetix.safenav.utils.DevConstants;
import com.jalbetix.safenav.utils.FileLoggerHelper;
import com.jalbetix.safenav.utils.L;
import com.jalbetix.safenav.utils.LogUploader;

public class SafenavApp extends Application {
	protected static Application application;
	protected static Context context;
	protected static Handler handler;

	protected static SingletonsHolder singletonsHolder;

	protected static String appVersionName = "N/A";
	protected static String appVersionCode = "N/A";

	public static Application getApplication() {
		return application;
	}

	public static Context getContext() {
		return context;
	}

	public static Handler getHandler() {
		return handler;
	}

	public static SingletonsHolder getSingletonsHolder() {
		return singletonsHolder;
	}

	public static String getAppVersionName() {
		return appVersionName;
	}

	public static String getAppVersionCode() {
		return appVersionCode;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		application = this;
		// Must be set before setupAppName, which reads its package name.
		context = getApplicationContext();
		// Built on onCreate's thread, so it posts to the main looper.
		handler = new Handler();
		setupAppName();

		DevConstants.env_app_version = appVersionName;

		setupLogger();

		// The holder's constructor reads getApplication and getHandler, so both must already be
		// set.
		singletonsHolder = new SingletonsHolder();

		LogUploader.startWarningsUpload(this, singletonsHolder.communicator);

		L.warn("[SafenavApp] onCreate");
	}

	private void setupLogger() {
		FileLoggerHelper.installFileLoggerHelper(this);

		try {
			// Kept so the app's handler can pass each crash on after logging it.
			previousUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(appUncaughtExceptionHandler);
		} catch (Throwable x) {
			L.warn("x in setupLogger", x);
		}
	}

	public void setupAppName() {
		try {
			final PackageInfo packageInfo = getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// String concatenation turns a null versionName into "null" rather than failing.
			appVersionName = "" + packageInfo.versionName;
			appVersionCode = "" + packageInfo.versionCode;
		} catch (Throwable x) {
			L.warn("x in setupAppName", x);
		}
	}

	/**
	 * The system's handler, which ends the process; the app's own handler logs, then hands on to it.
	 */
	Thread.UncaughtExceptionHandler previousUncaughtExceptionHandler;

	Thread.UncaughtExceptionHandler appUncaughtExceptionHandler = new Thread.UncaughtExceptionHandler() {

		@Override
		public void uncaughtException(Thread thread, Throwable x) {
			L.warn("uncaughtException1: captured - thread: " + thread, x);
			L.warn("uncaughtException2: System.gc() - call - freeMemory: " + Runtime.getRuntime().freeMemory());
			System.gc();
			L.warn("uncaughtException3: System.gc() - done - freeMemory: " + Runtime.getRuntime().freeMemory());
			// With no earlier handler, the crash is only logged.
			if (previousUncaughtExceptionHandler != null)
				previousUncaughtExceptionHandler.uncaughtException(thread, x);
		}
	};
}
