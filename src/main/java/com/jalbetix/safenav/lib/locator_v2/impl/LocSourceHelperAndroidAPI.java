/*
 * Turns platform LocationManager fixes from the GPS and network providers into LocSourceBeanImpl
 * objects and forwards the accepted ones to a LocSourceProviderImpl. start registers this object
 * for live updates and can post the providers' last known fixes. Both kinds of fix meet in the
 * private two-argument onLocationChanged, which must run on the main UI thread. It applies the
 * DevConstants test scenarios and source flags, then calls onNewLocSourceBean. isWorking gates
 * every delivery, and isStartedOnce makes each instance single-use: one start, then one stop.
 */
package com.jalbetix.safenav.lib.locator_v2.impl;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;

import com.jalbetix.safenav.lib.locator_v2.LocSourceBean;
import com.jalbetix.safenav.utils.DevConstants;
import com.jalbetix.safenav.utils.L;

import java.util.List;

public class LocSourceHelperAndroidAPI implements LocationListener {

    /**
     * Shared by all instances of this class; each constructor takes the current value as its id
     * and then increments it.
     */
    private static int idCounter;
    private int id;
    private Context ctx;
    private LocSourceProviderImpl locSourceListener;
    /**
     * Set on the first start and never cleared, so a stopped instance cannot be started again and
     * a new one must be built.
     */
    private boolean isStartedOnce;
    /**
     * True between start and stop; any location that arrives while it is false is dropped.
     */
    private boolean isWorking;
    private boolean sendLKLOnStart;
    /**
     * Starts at the default start coordinates and is replaced by each location that passes the
     * scenario checks, whether or not that location is then forwarded.
     */
    private LocSourceBeanImpl curLsb;
    private LocationManager locationManager;
    /**
     * Wall-clock time of start, used by scenarios 4 and 24 to drop early live updates.
     */
    private long lastStartedTime;

    public LocSourceHelperAndroidAPI(Context actx, LocSourceProviderImpl aparent, boolean asendLKLOnStart) {
        this.ctx = actx;
        this.locSourceListener = aparent;
        this.sendLKLOnStart = asendLKLOnStart;
        this.id = idCounter++;

        if (id < 0) {
            L.log("[provid_a"+"_"+id+"] new");
        }
        curLsb = new LocSourceBeanImpl(DevConstants.defStartLatitude, DevConstants.defStartLongitude);
    }

