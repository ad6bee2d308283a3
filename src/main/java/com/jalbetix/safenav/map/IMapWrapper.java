/*
 * Abstracts the map widget behind one interface: an input mode, camera and click callbacks,
 * markers handled through opaque MapMarker keys, a replaceable weighted heatmap layer, the visible
 * bounds and camera animation, all with MapLatLng positions.
 */
package com.jalbetix.safenav.map;

import com.jalbetix.safenav.data.LatLongRect;
import com.jalbetix.safenav.data.LocalMapStateInfo;
import com.google.maps.android.heatmaps.WeightedLatLng;

import java.util.Collection;

public interface IMapWrapper {
	
	/**
	 * In MapTouchableWrapper every mode other than USABLE swallows touches, and HIDDEN also covers
	 * the map with opaque white.
	 */
	static final int MAP_MODE_USABLE = 0;
	static final int MAP_MODE_HIDDEN = 1;
	static final int MAP_MODE_DISABLED_KEYBOARD = 2;
	static final int MAP_MODE_TEMP_DISABLED_STARTUP = 3;
	static final int MAP_MODE_TEMP_MENU = 4;
	static final int MAP_MODE_DISABLED_TOUCH_SCREEN = 5;
	
	void setMapMode(int amapMode);
	
	void setMapNavigationListener(MapNavigationListener alistener);
	
	MapMarker createTopMarker(MapLatLng apos, int markerIconResId);
	MapMarker createCenteredMarker(MapLatLng apos, int markerIconResId);
	void updateMarkerPosition(MapMarker amarker, MapLatLng apos);
	void removeMarker(MapMarker amarker);

	void setHeatMapVisible(boolean aisVisible);
	boolean isHeatMapVisible();
	void setPoints(Collection<WeightedLatLng> pointsList);
	
	LatLongRect getBoundsCoordinates();

	void animateTo(MapLatLng ppt, float minimalZoom, boolean forceZoom);
	void animateTo(MapLatLng ppt, float minimalZoom, boolean forceZoom, int cameraChangeEventType);
	
	LocalMapStateInfo getMapStateInfo();
}
