/*
 * Stand-in for the phone that Safe Nav runs on, under Robolectric: the host's part of a run
 * (Play services installed, location permissions, GPS and Wi-Fi fixes, a media player, a screen
 * that draws its windows, a main looper that keeps time with the app's background threads). See README.md, "stubs/".
 */
package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManagerGlobal;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

public final class Device {
    /** How often the main looper's clock is brought up to real time. */
    private static final long STEP_MILLIS = 20;

    private static Bitmap screen;

    private Device() {
    }

    /** A phone has been up a while before the app starts: its elapsedRealtime is not near 0. */
    public static void boot() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        // its media player plays any sound it is given, for a quarter of a second
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(250, 0));
    }

    public static void installPlayServices() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.google.android.gms";
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    public static void grantLocationPermissions() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** A fix that the device's provider ("gps" or "network") reports now. */
    public static void reportFix(String provider, double latitude, double longitude, float accuracy) {
        reportFix(provider, latitude, longitude, accuracy, System.currentTimeMillis());
    }

    /** A fix taken at the given wall-clock time; the network provider's fixes come from Wi-Fi. */
    public static void reportFix(String provider, double latitude, double longitude, float accuracy, long time) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        location.setTime(time);
        // The elapsed-realtime stamp is always now, even when the time argument is in the past. On
        // a real device, a Location's elapsedRealtimeNanos is the time of the fix itself, so an
        // old fix here still looks fresh by that clock.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        if (LocationManager.NETWORK_PROVIDER.equals(provider)) {
            Bundle extras = new Bundle();
            extras.putString("networkLocationType", "wifi");
            location.setExtras(extras);
        }
        shadowOf(locationManager()).simulateLocation(location);
    }

    public static LocationManager locationManager() {
        return (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
    }

    /** Runs the main looper for this long, its clock in step with real time. */
    public static void run(long millis) {
        runUntil(() -> false, millis);
    }

    /** Runs the main looper, in step with real time, until the condition holds or time is up. */
    public static boolean runUntil(BooleanSupplier condition, long timeoutMillis) {
        long realStart = System.nanoTime();
        long clockStart = SystemClock.uptimeMillis();
        while (!condition.getAsBoolean()) {
            long realMillis = (System.nanoTime() - realStart) / 1000000L;
            if (realMillis > timeoutMillis) {
                return false;
            }
            try {
                Thread.sleep(STEP_MILLIS);
            } catch (InterruptedException x) {
                Thread.currentThread().interrupt();
                return false;
            }
            // the looper's own work (animations, frames) may have moved its clock on already
            long behind = (System.nanoTime() - realStart) / 1000000L - (SystemClock.uptimeMillis() - clockStart);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, behind)));
            drawFrame();
        }
        return true;
    }

    /** The screen draws each window, which is when views such as a sliding drawer move on. */
    private static void drawFrame() {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            View root = windows.getRootView(name);
            if (root != null && root.getWidth() > 0 && root.getHeight() > 0) {
                if (screen == null || screen.getWidth() < root.getWidth() || screen.getHeight() < root.getHeight()) {
                    screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                }
                root.draw(new Canvas(screen));
            }
        }
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
