/*
 * Immutable outcome of a location search: the number of matches plus the coordinates and address
 * of one result.
 */
package com.jalbetix.safenav.data;

	/**
	 * Holds data about search results.
	 */
	public class LocalSearchResult {
		public final int resultsCount;
		public final double latitude; // latitude of the result
		public final double longitude; // longitude of the result
		public final String humanAddress; // human-readable address of the result

		public LocalSearchResult(int aresultsCount, double alatitude, double alongitude, String ahumanAddress) {
			super();
			this.resultsCount = aresultsCount;
			this.latitude = alatitude;
			this.longitude = alongitude;
			this.humanAddress = ahumanAddress;
		}

		/**
		 * For searches with no usable result, the coordinates become 0 and the address empty;
		 * toString prints "[none]" only when the count is 0.
		 */
		public LocalSearchResult(int aresultsCount) {
			this.resultsCount = aresultsCount;
			this.latitude = 0;
			this.longitude = 0;
			this.humanAddress = "";
		}

		@Override
		public String toString() {
			return resultsCount == 0 ? "LocalSearchResult [none]" 
					: "LocalSearchResult [" + humanAddress + " (" + latitude + ", " + longitude + ") of total " + resultsCount + " results]"; 
		}
	}
