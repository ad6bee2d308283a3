/*
 * Street name of a crime location, printed by toString.
 */
package com.jalbetix.safenav.data;

public class CrimeStreetBean {
	public String name;

	public String toString() {
		return "CrimeStreetBean [" + name + "]";
	}
}
