/*
 * Geocodes a free-text address with ", London, UK" appended, using Android's Geocoder with up to
 * 30 matches. It returns the match count together with the first match's coordinates and its
 * address lines joined by commas. The search progress dialog stays up for the whole run, including
 * a fixed 4-second sleep after the lookup.
 */
package com.jalbetix.safenav.tasks.impl;

import android.location.Address;
import android.location.Geocoder;

import com.jalbetix.safenav.R;
import com.jalbetix.safenav.SingletonsHolder;
import com.jalbetix.safenav.data.LocalSearchResult;
import com.jalbetix.safenav.data.Model;
import com.jalbetix.safenav.tasks.IFinishTaskCallback;
import com.jalbetix.safenav.utils.L;
import com.jalbetix.safenav.utils.U;
import com.jalbetix.safenav.utils.net.AppNetworkException;

import java.io.IOException;
import java.util.List;

class Task_search_by_address extends Task_abstract_base<LocalSearchResult> {

    private Model model;
    private String searchString;

    public Task_search_by_address(SingletonsHolder singletonsHolder, IFinishTaskCallback<LocalSearchResult> finishCallback, String asearchString) {
        super(singletonsHolder, R.string.progress_search_by_address, finishCallback);
        model = singletonsHolder.model;
        searchString = asearchString;
    }

    @Override
    protected LocalSearchResult runTask() throws Exception {

        // Changes the field itself, so the suffix is added each time runTask runs on this object.
        searchString += ", London, UK";
        L.warn(" [search_by_address] searchString: " + searchString);

        LocalSearchResult res = doSearch();

        L.warn(" [search_by_address] res: " + res);

        // The 4000 ms pause comes after the search, so every result, found or not, arrives at
        // least 4 s after the lookup starts.
        U.sleep(4000);

        return res;
    }

    protected LocalSearchResult doSearch() throws Exception {

        LocalSearchResult res;

        Geocoder geocoder = new Geocoder(singletonsHolder.application);
        List<Address> addresses;
        try {
            addresses = geocoder.getFromLocationName(searchString, 30);
        } catch (IOException x) {
            L.warn("IOException in getFromLocationName - x: " + x);
            // An I/O failure is rethrown as AppNetworkException, which run() passes to onError.
            throw new AppNetworkException(x);
        }


        if (addresses == null || addresses.size() == 0) {

            // A count of 0 with no coordinates stands for no match.
            return new LocalSearchResult(0);

        } else {

            Address adr = addresses.get(0);

            String humanAddress = "";

            // The loop bound is inclusive; Android returns -1 when there are no lines, which gives
            // an empty string, and lines A and B give "A, B".
            for (int jjj = 0; jjj <= adr.getMaxAddressLineIndex(); jjj++) {
                if (jjj > 0) {
                    humanAddress += ", ";
                }
                humanAddress += adr.getAddressLine(jjj);
            }

            // Only the first match is used, but the count covers every match returned, up to 30.
            res = new LocalSearchResult(addresses.size(), adr.getLatitude(), adr.getLongitude(), humanAddress);

            return res;

        }

    }

}
