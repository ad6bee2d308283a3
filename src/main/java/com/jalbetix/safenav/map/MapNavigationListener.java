package com.jalbetix.safenav.map;

public interface MapNavigationListener {
	
	static final int CHANGE_TYPE_MANUAL = 10; //user touched the screen (or other reason?)
	static final int CHANGE_TYPE_PROGRAMABLE_TO_DEVICE_LOC = 11; //programble movement initiaded by the developper to the 'user' location
	static final int CHANGE_TYPE_PROGRAMABLE_INTERNAL = 12; //programble movement initiaded by the developper to a custom location
	
	/**
	 * Phases (20-23) and change types (10-12) use separate ranges, so the two int arguments of
	 * onMapCenterChanging cannot share a value.
	 */
	static final int CHANGE_PHASE_STARTED = 20;
	static final int CHANGE_PHASE_MOVING = 21;
	static final int CHANGE_PHASE_COMPLETED = 22;
	static final int CHANGE_PHASE_CANCELED = 23;
	
	/**
	 * changePhase is a CHANGE_PHASE_* value and changeType is a CHANGE_TYPE_* value.
	 */
	void onMapCenterChanging(MapLatLng newPos, int changeType, int changePhase);
	
	//always called when the user click the map, even if no movement happens unlike onMapCenterChanging().
	//Except MAP_MODE_DISABLED_TOUCH_SCREEN
	void onMapClick(MapLatLng pos);
}
