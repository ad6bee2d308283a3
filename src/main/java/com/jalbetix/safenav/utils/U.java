/*
 * Static helpers used across the app: number and time formatting into fixed-decimal strings,
 * handing work to the thread of SafenavApp's Handler, URL query encoding and decoding, and small
 * device actions such as vibration, sound playback, hiding the keyboard and opening links. Several
 * helpers reach shared state through SafenavApp's context and handler and through
 * ActivityHome.getInstance(), so those objects must exist before the helpers are called. In
 * playSound, hideKeyboard and openUrl, any failure is logged through L.warn and not passed on to
 * the caller.
 */
package com.jalbetix.safenav.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.jalbetix.safenav.R;
import com.jalbetix.safenav.SafenavApp;
import com.jalbetix.safenav.screens.ActivityHome;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

public class U {
	/**
	 * One Random is shared by randomInt and randomFloat; java.util.Random is thread-safe, so
	 * concurrent callers need no extra locking.
	 */
	private static Random random = new Random();

	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch(InterruptedException E) {
			// Restores the interrupt flag so that callers can still see the interruption; the
			// sleep simply ends early.
			Thread.currentThread().interrupt();
		}
	}

	public static int randomInt(int maxInt) {
		// Returns a value in [0, maxInt); nextInt throws IllegalArgumentException when maxInt is
		// zero or negative.
		return random.nextInt(maxInt);
	}

	public static float randomFloat() {
		return random.nextFloat();
	}

	public static String formatTime(long timePassed) {
		return formatTime(timePassed, true);
	}

	/**
	 * Reads the input as milliseconds and prints seconds with three millisecond digits;
	 * onlyTwoDigits drops the last character, so it truncates rather than rounds. Example: 61234
	 * gives "61.234", then "61.23"; -5 gives "-0.005", then "-0.00".
	 */
	public static String formatTime(long timePassed, boolean onlyTwoDigits) {
		StringBuffer sb = new StringBuffer();
		if (timePassed < 0) {
			sb.append("-");
			timePassed = -timePassed;
		}
		long timePassedSec = timePassed / 1000;
		long timePassedMillis = timePassed % 1000;

		sb.append(timePassedSec);
		sb.append(".");
		// Zero-pads the milliseconds to three digits, e.g. 7 becomes "007" and 45 becomes "045",
		// so the value reads correctly as a decimal fraction.
		if (timePassedMillis < 10) {
			sb.append("00");
		} else if (timePassedMillis < 100) {
			sb.append("0");
		}
		sb.append(timePassedMillis);

		String res = sb.toString();
		if (onlyTwoDigits) {
			res = res.substring(0 , res.length() - 1);
		}

		return res;
	}

	/**
	 * Truncates the value to an int, then prints thousands, a dot and the remainder padded to
	 * three digits, e.g. 12345.9 gives "12.345". It returns the StringBuffer so callers can keep
	 * appending.
	 */
	public static StringBuffer formatDistance(float distance) {
		StringBuffer sb = new StringBuffer();

		int idistance = (int)distance;
		long distanceKm = idistance / 1000;
		long distanceM = idistance % 1000;

		sb.append(distanceKm);
		sb.append(".");
		if (distanceM < 10) {
			sb.append("00");
		} else if (distanceM < 100) {
			sb.append("0");
		}
		sb.append(distanceM);

		return sb;
	}

	/**
	 * Keeps two decimals by truncation after scaling by 100, e.g. 3.14159 gives 314, which prints
	 * as "3.14", and -0.5 prints as "-0.50".
	 */
	public static StringBuffer formatPointTwoDigits(double val) {
		StringBuffer sb = new StringBuffer();
		if (val < 0) {
			sb.append("-");
			val = -val;
		}

		int ival = (int)(val * 100);
		long ival1 = ival / 100;
		long ival2 = ival % 100;

		sb.append(ival1);
		sb.append(".");
		if (ival2 < 10) {
			sb.append("0");
		}
		sb.append(ival2);

		return sb;
	}

	/**
	 * Left-pads with spaces to at least digits characters, so formatLong(42, 5) gives "   42";
	 * longer numbers are not cut.
	 */
	public static String formatLong(long n, int digits) {
		String st = "" + n;
		while (st.length() < digits) {
			st = " " + st;
		}
		return st;
	}

	public static boolean isMainUIThread() {
		// Compares thread identities, so this is true only on the thread that runs the main
		// looper.
		return Looper.getMainLooper().getThread() == Thread.currentThread();
	}

	public static void postToUIThreadDelayed(final Runnable r, long delay) {
		// Queues r on SafenavApp's Handler to run after delay milliseconds; the method returns at
		// once.
		SafenavApp.getHandler().postDelayed(r, delay);
	}

	public static void postToUIThread(final Runnable r) {
		SafenavApp.getHandler().post(r);
	}

	/**
	 * Runs r on the Handler's thread and blocks the caller until r finishes, even if r throws; the
	 * exception surfaces on the Handler's thread, not here. Because the method is synchronized on
	 * U.class, only one caller waits at a time. Calls from the main thread are refused, because
	 * blocking there would stop the main looper from running the posted wrapper if the Handler is
	 * bound to it.
	 */
	public static synchronized void postToUIThreadAndWait(final Runnable r) {
		if (isMainUIThread()) {
			throw new RuntimeException("(isMainUIThread()) in postToUIThreadAndWait");
		}
		
		// The AtomicBoolean is both the completion flag and the monitor; the flag covers a notify
		// that fires before the caller starts waiting.
		final AtomicBoolean doneLock = new AtomicBoolean(false);
		
		Runnable runnableWrapper = new Runnable() {
			@Override
			public void run() {
				try {
					r.run();
				} finally {
					synchronized(doneLock) {
						doneLock.set(true);
						doneLock.notify();
					}
				}
			}
		};
		
		SafenavApp.getHandler().post(runnableWrapper);
		
		try {
			synchronized(doneLock) {
				// The loop also guards against spurious wakeups, which return from wait without a
				// notify.
				while(!doneLock.get()) {
					doneLock.wait();
				}
			}
		} catch(InterruptedException x) {
			// On interrupt the caller stops waiting and returns, while r may still run later on
			// the Handler's thread.
			Thread.currentThread().interrupt();
		}
	}

	public static String classNameOnly(Object o) {
		return classNameOnlyForClass(o.getClass());
	}

	/**
	 * Strips the package: "a.b.Foo" becomes "Foo". Nested classes keep their "$" form, e.g.
	 * "Outer$Inner".
	 */
	public static String classNameOnlyForClass(Class clazz) {
		String st = clazz.getName();
		int n = st.lastIndexOf(".");
		if (n != -1) {
			st = st.substring(n + 1);
		}

		return st;
	}

	public static String shortenExClassName(Throwable x) {
		String st = x.getClass().getName();
		return shortenExCommon(st);
	}

	public static String shortenExString(Throwable x) {
		// Uses the throwable's toString, normally the class name followed by ": " and the message.
		String st = "" + x;
		return shortenExCommon(st);
	}
	
	/**
	 * Removes only this package's prefix, so the app's network exceptions read as e.g.
	 * "AppNetworkException: ..."; other names pass through unchanged.
	 */
	private static String shortenExCommon(String st) {
		String prefix1 = "com.jalbetix.safenav.utils.net.";
		if (st.startsWith(prefix1)) {
			st = st.substring(prefix1.length());
		}
		return st;
	}

	/**
	 * Splits on "&" and then on the first "=", and decodes both sides as UTF-8, with "+" turning
	 * into a space. Example: "a=1&b=x%3Dy&c" gives {a:"1", b:"x=y", c:""}. A repeated key
	 * overwrites the earlier value but keeps the first key's position. Empty text yields one entry
	 * with an empty key and an empty value.
	 */
	public static Map<String, Object> decodeUrlPairs(String text) throws UnsupportedEncodingException {
		Map<String, Object> query_pairs = new LinkedHashMap<String, Object>();

		String query = text;
		String[] pairs = query.split("&");

		for (String pair : pairs) {
			int nn = pair.indexOf("=");

			String key;
			String value;
			if (nn != -1) {
				key = URLDecoder.decode(pair.substring(0, nn), "UTF-8");
				value = URLDecoder.decode(pair.substring(nn + 1), "UTF-8");
			} else {
				key = URLDecoder.decode(pair, "UTF-8");
				value = "";
			}
			query_pairs.put(key, value);
		}

		return query_pairs;
	}

	public static String urlEncode(String st) {		
		try {
			// Form-style encoding: spaces become "+" and reserved characters become %XX escapes.
			return URLEncoder.encode(st, "UTF-8");
		} catch (UnsupportedEncodingException x) {
			L.warn("UnsupportedEncodingException in urlEncode", x);
			throw new RuntimeException("UnsupportedEncodingException");
		}
	}

	public static float convertDpToPixel(Context context, float dp){
	    Resources resources = context.getResources();
	    // The added 0.5 makes a later int cast round to the nearest pixel: 1.3 dp at density 2.0
	    // gives 3.1, which casts to 3.
	    float px = 0.5f + dp * resources.getDisplayMetrics().density;
	    return px;
	}
	
	public static void setState(String newStateId) {
		ActivityHome.getInstance().setState(newStateId);
	}
	
	public static float distanceBetween(double startLatitude, double startLongitude, double endLatitude, double endLongitude) {
		float[] res = new float[1];
		// Location.distanceBetween writes the distance in meters into res[0]; a one-slot array
		// asks for no bearings.
		Location.distanceBetween(startLatitude, startLongitude, endLatitude, endLongitude, res);
		return res[0];
	}

	public static void vibrate() {
		Vibrator vibrator = (Vibrator)SafenavApp.getContext().getSystemService(Context.VIBRATOR_SERVICE);
		// Vibrates for 300 ms.
		vibrator.vibrate(300);
	}
	
	public static void playSound(String soundPath) {
		MediaPlayer player = null;
		try {
			// soundPath is relative to the assets folder; openFd needs the file stored
			// uncompressed. All failures are only logged. The player is released when the sound
			// ends or fails.
			AssetFileDescriptor afd = SafenavApp.getContext().getAssets().openFd(soundPath);
			player = new MediaPlayer();
			try {
				player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			} finally {
				// The descriptor can be closed once setDataSource has read it; finally closes it
				// even if setDataSource throws.
				afd.close();
			}
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			// prepare is synchronous, so the calling thread blocks until the asset is ready to
			// play.
			player.prepare();
			player.start();
		} catch(Throwable x) {
			if (player != null)
				player.release();
			L.warn("x in playSound [" + soundPath + "]", x);
		}
	}
	
	public static void hideKeyboard() {
		try {
			hideKeyboardImpl();
		} catch(Throwable x) {
			L.warn("x in hideKeyboard", x);
		}
	}

	/**
	 * The window token comes from ActivityHome's focused view; if no view has focus, nothing
	 * happens.
	 */
	private static void hideKeyboardImpl() {
		InputMethodManager imanager = (InputMethodManager)SafenavApp.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

		View view = ActivityHome.getInstance().getCurrentFocus();
		if (view != null) {
			imanager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}	

	/**
	 * A URL that no installed app can handle, or a non-Activity context without
	 * FLAG_ACTIVITY_NEW_TASK, makes startActivity throw; the method only logs it.
	 */
	public static void openUrl(Context context, String url) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			context.startActivity(intent);
		} catch(Throwable x) {
			L.warn("x in openUrl", x);
		}
	}
	
	/**
	 * Expects Calendar's zero-based month constants (JANUARY is 0). Any other value leaves resId
	 * at the -1 sentinel and yields "N/A".
	 */
	public static String getMonthName(int month) {
		int resId = -1;
		switch(month) {
		case Calendar.JANUARY: resId = R.string.month_name_january; break;
		case Calendar.FEBRUARY: resId = R.string.month_name_february; break;
		case Calendar.MARCH: resId = R.string.month_name_march; break;
		case Calendar.APRIL: resId = R.string.month_name_april; break;
		case Calendar.MAY: resId = R.string.month_name_may; break;
		case Calendar.JUNE: resId = R.string.month_name_june; break;
		case Calendar.JULY: resId = R.string.month_name_july; break;
		case Calendar.AUGUST: resId = R.string.month_name_august; break;
		case Calendar.SEPTEMBER: resId = R.string.month_name_september; break;
		case Calendar.OCTOBER: resId = R.string.month_name_october; break;
		case Calendar.NOVEMBER: resId = R.string.month_name_november; break;
		case Calendar.DECEMBER: resId = R.string.month_name_december; break;
		}
		
		String text;
		if (resId != -1) {
			text = SafenavApp.getContext().getResources().getString(resId);
		} else {
			text = "N/A";
		}
		
		return text;
	}
}
