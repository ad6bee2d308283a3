/*
 * Mutable location fix. The constructor fills in the coordinates with placeholder details,
 * setDetails overwrites provider, source, accuracy and time, and several methods format the fix as
 * debug text. For GPS fixes, setDetails replaces the given source time with one derived from the
 * current clock and the reliability type. The string helpers map each code constant to a short
 * label and use LocSourceUtils for number and age formatting. Times come from
 * System.currentTimeMillis, so the printed ages are wall-clock differences.
 */
package com.jalbetix.safenav.lib.locator_v2.impl;

import com.jalbetix.safenav.lib.locator_v2.LocSourceBean;

public class LocSourceBeanImpl implements LocSourceBean {


    public String debugString;

    private double longitude;

    private double latitude;

    private double accuracy;

    private int locProvider;

    private int locSource;

    private int locReliabilityType;



    private long timeCreated;

    private long timeSource;




    public LocSourceBeanImpl(double alatitude, double alongitude) {


        longitude = alongitude;
        latitude = alatitude;






        // Placeholder values until setDetails is called: accuracy 10000, with the DEFAULT provider
        // and source codes and the DL reliability code.
        accuracy = 10000d;

        locProvider = LocSourceBean.LOC_PROVIDER_DEFAULT;
        locSource = LocSourceBean.LOC_SOURCE_DEFAULT;

        locReliabilityType = LOC_RELIABILITY_TYPE_DL;

        timeCreated = System.currentTimeMillis();

        // -1 means there is no source time; the debug methods print N/A for any value not above 0.
        timeSource = -1L;
    }

    @Override
    public double getLongitude() {
        return longitude;
    }

    @Override
    public double getLatitude() {
        return latitude;
    }

    @Override
    public double getAccuracy() {
        return accuracy;
    }

    @Override
    public int getLocProvider() {
        return locProvider;
    }

    @Override
    public int getLocSource() {
        return locSource;
    }

    @Override
    public long getTimeCreated() {
        return timeCreated;
    }

    @Override
    public long getTimeSource() {
        return timeSource;
    }

    @Override
    public int getLocReliabilityType() {
        return locReliabilityType;
    }

    /**
     * Overwrites every detail except the coordinates and timeCreated; no value is range-checked.
     */
    public void setDetails(double aaccuracy,
                           int alocProvider,
                           int alocSource,
                           long atimeSource,
                           int alocReliabilityType) {

        this.accuracy = aaccuracy;
        this.locProvider = alocProvider;
        this.locSource = alocSource;
        this.timeSource = atimeSource;

        this.locReliabilityType = alocReliabilityType;



        // For GPS the passed atimeSource is discarded: an RL fix is stamped now, and any other fix
        // 600000 ms earlier, so a now of 1,000,000 gives 400,000.
        if (locSource == LocSourceBean.LOC_SOURCE_GPS) {


            long now = System.currentTimeMillis();


            if (this.locReliabilityType == LocSourceBean.LOC_RELIABILITY_TYPE_RL) {

                timeSource = now;

            } else {
                // old location - treat as 10 min ago
                timeSource = now - (10*60*1000);
            }

        }


    }


    @Override
    public String toString() {

        String st = getDebugString1();

        return "LocSourceBean " + st;
    }



    /**
     * Unknown codes keep "N/A"; RL gives an empty string so callers can leave it out.
     */
    public String getReliabilityTypeSt() {

        String res = "N/A";

        switch (locReliabilityType) {
            case LocSourceBean.LOC_RELIABILITY_TYPE_DL:
                res = "approx dl";
                break;
            case LocSourceBean.LOC_RELIABILITY_TYPE_LKL:
                res = "approx lkl";
                break;
            case LocSourceBean.LOC_RELIABILITY_TYPE_RL:
                res = "";
                break;


            default:
                break;
        }


        return res;
    }



