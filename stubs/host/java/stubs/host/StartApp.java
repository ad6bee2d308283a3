/*
 * The start (README's second command): the host's part of running Safe Nav under Robolectric and
 * no more. It starts the police-API stand-in, puts Play services on the device, grants the
 * location permissions, lets the device's GPS report a fix each second (-Dfix=lat,lng moves it),
 * builds ActivityHome, runs its main looper in step with real time for about 20 s and prints
 * what the screen shows.
 */
package stubs.host;

import android.location.LocationManager;
import android.widget.TextView;

import com.jalbetix.safenav.R;
import com.jalbetix.safenav.SafenavApp;
import com.jalbetix.safenav.data.CrimeBean;
import com.jalbetix.safenav.data.LocalCrimes;
import com.jalbetix.safenav.screens.ActivityHome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.police.PoliceApiServer;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        String[] fix = System.getProperty("fix", "51.5155,-0.0922").split(",");
        double latitude = Double.parseDouble(fix[0]);
        double longitude = Double.parseDouble(fix[1]);

        PoliceApiServer police = PoliceApiServer.start().useAsHttpProxy();
        Device.boot();
        Device.installPlayServices();
        Device.grantLocationPermissions();
        ActivityHome activity = Robolectric.buildActivity(ActivityHome.class).setup().get();

        int toastsSeen = 0;
        String lastScreen = "";
        for (int second = 1; second <= 20; second++) {
            Device.reportFix(LocationManager.GPS_PROVIDER, latitude, longitude, 8f);
            Device.run(1000);
            if (ShadowToast.shownToastCount() > toastsSeen) {
                toastsSeen = ShadowToast.shownToastCount();
                System.out.println("[" + second + " s] toast: " + ShadowToast.getTextOfLatestToast());
            }
            String screen = SafenavApp.getSingletonsHolder().model.getCurrentStateId()
                    + " | " + text(activity, R.id.textViewMapDragStatus)
                    + " | " + text(activity, R.id.textViewLoadData);
            if (!screen.equals(lastScreen)) {
                System.out.println("[" + second + " s] " + screen);
                lastScreen = screen;
            }
        }
        System.out.println("police API requests: " + police.requests());
        LocalCrimes loaded = SafenavApp.getSingletonsHolder().model.getCurCrimesData();
        if (loaded != null) {
            System.out.println("crimes loaded for " + loaded.month + ":");
            for (CrimeBean crime : loaded.crimes) {
                System.out.println("  " + crime.category + ", " + crime.getLocationStreetName()
                        + " (" + crime.location.latitude + ", " + crime.location.longitude + ")");
            }
        }
        police.stop();
    }

    private static String text(ActivityHome activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
