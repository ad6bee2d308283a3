/*
 * Startup inputs: either a known location source or flags for location and network availability.
 */
package com.jalbetix.safenav.data;

import com.jalbetix.safenav.lib.locator_v2.LocSourceBean;

/**
 * Holds data that may be useful for initialization processes.
 */
public class LocalStartupInfo {
	public final LocSourceBean lsb;
	public final boolean isLocationAvailable;
	public final boolean isNetworkAvailable;

	/**
	 * A known location source counts as both location and network being available.
	 */
	public LocalStartupInfo(LocSourceBean alsb) {
		lsb = alsb;
		isLocationAvailable = true;
		isNetworkAvailable = true;
	}

	public LocalStartupInfo(boolean aisLocationAvailable, boolean aisNetworkAvailable) {
		// Stays null on this path, so readers must check it.
		lsb = null;
		isLocationAvailable = aisLocationAvailable;
		isNetworkAvailable = aisNetworkAvailable;
	}
}
