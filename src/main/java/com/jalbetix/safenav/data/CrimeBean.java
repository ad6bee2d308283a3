/*
 * Holds one crime record as public fields, with null-safe accessors for nested values and a hash
 * that seeds per-crime randomness.
 */
package com.jalbetix.safenav.data;

public class CrimeBean {
	public int id;
	public String month;
	public String category;
	public String location_type;
	public CrimeLocationBean location;
	public CrimeOutcomeStatusBean outcome_status;

	public String getLocationStreetName() {
		return location != null && location.street != null ? location.street.name : null;
	}

	public String getOutcomeStatusCategory() {
		return outcome_status != null ? outcome_status.category : null;
	}

	public String toString() {
		return "CrimeBean [id: " + id + ", month: " + month + ", category: " + category + ", location_type: " + location_type + ", location: "
				+ location + "]";
	}

	/**
	 * Built from toString output: id, month, category, location type, coordinates, outcome
	 * category and date all change the hash, but the street name does not.
	 */
	public String serverHashData() {
		String data = this + "_" + location + "_" + outcome_status;
		return data;
	}

	public int serverHashCode() {
		String data = serverHashData();
		return data.hashCode();
	}
}
