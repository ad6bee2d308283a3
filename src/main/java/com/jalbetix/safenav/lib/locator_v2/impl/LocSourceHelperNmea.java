/*
 * Listens to raw NMEA sentences and GPS status events from the platform LocationManager. Each
 * sentence goes to LocSourceNmeaUtils.processNmeaLine, which updates a LocSourceGPSHealthImpl that
 * callers read through getLocSourceGPSHealth. start creates that object and registers both
 * listeners unless ImplConstants.disableNmeaParser is set; stop removes them and drops the object.
 * Each instance allows one start and one stop.
 */
package com.jalbetix.safenav.lib.locator_v2.impl;

import android.content.Context;
import android.location.GpsStatus;
import android.location.LocationManager;

import com.jalbetix.safenav.utils.DevConstants;
import com.jalbetix.safenav.utils.L;

public class LocSourceHelperNmea {

    private static int idCounter;
    private int id;
    private Context ctx;
    private boolean isStartedOnce;
    private boolean isWorking;
    // todo - nmea with GPS_PROVIDER.. OR get locSource from geoHash table..
    private LocSourceGPSHealthImpl locSourceGPSHealth;
    private LocationManager locationManager;
    public LocSourceHelperNmea(Context actx, LocSourceProviderImpl aparent) {
        this.ctx = actx;
        this.id = idCounter++;

        if (id < 0) {
            L.log("[provid___"+id+"] new");
        }
    }

    public void start() {
        try {
            // Guard failures are thrown into the catch below and are only logged.
            if (isWorking) {
                throw new RuntimeException("LocSourceHelperGooglePlay.start - already working");
            }
            if (isStartedOnce) {
                throw new RuntimeException("LocSourceHelperGooglePlay.start - cannot start more then once");
            }
            //=====================================
            //================ START ==============
            //=====================================
            isStartedOnce = true;
            isWorking = true;

            // With the parser disabled, start only sets the flags and registers no listener.
            if (ImplConstants.disableNmeaParser == false) {
                locSourceGPSHealth = new LocSourceGPSHealthImpl();
                locationManager = (LocationManager)ctx.getSystemService(Context.LOCATION_SERVICE);
                locationManager.addGpsStatusListener(gpsStatusListener);
                locationManager.addNmeaListener(nmeaListener);
            }
        } catch (Throwable x) {
            L.warn("x in LocSourceHelperNmea.start", x);
        }
    }

    public void stop() {
        try {
            if (!isWorking) {
                throw new RuntimeException("LocSourceHelperGooglePlay.stop - not working");
            }
            isWorking = false;

            // Mirrors the check in start, so only listeners registered there are removed.
            if (ImplConstants.disableNmeaParser == false) {
                locationManager.removeGpsStatusListener(gpsStatusListener);
                locationManager.removeNmeaListener(nmeaListener);
                locationManager = null;
                locSourceGPSHealth = null;
            }
        } catch (Throwable x) {
            L.warn("x in LocSourceHelperNmea.stop", x);
        }
    }

    /**
     * Created once per instance, so the same objects are passed both when adding and when
     * removing.
     */
    private GpsStatus.Listener gpsStatusListener = new GpsStatus.Listener() {
        @Override
        public void onGpsStatusChanged(int event) {
            implonGpsStatusChanged(event);
        }
    };
    private GpsStatus.NmeaListener nmeaListener = new GpsStatus.NmeaListener() {
        @Override
        public void onNmeaReceived(long timestamp, String nmea) {
            implonNmeaReceived(timestamp, nmea);
        }
    };

    private void implonNmeaReceived(long timestamp, String nmeaLine) {
        // Drops lines that arrive after stop, when locSourceGPSHealth is already null.
        if (isWorking) {
            if (DevConstants.dumpNmeaRawIncomingLines) {
                // CR and LF become spaces and are trimmed, so each sentence logs on one line
                // followed by its timestamp.
                L.log("  [onNmeaReceived] " + nmeaLine.replace('\n', ' ').replace('\r', ' ').trim() + ", " + timestamp);
            }
            LocSourceNmeaUtils.processNmeaLine(locSourceGPSHealth, nmeaLine);
        }
    }

    public void implonGpsStatusChanged(int event) {
        // GPS status events are not used
        if (!isWorking) {
        }
    }

    public LocSourceGPSHealthImpl getLocSourceGPSHealth() {
        return locSourceGPSHealth;
    }

    /**
     * Formats a GpsStatus event as its name plus the raw value; an unknown value such as 9 gives
     * "?? (9)".
     */
    public static String gpsEventToString(int event) {
        String res;
        switch(event) {
            case GpsStatus.GPS_EVENT_FIRST_FIX:
                res = "GPS_EVENT_FIRST_FIX";
                break;
            case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                res = "GPS_EVENT_SATELLITE_STATUS";
                break;
            case GpsStatus.GPS_EVENT_STARTED:
                res = "GPS_EVENT_STARTED";
                break;
            case GpsStatus.GPS_EVENT_STOPPED:
                res = "GPS_EVENT_STOPPED";
                break;
            default:
                res = "??";
                break;
        }
        return res+" ("+event+")";
    }

}
