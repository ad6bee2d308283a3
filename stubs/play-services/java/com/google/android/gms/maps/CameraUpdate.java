/*
 * Stand-in for Google Play services, which no package registry serves: only the members that
 * Safe Nav (and maps-utils' heat maps) call. See README.md, "stubs/".
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    final CameraPosition cameraPosition;

    CameraUpdate(CameraPosition cameraPosition) {
        this.cameraPosition = cameraPosition;
    }
}