    public void start() {
        // The outer catch logs every failure, including the guards below, so a repeated start only
        // writes a warning and returns normally.
        try {
            if (isWorking) {
                throw new RuntimeException("LocSourceHelperAndroidAPI.start - already working");
            }
            if (isStartedOnce) {
                throw new RuntimeException("LocSourceHelperAndroidAPI.start - cannot start more then once");
            }
            //=====================================
            //================ START ==============
            //=====================================
            isStartedOnce = true;
            // Both flags are set before any LocationManager call, so even a start whose
            // registrations fail counts as the single allowed start.
            isWorking = true;
            lastStartedTime = System.currentTimeMillis();
            locationManager = (LocationManager)ctx.getSystemService(Context.LOCATION_SERVICE);

            try {
                // Asks for updates at most every 1000 ms and after at least 1 m of movement. Each
                // provider has its own try, so a GPS failure does not stop the network request,
                // and any failure logs the provider state.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1, this);
            } catch (Throwable x) {
                L.warn("x in locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER)", x);
                dumpAllProviders();
            }
            try {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 1, this);
            } catch (Throwable x) {
                L.warn("x in locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER)", x);
                dumpAllProviders();
            }

            Location tmploc1 = null;
            Location tmploc2 = null;

            try {
                // Either lookup may yield null when the provider has no cached fix; the runnable
                // below skips null results.
                tmploc1 = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            } catch (Throwable x) {
                L.warn("x in locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)", x);
                dumpAllProviders();
            }
            try {
                tmploc2 = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            } catch (Throwable x) {
                L.warn("x in locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)", x);
                dumpAllProviders();
            }

            // Final copies are needed so the anonymous Runnable can capture them.
            final Location loc1 = tmploc1;
            final Location loc2 = tmploc2;

            if (sendLKLOnStart) {
                // do it in a runnable here - to keep behaviour of Google Play - where the loc_changed are called
                // from runnables .. and not immediately while in the 'start' function
                LocSourceUtils.postToUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // GPS is delivered before network, so when both exist and pass the checks,
                        // the network fix is the one left in curLsb.
                        if (loc1 != null) {
                            onLocationChangedLKL(loc1);
                        }
                        if (loc2 != null) {
                            onLocationChangedLKL(loc2);
                        }
                    }
                });
            }
        } catch (Throwable x) {
            L.warn("x in LocSourceHelperAndroidAPI.start", x);
        }
    }

    /**
     * Delivers a last-known fix as LKL, while live updates are RL. Scenarios 3 and 23 hold it back
     * 5000 ms and 20000 ms.
     */
    private void onLocationChangedLKL(final Location loc) {
        if (DevConstants.dummyDiscoveryScenario == 3) {
            LocSourceUtils.postToUIThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    onLocationChanged(loc, LocSourceBean.LOC_RELIABILITY_TYPE_LKL);
                }
            }, 5000);
        } else if (DevConstants.dummyDiscoveryScenario == 23) {
            LocSourceUtils.postToUIThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    onLocationChanged(loc, LocSourceBean.LOC_RELIABILITY_TYPE_LKL);
                }
            }, 20000);
        } else {
            onLocationChanged(loc, LocSourceBean.LOC_RELIABILITY_TYPE_LKL);
        }
    }

    public void stop() {
        try {
            // A stop without a running start throws here and is only logged by the catch below.
            if (!isWorking) {
                throw new RuntimeException("LocSourceHelperAndroidAPI.stop - not working");
            }
            isWorking = false;

            // Unregisters this listener from both providers at once. Any callback that still
            // arrives afterwards is discarded by the isWorking check in onLocationChanged.
            locationManager.removeUpdates(this);
            locationManager = null;
        } catch (Throwable x) {
            L.warn("x in LocSourceHelperAndroidAPI.stop", x);
        }
    }

    @Override
    public void onLocationChanged(Location androidLoc) {
        // Live (RL) updates enter here. Under scenario 4, updates within 7000 ms of start are
        // dropped, and under scenario 24 within 25000 ms. For example, under scenario 4 an update
        // 3000 ms after start is ignored, while one at 8000 ms is passed on as RL.
        if (DevConstants.dummyDiscoveryScenario == 4 && (System.currentTimeMillis() - lastStartedTime) < 7000) {
            // scenario 4: fast initial location updates are not sent
        } else if (DevConstants.dummyDiscoveryScenario == 24 && (System.currentTimeMillis() - lastStartedTime) < 25000) {
            // scenario 24: fast initial location updates are not sent
        } else {
            onLocationChanged(androidLoc, LocSourceBean.LOC_RELIABILITY_TYPE_RL);
        }
    }

    private void onLocationChanged(Location androidLoc, int locReliabilityType) {
        if (isWorking == false) {
            // hmm.. this can happen _right_ after stopping...
            return;
        }
        // Last-known fixes reach this point through posted runnables; a call from any thread other
        // than the main one throws instead of updating curLsb.
        if (LocSourceUtils.isMainUIThread() == false) {
            throw new RuntimeException("LocSourceHelperAndroidAPI.onLocationChanged - (!isMainUIThread())");
        }

        // dummy discovery scenarios: drop locations that the scenario does not allow
        if (DevConstants.dummyDiscoveryScenario == 1) {
            // Scenario 1 drops everything, and scenarios 2, 3 and 23 keep only last-known fixes
            // (LKL).
            return;
        } else if (DevConstants.dummyDiscoveryScenario == 2 && locReliabilityType != LocSourceBean.LOC_RELIABILITY_TYPE_LKL) {
            return;
        } else if (DevConstants.dummyDiscoveryScenario == 3 && locReliabilityType != LocSourceBean.LOC_RELIABILITY_TYPE_LKL) {
            return;
        } else if (DevConstants.dummyDiscoveryScenario == 23 && locReliabilityType != LocSourceBean.LOC_RELIABILITY_TYPE_LKL) {
            return;
        }

        // useDummyLocation2 wins when both flags are set: it shifts the real fix by fixed offsets,
        // while useDummyLocation replaces it with fixed coordinates.
        curLsb = new LocSourceBeanImpl(androidLoc.getLatitude(), androidLoc.getLongitude());
        if (DevConstants.useDummyLocation2) {
            double changeLat = 8.7054319;
            double changeLon = -23.6136887;
            curLsb = new LocSourceBeanImpl(androidLoc.getLatitude()+changeLat, androidLoc.getLongitude()+changeLon);
        } else if (DevConstants.useDummyLocation) {
            curLsb = new LocSourceBeanImpl(DevConstants.dummyLocationLatitude, DevConstants.dummyLocationLongitude);
        }
        // Fills the rest of the bean from the platform Location; the source checks below read the
        // location source stored by this call.
        LocSourceUtils.fillLocDetails(curLsb, androidLoc, LocSourceBean.LOC_PROVIDER_ANDROID_LOCATION, locReliabilityType);

        boolean useLocation = false;

        // Only the cell and wifi sources (gated by the network flag) and GPS (gated by the GPS flag)
        // are forwarded. Any other source set by fillLocDetails is dropped.
        if (DevConstants.ignoreLocSourceAndroidApiNetwork == false && curLsb.getLocSource() == LocSourceBean.LOC_SOURCE_GSM_CELL) {
            useLocation = true;
        }
        if (DevConstants.ignoreLocSourceAndroidApiNetwork == false && curLsb.getLocSource() == LocSourceBean.LOC_SOURCE_WIFI) {
            useLocation = true;
        }
        if (DevConstants.ignoreLocSourceAndroidApiGPS == false && curLsb.getLocSource() == LocSourceBean.LOC_SOURCE_GPS) {
            useLocation = true;
        }
        // Runs last, so with ignoreLocSourceUseKnownLocations set, a last-known fix is dropped
        // even when its source passed the checks above.
        if (DevConstants.ignoreLocSourceUseKnownLocations && locReliabilityType == LocSourceBean.LOC_RELIABILITY_TYPE_LKL) {
            useLocation = false;
        }

        if (useLocation) {
            // With no listener, nothing is forwarded, although curLsb has still been replaced.
            if (locSourceListener != null) {
                locSourceListener.onNewLocSourceBean(curLsb);
            }
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * Formats a LocationProvider status as its name plus the raw value; an unknown value such as 7
     * gives "?? (7)".
     */
    public static String providerEventToString(int event) {
        String res;
        switch(event) {
            case LocationProvider.AVAILABLE:
                res = "AVAILABLE";
                break;
            case LocationProvider.OUT_OF_SERVICE:
                res = "OUT_OF_SERVICE";
                break;
            case LocationProvider.TEMPORARILY_UNAVAILABLE:
                res = "TEMPORARILY_UNAVAILABLE";
                break;
            default:
                res = "??";
                break;
        }
        return res+" ("+event+")";
    }

    /**
     * Keeps any failure while collecting diagnostics from escaping into the caller, which is
     * already handling an exception of its own.
     */
    private void dumpAllProviders() {
        try {
            dumpAllProvidersImpl();
        } catch (Throwable x) {
            L.warn("x in dumpAllProviders", x);
        }
    }
    private void dumpAllProvidersImpl() {
        // Builds one log line in sections, each with its own catch so that a failing call still
        // leaves the other sections. The sections are the provider names, then each name with its
        // enabled state, then the GPS and network provider objects.
        String st = "";
        st += " getAllProviders1 [";
        try {
            List<String> providers = locationManager.getAllProviders();
            for (String provider : providers) {
                st += " "+provider;
            }
        } catch (Throwable x) {
            st += " getAllProviders1 - x: "+x;
        }
        st += "]";
        st += " getAllProviders2 [";
        try {
            List<String> providers = locationManager.getAllProviders();
            for (String provider : providers) {
                st += " "+provider;
                st += " => "+locationManager.isProviderEnabled(provider);
            }
        } catch (Throwable x) {
            st += " getAllProviders2 - x: "+x;
        }
        st += "]";
        st += ", getProvider(GPS_PROVIDER): ";
        try {
            st +=locationManager.getProvider(LocationManager.GPS_PROVIDER);
        } catch (Throwable x) {
            st += " - x: "+x;
        }
        st += ", getProvider(NETWORK_PROVIDER): ";
        try {
            st +=locationManager.getProvider(LocationManager.NETWORK_PROVIDER);
        } catch (Throwable x) {
            st += " - x: "+x;
        }
        L.warn("dumpAllProviders: "+st);
    }

}
