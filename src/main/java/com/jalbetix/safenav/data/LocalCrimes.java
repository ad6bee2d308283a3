package com.jalbetix.safenav.data;

import com.jalbetix.safenav.utils.DevConstants;
import com.jalbetix.safenav.utils.L;
import com.jalbetix.safenav.utils.U;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.heatmaps.WeightedLatLng;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Random;

/**
 * Holds data about the crimes available in (most likely) the current map view. This information is obtained from the server.
 * @see LocalMapStateInfo
 */
public class LocalCrimes {
	/**
	 * Immutable holder for one month's crimes in one rectangle.
	 */
	public final LatLongRect rect; // can be null
	public final CrimeBean[] crimes; // can be empty, but non-null.
	public final String month; // formatted like "2012-12".
	public final long loadTime; // in ms. can be -1

	/**
	 * Creates a new LocalCrimes object with the given parameters.
	 * 
	 * @param arect selection rectangles. can be null.
	 * @param acrimes an array of crimes data. can be null, in which case it's transformed into an empty array.
	 * @param amonth "yyyy-mm" year and month.
	 * @param aloadTime load time in ms, or -1.
	 */
	public LocalCrimes(LatLongRect arect, CrimeBean[] acrimes, String amonth, long aloadTime) {
		rect = arect;
		// A null array becomes empty, so loops over crimes need no null check.
		crimes = acrimes != null ? acrimes : new CrimeBean[0];
		month = amonth;
		loadTime = aloadTime;
	}

	/**
	 * Given crime information, try to merge multiple close crime caused locations into areas, so in case
	 * more than one crime has happened at the same exact location, to show that intensity if requested.
	 * <p>
	 * This function is not guaranteed to produce ALL possible crime groups, in the given crimes array.
	 * 
	 * @param crimes any number of Crime items
	 * @return a list of groups of co-located crimes.
	 */
	public static List<LocalCrimeArea> extractCrimeAreas(CrimeBean[] crimes) {
		// This is a greedy single pass. Each crime joins the first area it fits, otherwise it
		// starts a new one, so the result depends on input order. Crimes without a location are
		// skipped.
		ArrayList<LocalCrimeArea> areas = new ArrayList<LocalCrimeArea>();
		for (int i = 0; i < crimes.length; i++) {
			CrimeBean info = crimes[i];
			if (info.location == null) {
				continue;
			}
			boolean mergedToGroup = false;
			for (int j = 0; j < areas.size(); j++) {
				LocalCrimeArea area = areas.get(j);
				if (area.mergeToGroup(info)) {
					mergedToGroup = true;
					break;
				}
			}
			if (!mergedToGroup) {
				LocalCrimeArea area = new LocalCrimeArea(info);
				areas.add(area);
			}
		}
		return areas;
	}

	/**
	 * Extracts the subset of crimes form the given parent, that only include crimes within the given bounds rectangle.
	 * 
	 * @param parent the parent statistics.
	 * @param rect the child statistics. will be saved into the result value. Cannot be null.
	 * @return the crimes of the parent that lie within the rectangle.
	 */
	public static LocalCrimes extractSubstats(LocalCrimes parent, LatLongRect rect) {
		// All four edges are inclusive. Crimes without a location are logged and dropped. The
		// result keeps the parent's month and uses -1 as its load time.
		ArrayList<CrimeBean> data = new ArrayList<CrimeBean>();
		for (int i = 0; i < parent.crimes.length; i++) {
			CrimeLocationBean loc = parent.crimes[i].location;
			if (loc == null) {
				L.warn("(loc == null)");
			} else {
				if (loc.latitude < rect.latitudeBottomLeft) {
					continue;
				}
				if (loc.latitude > rect.latitudeTopRight) {
					continue;
				}
				if (loc.longitude < rect.longitudeBottomLeft) {
					continue;
				}
				if (loc.longitude > rect.longitudeTopRight) {
					continue;
				}
				data.add(parent.crimes[i]);
			}
		}
		CrimeBean[] crimes = new CrimeBean[data.size()];
		crimes = data.toArray(crimes);
		return new LocalCrimes(rect, crimes, parent.month, -1);
	}

