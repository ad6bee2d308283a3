package com.jalbetix.safenav.data;

import com.jalbetix.safenav.lib.locator_v2.LocSourceBean;
import com.jalbetix.safenav.map.MapLatLng;

/**
 * Holds the UI-visible runtime information - state of user-selections, current position, accumulated data items from previous 
 * service calls to the server etc.
 * <p>
 * All getters and setters are "synchronized" to be MT-safe. The data structures themselves are considered to be constant values,
 * although this is not enforced in the code. 
 */
public class Model {
	/**
	 * Fields are swapped as whole references under the lock, and callers receive the shared
	 * objects.
	 */
	private LatLongRect mapClickBounds; //can be null;
	private LocalCrimes mapClickCrimesData;
	private MapLatLng mapClickPos;
	private LocalCrimes curCrimesData;
	/**
	 * This is the value before any setCurrentStateId call.
	 */
	private String currentStateId = "unknown";
	private LocSourceBean lsb;

	public synchronized void setDeviceLocationLsb(LocSourceBean alsb) {
		this.lsb = alsb;
	}

	public synchronized LocSourceBean getDeviceLocationLsb() {
		return lsb;
	}

	public synchronized void setMapClickInfo(LocalCrimes amapClickCrimesData, LatLongRect amapClickBounds, MapLatLng amapClickPos) {
		// All three click values change under one lock. Separate getters lock separately, though,
		// so reading all three can still mix two clicks.
		mapClickCrimesData = amapClickCrimesData;
		mapClickBounds = amapClickBounds;
		mapClickPos = amapClickPos;
	}

	public synchronized LocalCrimes getMapClickCrimesData() {
		return mapClickCrimesData;
	}

	public synchronized void setCurCrimesData(LocalCrimes data) {
		curCrimesData = data;
	}
	
	public synchronized LocalCrimes getCurCrimesData() {
		return curCrimesData;
	}
	
	public synchronized LatLongRect getMapClickBounds() {
		return mapClickBounds;
	}

	public synchronized MapLatLng getMapClickPos() {
		return mapClickPos;
	}

	synchronized public String getCurrentStateId() {
		return currentStateId;
	}

	synchronized public void setCurrentStateId(String newStateId) {
		currentStateId = newStateId;
	}
}
