/*
 * Fetches street crimes inside a map rectangle from the data.police.uk all-crime endpoint for one
 * calendar month. The result is wrapped with the rectangle, a display label for the month and the
 * time taken. The rectangle is sent as a closed five-point polygon, and the month comes from the
 * date 63 days back in the default time zone. GSONDecoder turns the response into CrimeBean
 * objects, and no progress dialog is shown.
 */
package com.jalbetix.safenav.tasks.impl;

import android.os.SystemClock;

import com.jalbetix.safenav.SingletonsHolder;
import com.jalbetix.safenav.data.CrimeBean;
import com.jalbetix.safenav.data.LatLongRect;
import com.jalbetix.safenav.data.LocalCrimes;
import com.jalbetix.safenav.data.Model;
import com.jalbetix.safenav.tasks.IFinishTaskCallback;
import com.jalbetix.safenav.utils.DevConstants;
import com.jalbetix.safenav.utils.L;
import com.jalbetix.safenav.utils.U;
import com.jalbetix.safenav.utils.net.CommonRequestPack;
import com.jalbetix.safenav.utils.net.RequestMethod;

import java.util.Calendar;
import java.util.TimeZone;

class Task_load_heat_map extends Task_abstract_base<LocalCrimes> {

    private Model model;
    private LatLongRect rect;

    public Task_load_heat_map(SingletonsHolder singletonsHolder, IFinishTaskCallback<LocalCrimes> finishCallback, LatLongRect arect) {
        super(singletonsHolder, 0, finishCallback);
        model = singletonsHolder.model;
        rect = arect;
    }

    @Override
    protected LocalCrimes runTask() throws Exception {

        // Example of a polygon request -
        //
        // http://data.police.uk/api/crimes-street/all-crime?poly=52.268,0.543:52.794,0.238:52.130,0.478&date=2016-07

        if (DevConstants.debug_police_api_requests) {
            L.warn(" ** rect: " + rect);
        }

        // Corners go top-right, top-left, bottom-left, bottom-right, then back to top-right to
        // close the ring; each point is lat,lng and points are joined by ':'.
        String poly = "";
        poly += rect.latitudeTopRight + "," + rect.longitudeTopRight + ":";
        poly += rect.latitudeTopRight + "," + rect.longitudeBottomLeft + ":";
        poly += rect.latitudeBottomLeft + "," + rect.longitudeBottomLeft + ":";
        poly += rect.latitudeBottomLeft + "," + rect.longitudeTopRight + ":";
        poly += rect.latitudeTopRight + "," + rect.longitudeTopRight;

        if (DevConstants.debug_police_api_requests) {
            L.warn(" ** poly: " + poly);
        }

        // Starts the timer for timediff, which covers only the request and decoding, not the
        // polygon building.
        long startTime = SystemClock.elapsedRealtime();

        long now = System.currentTimeMillis();
        long dayinmillis = 24l * 3600l * 1000l;
        // Subtracts 63 days in milliseconds (63 × 86,400,000), and the month of that moment is the
        // one requested.
        long basetime = now - 63l * dayinmillis;

        TimeZone timezone = TimeZone.getDefault();
        Calendar basecalendar = Calendar.getInstance(timezone);
        basecalendar.setTimeInMillis(basetime);
        int baseyear = basecalendar.get(Calendar.YEAR);
        int basemonth = basecalendar.get(Calendar.MONTH);

        // The label puts two spaces between the month name and the year.
        String visualMonth = U.getMonthName(basemonth) + "  " + baseyear;

        // Calendar.MONTH is zero-based, so for example 8 becomes "9", is padded to "09", and gives
        // baseyear-09.
        String reqDate = "" + (basemonth + 1);
        if (reqDate.length() < 2) {
            reqDate = "0" + reqDate;
        }
        reqDate = baseyear + "-" + reqDate;

        String url = "http://data.police.uk/api/crimes-street/all-crime";

        // Both parameters are URL-encoded, which also encodes the ':' and ',' separators of the
        // polygon.
        url += "?poly=" + U.urlEncode(poly);
        url += "&date=" + U.urlEncode(reqDate);

        CommonRequestPack pack = new CommonRequestPack(url, RequestMethod.GET);
        // Set before sending so the body is available as the string pack.content that is decoded
        // below.
        pack.responseIsText = true;
        // Blocks this worker thread until the response is stored in pack.
        singletonsHolder.communicator.doProcessRequest(pack);

        CrimeBean[] res = GSONDecoder.decode(pack, pack.content, CrimeBean[].class);

        long timediff = SystemClock.elapsedRealtime() - startTime;

        LocalCrimes crimes;

        // A null array is still wrapped, so the callback gets LocalCrimes holding null rather than
        // an error.
        if (res == null) {

            L.warn("[load_heat_map] res: " + res);

            crimes = new LocalCrimes(rect, res, visualMonth, timediff);

        } else {

            if (DevConstants.debug_police_api_requests) {

                L.warn("[load_heat_map] res.length: " + res.length);

                int len = res.length;
                // Debug output is capped at the first 3 crimes.
                if (len > 3) {
                    len = 3;
                }
                for (int i = 0; i < len; i++) {
                    L.warn("crime[" + i + "] => " + res[i]);
                }

            }

            crimes = new LocalCrimes(rect, res, visualMonth, timediff);

        }

        return crimes;

    }

}
