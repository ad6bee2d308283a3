/*
 * Immutable latitude and longitude box given by its top-right and bottom-left corners.
 */
package com.jalbetix.safenav.data;

public class LatLongRect {

	public final double latitudeTopRight;
	public final double longitudeTopRight;
	public final double latitudeBottomLeft;
	public final double longitudeBottomLeft;

	/**
	 * Corners are stored without checks, so LocalCrimes.extractSubstats matches nothing when the
	 * top-right corner lies south or west of the bottom-left one.
	 */
	public LatLongRect(double alatitudeTopRight, double alongitudeTopRight, double alatitudeBottomLeft, double alongitudeBottomLeft) {
		super();
		this.latitudeTopRight = alatitudeTopRight;
		this.longitudeTopRight = alongitudeTopRight;
		this.latitudeBottomLeft = alatitudeBottomLeft;
		this.longitudeBottomLeft = alongitudeBottomLeft;
	}

	public String toString() {
		return "LatLongRect [" + latitudeTopRight + ", " + longitudeTopRight + " / " + latitudeBottomLeft + ", " + longitudeBottomLeft + "]";
	}

}
