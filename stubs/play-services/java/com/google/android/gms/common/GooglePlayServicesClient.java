/*
 * Stand-in for Google Play services, which no package registry serves: only the members that
 * Safe Nav (and maps-utils' heat maps) call. See README.md, "stubs/".
 */
package com.google.android.gms.common;

import android.os.Bundle;

public interface GooglePlayServicesClient {

    interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onDisconnected();
    }

    interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }
}
