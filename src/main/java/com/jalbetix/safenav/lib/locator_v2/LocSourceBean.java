/*
 * Read-only view of one location fix: coordinates, accuracy, int codes for provider, source and
 * reliability, plus creation and source times. The three code groups use separate ranges, 11–13,
 * 21–23 and 31–36, so a value from one group never equals a value from another.
 */
package com.jalbetix.safenav.lib.locator_v2;

public interface LocSourceBean {

    public int LOC_PROVIDER_DEFAULT = 21;
    public int LOC_PROVIDER_GOOGLE_PLAY = 22;
    public int LOC_PROVIDER_ANDROID_LOCATION = 23;

    public int LOC_SOURCE_DEFAULT = 31;
    public int LOC_SOURCE_GSM_CELL = 32;
    public int LOC_SOURCE_WIFI = 33;
    public int LOC_SOURCE_GPS = 34;
    public int LOC_SOURCE_FUSED = 35;
    public int LOC_SOURCE_UNKNOWN = 36;

    public int LOC_RELIABILITY_TYPE_DL = 11;
    public int LOC_RELIABILITY_TYPE_LKL = 12;
    public int LOC_RELIABILITY_TYPE_RL = 13;





    public double getLongitude();


    public double getLatitude();


    public double getAccuracy();


    public int getLocProvider();


    public int getLocSource();



    public long getTimeCreated();


    public long getTimeSource();


    public int getLocReliabilityType();




    // single string for fragment
    public String getDebugInfoForStatusFragment();

}
