/*
 * Stand-in for Google Play services, which no package registry serves: only the members that
 * Safe Nav (and maps-utils' heat maps) call. See README.md, "stubs/".
 */
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The map of a MapFragment's view: a camera that starts at (0,0), animations that move it towards
 * their target and end on the main looper, the markers and tile overlays added to it, and the
 * listeners its view reports to.
 */
public final class GoogleMap {
    /** How long an animateCamera takes before the camera is at its target. */
    static final long ANIMATION_MILLIS = 300;

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final View view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<TileOverlay> tileOverlays = new ArrayList<TileOverlay>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0);
    private OnCameraChangeListener onCameraChangeListener;
    private OnMapClickListener onMapClickListener;
    private OnMarkerClickListener onMarkerClickListener;
    private Runnable pendingAnimation;
    private CancelableCallback pendingCallback;
    private CameraPosition animationTo;
    private long animationStartMillis;

    GoogleMap(View view) {
        this.view = view;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    /** While an animation runs, the camera is on the straight way from where it was to its target. */
    public CameraPosition getCameraPosition() {
        if (pendingAnimation == null) {
            return cameraPosition;
        }
        double f = Math.min(1.0, (SystemClock.uptimeMillis() - animationStartMillis) / (double) ANIMATION_MILLIS);
        LatLng from = cameraPosition.target;
        LatLng to = animationTo.target;
        return new CameraPosition(new LatLng(from.latitude + f * (to.latitude - from.latitude),
                from.longitude + f * (to.longitude - from.longitude)),
                (float) (cameraPosition.zoom + f * (animationTo.zoom - cameraPosition.zoom)));
    }

    public Projection getProjection() {
        DisplayMetrics metrics = view.getResources().getDisplayMetrics();
        int width = view.getWidth() > 0 ? view.getWidth() : metrics.widthPixels;
        int height = view.getHeight() > 0 ? view.getHeight() : metrics.heightPixels;
        return new Projection(getCameraPosition(), width, height, metrics.density);
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, null);
    }

    /** A new animation or a touch of the map cancels the running one: the camera stays where it got to. */
    public void animateCamera(final CameraUpdate update, final CancelableCallback callback) {
        stopAnimation();
        pendingCallback = callback;
        animationTo = update.cameraPosition;
        animationStartMillis = SystemClock.uptimeMillis();
        pendingAnimation = new Runnable() {
            @Override
            public void run() {
                pendingAnimation = null;
                pendingCallback = null;
                cameraPosition = update.cameraPosition;
                if (callback != null) {
                    callback.onFinish();
                }
                cameraChanged();
            }
        };
        handler.postDelayed(pendingAnimation, ANIMATION_MILLIS);
    }

    public Marker addMarker(MarkerOptions options) {
        return new Marker(markers, options);
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        return new TileOverlay(tileOverlays, options);
    }

    void stopAnimation() {
        if (pendingAnimation != null) {
            cameraPosition = getCameraPosition();
            handler.removeCallbacks(pendingAnimation);
            pendingAnimation = null;
            CancelableCallback callback = pendingCallback;
            pendingCallback = null;
            if (callback != null) {
                callback.onCancel();
            }
        }
    }

    /** Moves the camera by a drag of (dx, dy) pixels: the map follows the finger. */
    void panBy(float dx, float dy) {
        Projection projection = getProjection();
        LatLng target = projection.at(view.getWidth() / 2.0 - dx, view.getHeight() / 2.0 - dy);
        cameraPosition = new CameraPosition(target, cameraPosition.zoom);
        cameraChanged();
    }

    void click(float x, float y) {
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(getProjection().at(x, y));
        }
    }

    private void cameraChanged() {
        if (onCameraChangeListener != null) {
            onCameraChangeListener.onCameraChange(cameraPosition);
        }
    }
}
