/*
 * Adapts a GoogleMap held by a CustomMapFragment to IMapWrapper. It turns camera changes, map
 * clicks and raw touch events into phased center-change reports for up to two navigation
 * listeners. Programmatic moves go through animateTo: its tracked animation reports a start, and
 * its callback sets the type carried by the next camera change. Touches drive a small state
 * machine: ACTION_DOWN reports a start, and ACTION_UP hands off to a 50 ms polling loop on the app
 * handler, which reports completion once the center stops changing. touchMode and
 * nextCameraChangeEventType are shared by these paths and decide which phases onCameraChange
 * reports.
 */
package com.jalbetix.safenav.map.impl;

import android.graphics.Point;
import android.view.MotionEvent;

import com.jalbetix.safenav.SafenavApp;
import com.jalbetix.safenav.data.LatLongRect;
import com.jalbetix.safenav.data.LocalMapStateInfo;
import com.jalbetix.safenav.map.IMapWrapper;
import com.jalbetix.safenav.map.MapLatLng;
import com.jalbetix.safenav.map.MapMarker;
import com.jalbetix.safenav.map.MapNavigationListener;
import com.jalbetix.safenav.utils.DevConstants;
import com.jalbetix.safenav.utils.L;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements the common @IMapWrapper functions on top of a Google map.
 */
abstract public class MapWrapperImplBase implements IMapWrapper {
    /**
     * Largest finger travel, in pixels, between the down point and a later event for the touch to
     * still count as a click.
     */
    private static final int TOLERANCE_IN_PIXELS = 25;
    protected CustomMapFragment mapFragment;
    /**
     * Maps each wrapper-level marker to the Google Maps marker drawn for it; protected, and not
     * read or filled in this class.
     */
    protected Map<MapMarker, Marker> markers = new HashMap<MapMarker, Marker>();
    /**
     * Set true on ACTION_DOWN and cleared once the finger has moved more than TOLERANCE_IN_PIXELS
     * from the down point.
     */
    private boolean isTouchClick;
    private MapNavigationListener mapNavigationListener;
    private MapNavigationListener secondaryNavigationListener;
    /**
     * Incremented on every doAnimateCamera call; its value only tags that call's log lines.
     */
    private int counter;
    /**
     * Touch state values; only their distinctness matters. NONE means no touch is in progress,
     * MOVING means a finger is down, and WAITING means the finger is up while polling waits for
     * the center to settle.
     */
    private static final int MANUAL_TOUCH_MODE_NONE = 101;
    private static final int MANUAL_TOUCH_MODE_MOVING = 102;
    private static final int MANUAL_TOUCH_MODE_WAITING_FOR_NEW_CENTER = 103;

    /**
     * Change type reported with the next camera change event.
     */
    private int nextCameraChangeEventType = MapNavigationListener.CHANGE_TYPE_MANUAL;
    private float touchDownX;
    private float touchDownY;
    private MapLatLng touchDownLatLng;
    /**
     * Runnable currently posted by monitorForNewMapCenter, or null when no poll is pending; kept
     * so it can be removed from the handler.
     */
    private Runnable lastMonitorForNewMapCenterRunnable;
    /**
     * Center read by the previous poll; reset to null on ACTION_UP so the first poll can never
     * count as settled.
     */
    private MapLatLng monitorOldMapCenter;
    private int touchMode = MANUAL_TOUCH_MODE_NONE;

