/*
 * Stand-in for Google Play services, which no package registry serves: only the members that
 * Safe Nav (and maps-utils' heat maps) call. See README.md, "stubs/".
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class TileOverlay {
    private final List<TileOverlay> overlays;
    private final TileProvider tileProvider;
    private boolean visible = true;

    /** Made by GoogleMap.addTileOverlay, which hands in its list of overlays. */
    public TileOverlay(List<TileOverlay> overlays, TileOverlayOptions options) {
        this.overlays = overlays;
        // Stored but never asked for tiles here; Play services calls getTile to draw.
        this.tileProvider = options.tileProvider;
        overlays.add(this);
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void remove() {
        overlays.remove(this);
    }
}
