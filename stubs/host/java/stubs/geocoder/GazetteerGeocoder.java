/*
 * Stand-in for the geocoding service behind android.location.Geocoder, which can't be reached
 * from here: a Robolectric shadow, registered in robolectric.properties, that answers
 * getFromLocationName from a small gazetteer of London places (gazetteer.txt, one place a line:
 * name|address line|address line|latitude|longitude). Like the service, it needs the network.
 * See README.md, "stubs/".
 */
package stubs.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@Implements(Geocoder.class)
public class GazetteerGeocoder {

    /** The places whose name occurs in the query, case ignored, at most maxResults of them. */
    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) throws IOException {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            throw new IOException("Service not Available");
        }
        // A null locationName fails here with a NullPointerException, whereas Android's Geocoder
        // throws IllegalArgumentException for a null name.
        String query = locationName.toLowerCase(Locale.UK);
        List<Address> found = new ArrayList<Address>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                GazetteerGeocoder.class.getResourceAsStream("gazetteer.txt"), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null && found.size() < maxResults) {
                String[] fields = line.split("\\|");
                if (fields.length == 5 && query.contains(fields[0].toLowerCase(Locale.UK))) {
                    Address address = new Address(Locale.UK);
                    address.setFeatureName(fields[0]);
                    address.setAddressLine(0, fields[1]);
                    address.setAddressLine(1, fields[2]);
                    address.setLatitude(Double.parseDouble(fields[3]));
                    address.setLongitude(Double.parseDouble(fields[4]));
                    found.add(address);
                }
            }
        }
        return found;
    }
}
