/*
 * Immutable map view: centre latitude, longitude and zoom level.
 */
package com.jalbetix.safenav.data;

public class LocalMapStateInfo {

		public final double latitude;
		public final double longitude;
		public final double zoomLevel;

		/**
		 * Values are stored as given, with no range checks.
		 */
		public LocalMapStateInfo(double alatitude, double alongitude, double azoomLevel) {
			super();
			this.latitude = alatitude;
			this.longitude = alongitude;
			this.zoomLevel = azoomLevel;
		}

		@Override
		public String toString() {
			return "LocalMapStateInfo [" + latitude + ", " + longitude + ", " + zoomLevel + "]";
		}
		
	}
