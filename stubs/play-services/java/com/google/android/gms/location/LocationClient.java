/*
 * Stand-in for Google Play services, which no package registry serves: only the members that
 * Safe Nav (and maps-utils' heat maps) call. See README.md, "stubs/".
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * The fused location client: it connects on the main looper and hands on the fixes of the
 * device's LocationManager (GPS and network) as "fused" fixes.
 */
public class LocationClient {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private GooglePlayServicesClient.ConnectionCallbacks connectionCallbacks;
    private GooglePlayServicesClient.OnConnectionFailedListener connectionFailedListener;
    private boolean connecting;
    private boolean connected;
    private LocationListener listener;

    private final android.location.LocationListener deviceListener = new android.location.LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (listener != null) {
                listener.onLocationChanged(asFused(location));
            }
        }
    };

    public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks connectionCallbacks,
            GooglePlayServicesClient.OnConnectionFailedListener connectionFailedListener) {
        this.context = context;
        this.connectionCallbacks = connectionCallbacks;
        this.connectionFailedListener = connectionFailedListener;
    }

    public void connect() {
        if (connected || connecting) {
            return;
        }
        connecting = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!connecting) {
                    return;
                }
                connecting = false;
                int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
                if (status == ConnectionResult.SUCCESS) {
                    connected = true;
                    if (connectionCallbacks != null) {
                        connectionCallbacks.onConnected(null);
                    }
                } else if (connectionFailedListener != null) {
                    connectionFailedListener.onConnectionFailed(new ConnectionResult(status));
                }
            }
        });
    }

    public void disconnect() {
        connecting = false;
        if (listener != null) {
            locationManager().removeUpdates(deviceListener);
            listener = null;
        }
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnecting() {
        return connecting;
    }

    public void unregisterConnectionCallbacks(GooglePlayServicesClient.ConnectionCallbacks callbacks) {
        if (connectionCallbacks == callbacks) {
            connectionCallbacks = null;
        }
    }

    public void unregisterConnectionFailedListener(GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
        if (connectionFailedListener == failedListener) {
            connectionFailedListener = null;
        }
    }

    public void requestLocationUpdates(LocationRequest request, LocationListener locationListener) {
        if (!connected) {
            throw new IllegalStateException("Not connected. Call connect() and wait for onConnected() to be called.");
        }
        listener = locationListener;
        for (String provider : PROVIDERS) {
            locationManager().requestLocationUpdates(provider, request.fastestInterval, 0, deviceListener, Looper.getMainLooper());
        }
    }

    /** The newest last known fix of the device's providers, or null. */
    public Location getLastLocation() {
        Location best = null;
        for (String provider : PROVIDERS) {
            Location location = locationManager().getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best == null ? null : asFused(best);
    }

    private LocationManager locationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private static Location asFused(Location location) {
        Location fused = new Location(location);
        fused.setProvider("fused");
        return fused;
    }
}
