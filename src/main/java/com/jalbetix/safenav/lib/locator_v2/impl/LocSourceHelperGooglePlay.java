/*
 * Feeds Google Play services location fixes into a LocSourceProviderImpl as LocSourceBeanImpl
 * objects. start builds a LocationClient with this object as its connection and failure callbacks.
 * It then begins a doReconnect loop that, every 5000 ms while working, connects the client if it
 * is idle. onConnected requests live updates and may send the last known fix once. Both kinds of
 * fix meet in the private two-argument onLocationChanged, which must run on the main UI thread,
 * applies the test scenarios and flags, and forwards; each instance allows one start and one stop.
 */
package com.jalbetix.safenav.lib.locator_v2.impl;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.jalbetix.safenav.lib.locator_v2.LocSourceBean;
import com.jalbetix.safenav.utils.DevConstants;
import com.jalbetix.safenav.utils.L;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

public class LocSourceHelperGooglePlay implements
        GooglePlayServicesClient.ConnectionCallbacks,
        GooglePlayServicesClient.OnConnectionFailedListener,
        LocationListener {

    /**
     * Shared by all instances; each constructor takes the current value as its id, which tags the
     * log lines.
     */
    private static int idCounter;
    private int id;
    private Context ctx;
    private LocSourceProviderImpl locSourceListener;
    private boolean isStartedOnce;
    private boolean isWorking;
    private boolean sendLKLOnStart;
    private LocSourceBeanImpl curLsb;
    /**
     * Created by start and set to null by closeLocationClient; the connection callbacks check for
     * null because the client may already be closed.
     */
    private LocationClient locationClient;
    /**
     * Start time used by the scenario 4 and 24 windows.
     */
    private long lastStartedTime;

    public LocSourceHelperGooglePlay(Context actx, LocSourceProviderImpl aparent, boolean asendLKLOnStart) {
        this.ctx = actx;
        this.locSourceListener = aparent;
        this.sendLKLOnStart = asendLKLOnStart;
        this.id = idCounter++;
        curLsb = new LocSourceBeanImpl(DevConstants.defStartLatitude, DevConstants.defStartLongitude);
    }

    public void start() {
        try {
            // Every error, including these guards, is caught and logged below, so a repeated start
            // only writes a warning.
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
            lastStartedTime = System.currentTimeMillis();
            locationClient = new LocationClient(ctx, this, this);
            // The first call connects at once when Play services are available and then schedules
            // itself again.
            doReconnect();
        } catch (Throwable x) {
            L.warn("x in LocSourceHelperGooglePlay.start", x);
        }
    }

    public void stop() {
        try {
            if (!isWorking) {
                throw new RuntimeException("LocSourceHelperGooglePlay.stop - not working");
            }
            // Clearing isWorking also ends the doReconnect loop at its next tick.
            isWorking = false;

            // a client that is still connecting gets closed in onConnected / onConnectionFailed
            if (!locationClient.isConnecting()) {
                closeLocationClient("stop");
            }
        } catch (Throwable x) {
            L.warn("x in LocSourceHelperGooglePlay.stop", x);
        }
    }

    /**
     * Disconnects only a connected client, then unregisters both callbacks and drops the
     * reference; a second call only logs a warning.
     */
    private void closeLocationClient(String debugReason) {
        if (locationClient == null) {
            L.warn("(locationClient == null) in closeLocationClient");
        } else {
            if (locationClient.isConnected()) {
                locationClient.disconnect();
            }
            locationClient.unregisterConnectionCallbacks(this);
            locationClient.unregisterConnectionFailedListener(this);
            locationClient = null;
        }
    }

    @Override
    public void onLocationChanged(Location androidLoc) {
        // Scenario 4 here drops live updates within 6000 ms of start, one second shorter than the
        // platform helper's 7000 ms; scenario 24 drops them within 25000 ms.
        if (DevConstants.dummyDiscoveryScenario == 4 && (System.currentTimeMillis() - lastStartedTime) < 6000) {
            // scenario 4: fast initial location updates are not sent
        } else if (DevConstants.dummyDiscoveryScenario == 24 && (System.currentTimeMillis() - lastStartedTime) < 25000) {
            // scenario 24: fast initial location updates are not sent
        } else {
            onLocationChanged(androidLoc, LocSourceBean.LOC_RELIABILITY_TYPE_RL);
        }
    }

    private void doReconnect() {
        // Runs every 5000 ms on the UI thread while working, and connects only a client that is
        // neither connecting nor connected, so it also recovers after a disconnect or a failed
        // connection. Because isWorking is checked first, the loop stops and never touches the
        // client after stop.
        if (isWorking) {
            if (!locationClient.isConnecting() && !locationClient.isConnected()) {
                // When this check fails, no connect is tried on this tick, but the loop keeps
                // polling.
                if (LocSourceUtils.checkGooglePlayServices()) {
                    locationClient.connect();
                }
            }
            LocSourceUtils.postToUIThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    doReconnect();
                }
            }, 5000);
        }
    }

    private void onLocationChanged(Location androidLoc, int locReliabilityType) {
        if (isWorking == false) {
            // hmm.. this can happen _right_ after stopping...
            return;
        }
        if (LocSourceUtils.isMainUIThread() == false) {
            throw new RuntimeException("LocSourceHelperGooglePlay.onLocationChanged - (!isMainUIThread())");
        }

        // dummy discovery scenarios: drop locations that the scenario does not allow
        if (DevConstants.dummyDiscoveryScenario == 1) {
            return;
        } else if (DevConstants.dummyDiscoveryScenario == 2 && locReliabilityType != LocSourceBean.LOC_RELIABILITY_TYPE_LKL) {
            return;
        } else if (DevConstants.dummyDiscoveryScenario == 3 && locReliabilityType != LocSourceBean.LOC_RELIABILITY_TYPE_LKL) {
            return;
        } else if (DevConstants.dummyDiscoveryScenario == 23 && locReliabilityType != LocSourceBean.LOC_RELIABILITY_TYPE_LKL) {
            return;
        }

        curLsb = new LocSourceBeanImpl(androidLoc.getLatitude(), androidLoc.getLongitude());
        if (DevConstants.useDummyLocation2) {
            double changeLat = 8.7054319;
            double changeLon = -23.6136887;
            curLsb = new LocSourceBeanImpl(androidLoc.getLatitude()+changeLat, androidLoc.getLongitude()+changeLon);
        } else if (DevConstants.useDummyLocation) {
            curLsb = new LocSourceBeanImpl(DevConstants.dummyLocationLatitude, DevConstants.dummyLocationLongitude);
        }
        LocSourceUtils.fillLocDetails(curLsb, androidLoc, LocSourceBean.LOC_PROVIDER_GOOGLE_PLAY, locReliabilityType);

        boolean useLocation = false;

        // Any location source is accepted unless ignoreLocSourceGooglePlay is set;
        // ignoreLocSourceUseKnownLocations can still drop last-known fixes.
        if (DevConstants.ignoreLocSourceGooglePlay == false) {
            useLocation = true;
        }
        if (DevConstants.ignoreLocSourceUseKnownLocations && locReliabilityType == LocSourceBean.LOC_RELIABILITY_TYPE_LKL) {
            useLocation = false;
        }

        if (useLocation) {
            if (locSourceListener != null) {
                locSourceListener.onNewLocSourceBean(curLsb);
            }
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // The client is null once closeLocationClient has run, so a connection that completes
        // after that only logs.
        if (locationClient == null) {
            L.warn("[provid_p_"+id+"] (locationClient == null) in onConnected");
        } else if (!isWorking) {
            closeLocationClient("onConnected && !isWorking");
        } else {
            // High-accuracy updates about every 5000 ms, accepted as often as every 1000 ms.
            LocationRequest locationRequest =
                    LocationRequest.create().
                            setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY).
                            setInterval(5000).
                            setFastestInterval(1000);

            locationClient.requestLocationUpdates(locationRequest, this);
            final Location loc = locationClient.getLastLocation();

            // Cleared on first use, so when doReconnect later reconnects and onConnected runs
            // again, the last known fix is not sent a second time.
            if (sendLKLOnStart) {
                sendLKLOnStart = false;
                LocSourceUtils.postToUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // getLastLocation may return null when no fix is cached, and then nothing
                        // is sent.
                        if (loc != null) {
                            onLocationChangedLKL(loc);
                        }
                    }
                });
            }
        }
    }

    /**
     * Last-known fixes are LKL. Scenarios 3 and 23 hold them back 5000 ms and 20000 ms.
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

    @Override
    public void onDisconnected() {
        // Only logged; the client stays set, so doReconnect connects it again on a later tick.
        L.warn("[provid_p_"+id+"] onDisconnected");
    }

    @Override
    public void onConnectionFailed(ConnectionResult res) {
        L.warn("[provid_p_"+id+"] onConnectionFailed - res: "+res);
        // While working, the client is kept so that doReconnect can retry; after stop it is closed
        // here.
        if (!isWorking) {
            closeLocationClient("onConnectionFailed && !isWorking");
        }
    }

}
