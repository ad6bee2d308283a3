/*
 * Read-only timestamps of GPS activity: creation, the latest NMEA message, and the latest good,
 * medium and null coordinate readings.
 */
package com.jalbetix.safenav.lib.locator_v2;

public interface LocSourceGPSHealth {


    // SystemClock.elapsedRealtime()

    long getCreateRealtime();

    long getLastNmeaMessageRealtime();

    long getLastNmeaGoodCoordsRealtime();

    long getLastNmeaMediumCoordsRealtime();

    long getLastNmeaNullCoordsRealtime();



}