    public MapWrapperImplBase(final CustomMapFragment mapFragment) {
        this.mapFragment = mapFragment;
        // The fragment receives this wrapper before the map's listeners are registered.
        mapFragment.init(this);
        GoogleMap map = mapFragment.getMap();
        map.setOnCameraChangeListener(cameraChangeListener);
        map.setOnMapClickListener(onMapClickListener);
        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(final Marker marker) {
                // Returning true tells Google Maps the click is handled, so its default marker
                // behavior does not run.
                return true; //consume marker clicks
            }
        });
    }

    private GoogleMap.OnCameraChangeListener cameraChangeListener = new GoogleMap.OnCameraChangeListener() {
        @Override
        public void onCameraChange(CameraPosition cameraPosition) {
            implonCameraChange(cameraPosition);
        }
    };

    /**
     * The pending event type is used once, then reset to manual. Only the first camera change after an
     * animation's onFinish carries that animation's type; later changes count as manual.
     */
    private void implonCameraChange(CameraPosition cameraPosition) {

        // A target of exactly (0,0) is dropped without consuming the pending event type, so that
        // type still applies to the next nonzero change.
        if (cameraPosition.target.latitude != 0 || cameraPosition.target.longitude != 0) {   //ignore positions at (0,0)

            int changeEventTypeToUse = nextCameraChangeEventType;
            nextCameraChangeEventType = MapNavigationListener.CHANGE_TYPE_MANUAL;

            boolean manual = (changeEventTypeToUse == MapNavigationListener.CHANGE_TYPE_MANUAL);
            mlog("     [mapImpl] * onCameraChange - [manual: " + manual + "] - position: " + cameraPosition);


            MapLatLng newMapCenter = new MapLatLng(cameraPosition.target.latitude, cameraPosition.target.longitude);
            if (!manual) {
                informNavigationListeners(newMapCenter, changeEventTypeToUse, MapNavigationListener.CHANGE_PHASE_COMPLETED);
            } else {
                // Camera moves during a drag, or while post-release polling runs, are reported
                // only as MOVING; the touch handling reports the start and the end.
                if (touchMode == MANUAL_TOUCH_MODE_MOVING) {
                    informNavigationListeners(newMapCenter, changeEventTypeToUse, MapNavigationListener.CHANGE_PHASE_MOVING);
                }
                else if (touchMode == MANUAL_TOUCH_MODE_WAITING_FOR_NEW_CENTER) {
                    informNavigationListeners(newMapCenter, changeEventTypeToUse, MapNavigationListener.CHANGE_PHASE_MOVING);
                }
                else { //change not caused by a touch: report both start and end
                    informNavigationListeners(newMapCenter, changeEventTypeToUse, MapNavigationListener.CHANGE_PHASE_STARTED);
                    informNavigationListeners(newMapCenter, changeEventTypeToUse, MapNavigationListener.CHANGE_PHASE_COMPLETED);
                }
            }
        }
    }

    /**
     * The primary listener is told first, then the secondary; each is skipped while null.
     * Touch-driven callers pass a null center.
     */
    private void informNavigationListeners(MapLatLng newMapCenter, int changeEventTypeToUse, int changePhase) {
        if (mapNavigationListener != null) {
            mapNavigationListener.onMapCenterChanging(newMapCenter, changeEventTypeToUse, changePhase);
        }
        if (secondaryNavigationListener != null) {
            secondaryNavigationListener.onMapCenterChanging(newMapCenter, changeEventTypeToUse, changePhase);
        }
    }

    private void mlog(final String fullMessage) {
    }

    private GoogleMap.OnMapClickListener onMapClickListener = new GoogleMap.OnMapClickListener() {
        @Override
        public void onMapClick(final LatLng currentLatLng) {
            implonMapClick(currentLatLng);
        }
    };

    /**
     * Only the primary listener hears map clicks; the secondary does not.
     */
    private void implonMapClick(LatLng currentLatLng) {
        if (mapNavigationListener != null) {
            MapLatLng newMapLatLngCenter = new MapLatLng(currentLatLng.latitude, currentLatLng.longitude);
            mapNavigationListener.onMapClick(newMapLatLngCenter);
        }
    }

    @Override
    public void setMapMode(int newMode) {
        mapFragment.setMapMode(newMode);
    }

    private double lastLatitude;
    private double lastLongitude;
    private float lastZoomLevel;

    @Override
    public void animateTo(MapLatLng mapLatLng, float newZL, boolean animateX) {
        animateTo(mapLatLng, newZL, animateX, MapNavigationListener.CHANGE_TYPE_PROGRAMABLE_INTERNAL);
    }

    @Override
    public void animateTo(MapLatLng mapLatLng, float newZL, boolean animateX, int cameraChangeEventType) {

        // Without a map the call is only logged, and nothing is animated or remembered for the
        // repeat check.
        final GoogleMap map = mapFragment.getMap();
        if (map == null) {
            L.warn("(map == null)");
            return;
        }

        // With animateX false the move always runs. With it true, calling animateTo(p, 15, true)
        // twice in a row runs only the first call, because latitude, longitude and zoom all match
        // the stored values.
        if (!animateX
                || lastLatitude != mapLatLng.latitude
                || lastLongitude != mapLatLng.longitude
                || lastZoomLevel != newZL) { //skip repeated follow-up animations to the same place and zoom
            mlog("     [mapImpl] animateTo [" + mapLatLng.latitude + " / " + mapLatLng.longitude + "] zoomLevel: " + newZL + ", isFollowupAnimateX: " + animateX);
            lastLatitude = mapLatLng.latitude;
            lastLongitude = mapLatLng.longitude;
            lastZoomLevel = newZL;
            final LatLng newLatLng = new LatLng(mapLatLng.latitude, mapLatLng.longitude);


            //Animate in two steps to points just beside the target; only the second one is tracked.
            float latitude = (float) mapLatLng.latitude;
            float longitude = (float) mapLatLng.longitude;
            // The target is rounded to float, then Math.nextAfter shifts it by one float step:
            // point 1 lies just north and west, point 2 just south and east. For example, latitude
            // 10.0 gives about 10.00000095 and 9.99999905.
            LatLng centeredLatLng1 = new LatLng(Math.nextAfter(latitude, Double.MAX_VALUE), Math.nextAfter(longitude, -Double.MAX_VALUE));
            LatLng centeredLatLng2 = new LatLng(Math.nextAfter(latitude, -Double.MAX_VALUE), Math.nextAfter(longitude, Double.MAX_VALUE));
            MapLatLng mapLL1 = new MapLatLng(centeredLatLng1.latitude, centeredLatLng1.longitude);
            MapLatLng mapLL2 = new MapLatLng(centeredLatLng2.latitude, centeredLatLng2.longitude);

            CameraPosition.Builder newCameraPositionBuilder = new CameraPosition.Builder().target(centeredLatLng1);
            // A zoom of -1 or lower leaves zoom unset on the builder.
            if (newZL > -1) {
                newCameraPositionBuilder = newCameraPositionBuilder.zoom(newZL);
            }
            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(newCameraPositionBuilder.build());
            // The first move is untracked: it reports no start and has no callback, so if it is
            // interrupted nothing is reported.
            doAnimateCamera(map, cameraUpdate, mapLL1, cameraChangeEventType, false);

            newCameraPositionBuilder = new CameraPosition.Builder().target(centeredLatLng2);
            if (newZL > -1) {
                newCameraPositionBuilder = newCameraPositionBuilder.zoom(newZL);
            }
            cameraUpdate = CameraUpdateFactory.newCameraPosition(newCameraPositionBuilder.build());
            // The second, tracked move reports STARTED and registers the callback whose onFinish
            // or onCancel ends the change.
            doAnimateCamera(map, cameraUpdate, mapLL2, cameraChangeEventType, true);
        }
    }

    /**
     * callId only tags the log lines of this call. Only a tracked call reports a start and
     * gets a callback.
     */
    private void doAnimateCamera(final GoogleMap map, CameraUpdate cameraUpdate, final MapLatLng mapLatLng, final int changeType, boolean trackAnimation) {
        final int callId = counter;
        counter++;
        mlog("     [mapImpl] * animateCamera [" + callId + "] call - latLng: " + mapLatLng);
        GoogleMap.CancelableCallback cancelableCallback = new GoogleMap.CancelableCallback() {
            @Override
            public void onFinish() {
                mlog("     [mapImpl] * animateCamera [" + callId + "] got onFinish");
                // Only arms the type for the next onCameraChange; that later change reports
                // COMPLETED with it.
                nextCameraChangeEventType = changeType;
            }

            @Override
            public void onCancel() {
                mlog("     [mapImpl] * animateCamera [" + callId + "] got onCancel");
                informNavigationListeners(mapLatLng, changeType, MapNavigationListener.CHANGE_PHASE_CANCELED);  //report the canceled animation to the listeners
                // Resetting keeps a later camera change from being taken as this animation's end.
                nextCameraChangeEventType = MapNavigationListener.CHANGE_TYPE_MANUAL;
            }
        };
        // STARTED is reported before animateCamera, so listeners see it ahead of the animation's
        // callback.
        if (mapLatLng != null && trackAnimation) {
            informNavigationListeners(mapLatLng, changeType, MapNavigationListener.CHANGE_PHASE_STARTED);
        }
        if (trackAnimation) {
            map.animateCamera(cameraUpdate, cancelableCallback);
        }
        else {
            map.animateCamera(cameraUpdate);
        }
    }

    @Override
    public void setMapNavigationListener(MapNavigationListener listener) {
        this.mapNavigationListener = listener;
    }

    @Override
    public LatLongRect getBoundsCoordinates() {
        GoogleMap map = mapFragment.getMap();
        if (map == null) {
            L.warn("(map == null) in getBoundsCoordinates");
            // Unlike getMapStateInfo and getMapCenter, a missing map here raises an exception
            // rather than returning null or a default.
            throw new RuntimeException("(map == null) in getBoundsCoordinates");
        }
        Projection projection = map.getProjection();
        VisibleRegion visibleRegion = projection.getVisibleRegion();
        LatLngBounds latLngBounds = visibleRegion.latLngBounds;
        // Northeast latitude and longitude are passed first, then southwest.
        LatLongRect latLongRect =
                new LatLongRect(latLngBounds.northeast.latitude, latLngBounds.northeast.longitude,
                        latLngBounds.southwest.latitude, latLngBounds.southwest.longitude);
        return latLongRect;

    }

    private void checkMotionEventForClick(MotionEvent event) {
        float dx = event.getX() - touchDownX;
        float dy = event.getY() - touchDownY;
        // Straight-line distance from the down point. For example, dx 15 and dy 20 give exactly
        // 25, which is not above the tolerance, so the touch stays a click.
        double pixelsOfMoving = Math.sqrt(dx * dx + dy * dy);
        if (pixelsOfMoving > TOLERANCE_IN_PIXELS) {
            isTouchClick = false;
        }
    }

    /**
     * Package-private entry for raw touch events. DOWN starts a manual change, MOVE only checks
     * click distance, UP starts settle polling, and CANCEL ends the change at once.
     */
    void onTouchMoveDetected(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isTouchClick = true;
                touchDownX = event.getX();
                touchDownY = event.getY();

                GoogleMap map = mapFragment.getMap();
                Projection projection = map.getProjection();
                LatLng latLng = projection.fromScreenLocation(new Point((int) touchDownX, (int) touchDownY));
                touchDownLatLng = new MapLatLng(latLng.latitude, latLng.longitude);

                // Must be read before cancelMonitorForNewMapCenter clears the runnable, or the
                // pending end could not be reported.
                boolean wasSnapMonitorRunning = lastMonitorForNewMapCenterRunnable != null;
                cancelMonitorForNewMapCenter(); //stop a pending center monitor, if there is one

                //the canceled monitor never reported its end, so report it now
                if (wasSnapMonitorRunning) {
                    informNavigationListeners(null, MapNavigationListener.CHANGE_TYPE_MANUAL, MapNavigationListener.CHANGE_PHASE_CANCELED);
                }
                // The canceled end is reported before the new start.
                touchMode = MANUAL_TOUCH_MODE_MOVING;
                informNavigationListeners(null, MapNavigationListener.CHANGE_TYPE_MANUAL, MapNavigationListener.CHANGE_PHASE_STARTED);

                break;
            case MotionEvent.ACTION_MOVE:
                checkMotionEventForClick(event);
                break;

            case MotionEvent.ACTION_UP:
                checkMotionEventForClick(event);
                // After release, camera changes keep being reported as MOVING until polling finds
                // a stable center.
                touchMode = MANUAL_TOUCH_MODE_WAITING_FOR_NEW_CENTER;
                monitorOldMapCenter = null;
                //poll until the map stops moving
                monitorForNewMapCenter();
                break;

            case MotionEvent.ACTION_CANCEL:
                // A canceled gesture ends without polling and is reported with a null center.
                touchMode = MANUAL_TOUCH_MODE_NONE;
                informNavigationListeners(null, MapNavigationListener.CHANGE_TYPE_MANUAL, MapNavigationListener.CHANGE_PHASE_CANCELED);
            default:
                break;
        }
    }

    @Override
    public LocalMapStateInfo getMapStateInfo() {
        mlog("     [mapImpl] getMapStateInfo");
        GoogleMap map = mapFragment.getMap();
        if (map == null) {
            L.warn("(map == null)");
            // Callers get null when the map is missing.
            return null;
        }
        CameraPosition cameraPosition = map.getCameraPosition();
        LatLng latLng = cameraPosition.target;
        // Holds the camera target plus its current zoom.
        LocalMapStateInfo mapStateInfo = new LocalMapStateInfo(latLng.latitude, latLng.longitude, cameraPosition.zoom);
        return mapStateInfo;
    }

    public MapLatLng getMapCenter() {
        GoogleMap map = mapFragment.getMap();
        if (map == null) {
            L.warn("(map == null)");
            // A missing map yields (0,0) rather than null, so the polling loop's equals check
            // still has a value.
            return new MapLatLng(0d, 0d);
        }
        CameraPosition cameraPosition = map.getCameraPosition();
        LatLng latLng = cameraPosition.target;
        MapLatLng mapLatLng = new MapLatLng(latLng.latitude, latLng.longitude);
        return mapLatLng;
    }

    /**
     * Runs on the app handler every 50 ms until two consecutive reads of the center are equal. At
     * that point the touch mode returns to none and the end is reported.
     */
    private void monitorForNewMapCenter() {

        // Cleared first, because this run is no longer pending; a new runnable is stored only if
        // another poll is posted.
        lastMonitorForNewMapCenterRunnable = null;

        MapLatLng newOldMapCenter = getMapCenter();
        // Equality with the previous read means 50 ms passed with no change. monitorOldMapCenter
        // is null on the first run, so at least two reads are always taken.
        if (newOldMapCenter.equals(monitorOldMapCenter)) {
            if (DevConstants.debugMapEditMode) {
                L.log("[map]    monitorForNewMapCenter - done: " + newOldMapCenter);
            }
            //Map stopped moving
            this.touchMode = MANUAL_TOUCH_MODE_NONE;
            informNavigationListeners(newOldMapCenter, MapNavigationListener.CHANGE_TYPE_MANUAL, MapNavigationListener.CHANGE_PHASE_COMPLETED);
            return;
        }
        monitorOldMapCenter = newOldMapCenter;
        lastMonitorForNewMapCenterRunnable = new Runnable() {
            @Override
            public void run() {
                monitorForNewMapCenter();
            }
        };
        // Stored before posting so ACTION_DOWN can remove it from the handler.
        SafenavApp.getHandler().postDelayed(lastMonitorForNewMapCenterRunnable, 50);
    }

    private void cancelMonitorForNewMapCenter() {
        // Does nothing when no poll is pending.
        if (lastMonitorForNewMapCenterRunnable != null) {
            SafenavApp.getHandler().removeCallbacks(lastMonitorForNewMapCenterRunnable);
            lastMonitorForNewMapCenterRunnable = null;
        }

    }
}
