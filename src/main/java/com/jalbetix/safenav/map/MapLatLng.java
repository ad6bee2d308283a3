/*
 * Immutable latitude and longitude pair; equals compares both doubles with == and hashCode is
 * built to agree with it.
 */
package com.jalbetix.safenav.map;

public class MapLatLng
{
	public final double latitude,longitude;
	public MapLatLng(double alatitude, double alongitude) {
		latitude = alatitude; longitude = alongitude;
	}
	@Override
	public boolean equals(Object o) {
		if (o instanceof MapLatLng)
		{
			MapLatLng oo = (MapLatLng)o;
			// With ==, 0.0 and -0.0 match, while a NaN coordinate equals nothing, itself included.
			return ((latitude == oo.latitude) && (longitude == oo.longitude));
		}
		else return false;
	}
	@Override
	public int hashCode() {
		// + 0.0 turns -0.0 into 0.0, which equals treats as the same value.
		return 31 * Double.valueOf(latitude + 0.0).hashCode() + Double.valueOf(longitude + 0.0).hashCode();
	}
	@Override
	public String toString()
	{
		return "MapLatLng ["+latitude+", "+longitude+"]";
	}
}
