package com.jalbetix.safenav.map;

/**
 * Each instance is only an identity token that the wrapper maps to a real map marker.
 */
public class MapMarker {
	//class for generating id's, keys for maps etc
	//equals(), hashcode(), comparable - not implemented. Use "==" to check for equality
}
