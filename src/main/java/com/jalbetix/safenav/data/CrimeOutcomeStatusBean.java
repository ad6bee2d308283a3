/*
 * A crime's outcome category and date, both plain strings.
 */
package com.jalbetix.safenav.data;

public class CrimeOutcomeStatusBean {
	public String category;
	public String date;

	public String toString() {
		return "CrimeOutcomeStatusBean [" + category + ", " + date + "]";
	}
}
