/*
 * Groups crimes that lie at nearly the same point, anchored on the first crime's coordinates.
 */
package com.jalbetix.safenav.data;

import java.util.ArrayList;

public class LocalCrimeArea {
	public final double latitude;
	public final double longitude;
	public final ArrayList<CrimeBean> crimes;

	/**
	 * The crime's location must be non-null.
	 */
	public LocalCrimeArea(CrimeBean crime) {
		latitude = crime.location.latitude;
		longitude = crime.location.longitude;
		crimes = new ArrayList<CrimeBean>();
		crimes.add(crime);
	}

	/**
	 * Adds the crime only if both coordinates are strictly within 0.00001 degrees of the anchor;
	 * for example, anchor latitude 51.5 accepts 51.500009 but not 51.50002.
	 */
	public boolean mergeToGroup(CrimeBean crime) {
		double diff1 = latitude - crime.location.latitude;
		double diff2 = longitude - crime.location.longitude;

		boolean res = false;
		// Consider numerical problems, so check the floating point fractional part
		double postFractResolution = 1e-05;
		if (diff1 < postFractResolution && diff1 > -postFractResolution && diff2 < postFractResolution && diff2 > -postFractResolution) {
			crimes.add(crime);
			res = true;
		}
		return res;
	}

}