    public String getDebugString1() {


        String reliabilityType = getReliabilityTypeSt();

        // RL yields an empty label, so the " / " separator is added only for other codes. For
        // example, DL with DEFAULT provider and GPS source gives "source [approx dl / def / gps]",
        // while RL gives "source [def / gps]".
        if (reliabilityType.length() > 0) {
            reliabilityType += " / ";
        }


        String st = "";

        // coords
        st += "[" + latitude + " / " + longitude + "]";


        // source
        st += ", source [" + (reliabilityType) + locProviderToString(locProvider) + " / " + locSourceToString(locSource) + "]";


        // accuracy
        st += ", acc: " + LocSourceUtils.formatPointTwoDigits(accuracy);


        return st;
    }



    /**
     * Appends ages computed as now minus each stored time, so a GPS stamp from setDetails passes
     * roughly 0 or 600000 ms to formatTime.
     */
    public String getDebugString2() {

        String st = getDebugString1();

        long now = System.currentTimeMillis();


        // timeSource
        if (timeSource > 0) {
            st += ", timeSource: " + LocSourceUtils.formatTime(now - timeSource);
        } else {
            st += ", timeSource: N/A";
        }



        // timeCreated
        if (timeCreated > 0) {
            st += ", timeCreated: " + LocSourceUtils.formatTime(now - timeCreated);
        } else {
            st += ", timeCreated: N/A";
        }







        return st;
    }





    /**
     * Unrecognised codes render as "? (n)", for example 99 gives "? (99)", so bad values stay
     * visible.
     */
    public static String locProviderToString(int locProvider) {


        String st;

        switch (locProvider) {

            case LocSourceBean.LOC_PROVIDER_DEFAULT:
                st = "def";
                break;

            case LocSourceBean.LOC_PROVIDER_GOOGLE_PLAY:
                st = "gplay";
                break;

            case LocSourceBean.LOC_PROVIDER_ANDROID_LOCATION:
                st = "android";
                break;

            default:
                st = "? (" + locProvider + ")";
                break;
        }

        return st;
    }




    public static String locSourceToString(int locSource) {

        String st;

        switch (locSource) {

            case LocSourceBean.LOC_SOURCE_DEFAULT:
                st = "def";
                break;

            case LocSourceBean.LOC_SOURCE_GSM_CELL:
                st = "cell";
                break;

            case LocSourceBean.LOC_SOURCE_GPS:
                st = "gps";
                break;

            case LocSourceBean.LOC_SOURCE_WIFI:
                st = "wifi";
                break;

            case LocSourceBean.LOC_SOURCE_FUSED:
                st = "fused";
                break;

            case LocSourceBean.LOC_SOURCE_UNKNOWN:
                st = "unknown";
                break;

            default:
                st = "? (" + locSource + ")";
                break;
        }

        return st;
    }




    /**
     * Builds the status text from the getters: the reliability label, then [source age/creation
     * age], [provider], [source] and the accuracy, with no separators between them; for example,
     * DL starts "approx dl[".
     */
    @Override
    public String getDebugInfoForStatusFragment() {

        long timeCreated = getTimeCreated();
        long timeSource = getTimeSource();

        long now = System.currentTimeMillis();



        String st = "";



        // reliability
        st += getReliabilityTypeSt();

        // age
        if (timeSource <= 0) {
            // Non-positive times, such as the constructor's -1, show as N/A instead of an age.
            st += "[N/A";
        } else {
            st += "[" + LocSourceUtils.formatTime(now - timeSource, true);
        }


        if (timeCreated <= 0) {
            st += "/N/A]";
        } else {
            st += "/" + LocSourceUtils.formatTime(now - timeCreated, true) + "]";
        }



        st += "[" + locProviderToString(getLocProvider()) + "]";





        st += "[" + locSourceToString(getLocSource()) + "]";


        double accuracy = getAccuracy();

        // Negative accuracy prints N/A; the constructor never sets one, so only setDetails can
        // produce it.
        if (accuracy < 0) {
            st += "a: N/A";
        } else {
            st += "a: " + LocSourceUtils.formatPointTwoDigits(accuracy);
        }







        return st;
    }






}
