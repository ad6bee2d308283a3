/*
 * A crime's coordinates and optional street; toString leaves out the street.
 */
package com.jalbetix.safenav.data;

public class CrimeLocationBean {
	public double latitude;
	public double longitude;
	public CrimeStreetBean street;

	public String toString() {
		return "CrimeLocationBean [" + latitude + ", " + longitude + "]";
	}
}