	public Collection<WeightedLatLng> getWeightedLatLng() { 

		List<LocalCrimeArea> areas = extractCrimeAreas(crimes);

		ArrayList<WeightedLatLng> res = new ArrayList<WeightedLatLng>();
		for (int ii = 0; ii < areas.size(); ii++) {
			LocalCrimeArea area = areas.get(ii);
			double coeff;
			// The jitter size depends on area size: 1 crime uses NoiseCoeff_1, 2–5 crimes use
			// NoiseCoeff_3, and 6 or more use NoiseCoeff_6.
			if (area.crimes.size() < 2) {
				coeff = DevConstants.tmp_NoiseCoeff_1;
			} else if (area.crimes.size() < 6) {
				coeff = DevConstants.tmp_NoiseCoeff_3;
			} else {
				coeff = DevConstants.tmp_NoiseCoeff_6;
			}
			for (int jj = 0; jj < area.crimes.size(); jj++) {
				CrimeBean info = area.crimes.get(jj);
				int serverHashCode = info.serverHashCode();
				// The seed comes from the crime's data hash, so each crime lands on the same
				// jittered spot every redraw.
				long randomBase = ((long)serverHashCode) << 32;
				Random crimeRandom = new Random(randomBase);
				double f1 = crimeRandom.nextFloat();	// [0..1]
				double f2 = crimeRandom.nextFloat(); // [0..1]
				// nextFloat is in [0,1), so the offset lies in (-coeff, coeff]. For example, f1 =
				// 0.25 with coeff 0.0001 gives +0.00005 degrees.
				double offsetx = (1-2*f1) * coeff;
				double offsety = (1-2*f2) * coeff;
				LatLng latLng = new LatLng(info.location.latitude + offsetx, info.location.longitude + offsety);
				// Every point weighs 0.1, so intensity comes from point count alone.
				WeightedLatLng wlatLng = new WeightedLatLng(latLng, .1);
				res.add(wlatLng);
			}
		}

		// If empty, add a single placeholder point.
		if (crimes.length == 0) {
			LatLng latLng = new LatLng(42.6850337, 23.3189953); // center of Sofia
			WeightedLatLng wlatLng = new WeightedLatLng(latLng, .1);
			res.add(wlatLng);
		}

		// This is never empty for an empty array. It can still be empty when every crime lacks a
		// location.
		return res;
	}
	/**
	 * Uses a fixed 0.00005-degree jitter for every crime regardless of crowding. Seeding matches
	 * getWeightedLatLng.
	 */
	public Collection<WeightedLatLng> getWeightedLatLngOld() { 

		float coeff = 0.00005f;
		ArrayList<WeightedLatLng> res = new ArrayList<WeightedLatLng>();
		for (int i = 0; i < crimes.length; i++) {
			if (crimes[i].location == null) {
				continue;
			}
			int serverHashCode = crimes[i].serverHashCode();
			long randomBase = ((long)serverHashCode) << 32;
			Random crimeRandom = new Random(randomBase);
			float f1 = crimeRandom.nextFloat();	// [0..1]
			float f2 = crimeRandom.nextFloat(); // [0..1]
			float offsetx = (1-2*f1) * coeff;
			float offsety = (1-2*f2) * coeff;
			LatLng latLng = new LatLng(crimes[i].location.latitude + offsetx, crimes[i].location.longitude + offsety);
			WeightedLatLng wlatLng = new WeightedLatLng(latLng, .1);
			res.add(wlatLng);
		}

		// If empty, add a single placeholder point.
		if (crimes.length == 0) {
			LatLng latLng = new LatLng(42.6850337, 23.3189953); // center of Sofia
			WeightedLatLng wlatLng = new WeightedLatLng(latLng, .1);
			res.add(wlatLng);
		}

		return res;
	}

	/**
	 * Given own latitude/longitude, transverse all crime information and find the minimum distance to closest crime.
	 * 
	 * @return in meters. will be 10000 if no data or no close data. Crimes without a location are skipped.
	 */
	public static double calcMinDistance(LocalCrimes parent, double latitude, double longitude) {
		// The result never exceeds 10000. That value is returned when there are no crimes or all
		// of them are farther away.
		double res = 10000;
		for (int i = 0; i < parent.crimes.length; i++) {
			CrimeLocationBean loc = parent.crimes[i].location;
			if (loc == null) {
				continue;
			}
			double distance = U.distanceBetween(loc.latitude, loc.longitude, latitude, longitude);
			if (res > distance) {
				res = distance;
			}
		}
		return res;
	}

}
