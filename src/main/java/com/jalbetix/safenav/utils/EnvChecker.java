/*
 * Reports whether a location provider is enabled and whether an active network is connected, by
 * asking the system services of the application context. Each public check wraps its private
 * implementation, logs any Throwable as a warning and then returns false, so callers never see an
 * exception. The implementations log their findings through L.warn on every call, so with warn
 * logging enabled each check lands in the warn log. subTypeToString turns a mobile subtype code
 * into a readable label for those log lines.
 */
package com.jalbetix.safenav.utils;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.jalbetix.safenav.SafenavApp;

public class EnvChecker {

	public static boolean isLocationAvailable() {
		boolean res = false;
		try {
			res = isLocationAvailableImpl();
		} catch (Throwable x) {
			L.warn("x in isLocationAvailable", x);
		}
		return res;
	}

	public static boolean isNetworkAvailable() {
		boolean res = false;
		try {
			res = isNetworkAvailableImpl();
		} catch (Throwable x) {
			L.warn("x in isNetworkAvailable", x);
		}
		return res;
	}

	private static boolean isLocationAvailableImpl() {
		boolean res = false;
		
		LocationManager locationManager = (LocationManager)SafenavApp.getContext().getSystemService(Context.LOCATION_SERVICE);

		if (locationManager == null) {
			L.warn(" ** isLocationAvailableImpl - case0 - (locationManager == null)");
		} else {
			
			// Only whether each provider is enabled is checked, not whether a fix exists; e.g. GPS
			// off and network on gives true.
			boolean res1 = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			boolean res2 = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			L.warn(" ** isLocationAvailableImpl - case1 - GPS_PROVIDER: " + res1 + ", NETWORK_PROVIDER: " + res2);
			
			if (res1 || res2)
				res = true;
		}
		
		return res;
	}


	private static boolean isNetworkAvailableImpl() {
		boolean res = false;
		
		ConnectivityManager connectivityManager =
				(ConnectivityManager)SafenavApp.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		
		if (connectivityManager == null) {
			
			L.warn(" ** isLocationAvailableImpl - case0 - (connectivityManager == null)");
			
		} else {
			
			// A null result means no active network and yields false.
			NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
			
			String st = null;
			
			// These branches only build debug text; the result comes from isConnected alone.
			if (ni == null) {
				st = "none";
			} else if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
				st = "wifi [" + ni.getState() + ", " + ni.getDetailedState() + ", " + ni.getSubtype() + ", " + subTypeToString(ni.getSubtype()) + "]";
			} else if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {
				st = "mobile [" + ni.getState() + ", " + ni.getDetailedState() + ", " + ni.getSubtype() + ", " + subTypeToString(ni.getSubtype()) + "]";
			} else {
				// Other connection types get a per-type dump of the wifi and mobile info.
				st = ni + " (debug: " + EnvChecker.getNetworkDebugInfoDirectInfo() + ")";
			}
			boolean connected = ni != null && ni.isConnected();
			L.warn(" ** isNetworkAvailableImpl - case1 - isConnected: " + connected + ", debug: " + st);
			res = connected;
			
		}

		return res;
	}

	/**
	 * Any failure, including from the lookups below, is replaced by the text "null".
	 */
	private static String getNetworkDebugInfoDirectInfo() {
		
		String st = null;
		
		try {
			st = "wifi: " + getNetworkDebugInfoDirectInfoForType(ConnectivityManager.TYPE_WIFI);
			st += ", mobile: " + getNetworkDebugInfoDirectInfoForType(ConnectivityManager.TYPE_MOBILE);
		} catch (Throwable x) {
			L.warn("x in getNetworkDebugInfoDirectInfo", x);
			st = "null";
		}
		
		return st;
	}

	private static String getNetworkDebugInfoDirectInfoForType(int type) {
		ConnectivityManager connectivityManager = (ConnectivityManager)SafenavApp.getContext().getSystemService(Context.CONNECTIVITY_SERVICE); 
		  NetworkInfo ni = connectivityManager.getNetworkInfo(type);
		  // Concatenation turns a null NetworkInfo into "null" rather than throwing.
		  return ni + "";
	}

	/**
	 * Subtypes not listed fall to the default label, e.g. 99 gives "unknown ?? (99)".
	 */
	public static String subTypeToString(int subType) {
		
		String s = null;
		switch (subType) {
		case TelephonyManager.NETWORK_TYPE_UNKNOWN: s = "NETWORK_TYPE_UNKNOWN"; break;
		case TelephonyManager.NETWORK_TYPE_GPRS: s = "NETWORK_TYPE_GPRS"; break;
		case TelephonyManager.NETWORK_TYPE_EDGE: s = "NETWORK_TYPE_EDGE"; break;
		case TelephonyManager.NETWORK_TYPE_UMTS: s = "NETWORK_TYPE_UMTS"; break;
		case TelephonyManager.NETWORK_TYPE_CDMA: s = "NETWORK_TYPE_CDMA"; break;
		case TelephonyManager.NETWORK_TYPE_EVDO_0: s = "NETWORK_TYPE_EVDO_0"; break;
		case TelephonyManager.NETWORK_TYPE_EVDO_A: s = "NETWORK_TYPE_EVDO_A"; break;
		case TelephonyManager.NETWORK_TYPE_1xRTT: s = "NETWORK_TYPE_1xRTT"; break;
		case TelephonyManager.NETWORK_TYPE_HSDPA: s = "NETWORK_TYPE_HSDPA"; break;
		case TelephonyManager.NETWORK_TYPE_HSUPA: s = "NETWORK_TYPE_HSUPA"; break;
		case TelephonyManager.NETWORK_TYPE_HSPA: s = "NETWORK_TYPE_HSPA"; break;
		case TelephonyManager.NETWORK_TYPE_IDEN: s = "NETWORK_TYPE_IDENs"; break;
		case TelephonyManager.NETWORK_TYPE_EVDO_B: s = "NETWORK_TYPE_EVDO_B"; break;
		case TelephonyManager.NETWORK_TYPE_LTE: s = "NETWORK_TYPE_LTE{13}"; break;
		case TelephonyManager.NETWORK_TYPE_EHRPD: s = "NETWORK_TYPE_EHRPD{14}"; break;
		case TelephonyManager.NETWORK_TYPE_HSPAP: s = "NETWORK_TYPE_HSPAP{15}"; break;
		default:s = "unknown ?? (" + subType + ")";
		}
		
		return s;
	}

}
