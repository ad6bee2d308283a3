/*
 * Static helpers for the locator code. They map an android Location's provider to a LocSourceBean
 * source and copy accuracy and time into a bean. They also post runnables to the Handler given at
 * init, check Google Play services availability, and format numbers and durations. init must be
 * called first: the post methods would throw NullPointerException on a null handler, and
 * checkGooglePlayServices uses the stored application.
 */
package com.jalbetix.safenav.lib.locator_v2.impl;

import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.jalbetix.safenav.lib.locator_v2.LocSourceBean;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

class LocSourceUtils {

  static
  private Application application;

  static
  private Handler handler;

  static void init(Application app, Handler appHandler) {
    application = app;
    handler = appHandler;
  }

  /**
   * The bean gets the Location's own fix time, the mapped source and an accuracy. The accuracy is
   * replaced by a per-source default when the Location has none.
   */
  public static void fillLocDetails(LocSourceBeanImpl lsb, Location androidLoc, int locProvider, int locReliabilityType) {
    double accuracy = androidLoc.getAccuracy();
    boolean hasAccuracy = androidLoc.hasAccuracy();
    long timeSource = androidLoc.getTime();
    int locSource;

    String provider = androidLoc.getProvider();

    if (LocationManager.NETWORK_PROVIDER.equals(provider)) {
      locSource = LocSourceBean.LOC_SOURCE_UNKNOWN; // unknown network source
      Bundle bundle = androidLoc.getExtras();
      if( bundle != null ) {
        // Concatenating with "" turns a missing key into the string "null", which matches neither
        // branch and leaves the source unknown.
        String networkLocationType = "" + bundle.get("networkLocationType");
        if("wifi".equals(networkLocationType)) {
          locSource = LocSourceBean.LOC_SOURCE_WIFI;
        } else if("cell".equals(networkLocationType)) {
          locSource = LocSourceBean.LOC_SOURCE_GSM_CELL;
        }
      }
    } else if (LocationManager.GPS_PROVIDER.equals(provider)) {
      locSource = LocSourceBean.LOC_SOURCE_GPS;
    } else if ("fused".equals(provider)) {
      locSource = LocSourceBean.LOC_SOURCE_FUSED;
    } else {
      locSource = LocSourceBean.LOC_SOURCE_UNKNOWN;
    }

    // An accuracy below 0.01 is treated as absent even when hasAccuracy is true. Such a value
    // would otherwise always win isBetterLocationImpl's accuracy comparison.
    if(accuracy < 0.01) {
      hasAccuracy = false;
    }

    // no usable accuracy: fall back to fixed defaults per source
    if(!hasAccuracy) {
      if (locSource == LocSourceBean.LOC_SOURCE_GPS) {
        accuracy = 345.0;
      } else {
        accuracy = 3456.0;
      }
    }

    lsb.setDetails(accuracy, locProvider, locSource, timeSource, locReliabilityType);
  }

  public static boolean isMainUIThread() {
    return Looper.getMainLooper().getThread() == Thread.currentThread();
  }

  public static void postToUIThreadDelayed(Runnable runnable, long delay) {
    handler.postDelayed(runnable, delay);
  }

  public static void postToUIThread(Runnable runnable) {
    handler.post(runnable);
  }

  public static boolean checkGooglePlayServices() {
    int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(application);
    return status == ConnectionResult.SUCCESS;
  }

  /**
   * The sign is printed, then the magnitude is truncated toward zero to two decimals. For example,
   * -3.456 becomes -345 hundredths and prints "-3.45", and 0.05 prints "0.05".
   */
  public static StringBuffer formatPointTwoDigits(double val) {
    StringBuffer sb = new StringBuffer();
    if (val < 0) {
      sb.append("-");
      val = -val;
    }
    int ival = (int) (val * 100);
    long ival1 = ival / 100 ;
    long ival2 =  ival % 100 ;
    sb.append(ival1);
    sb.append(".");
    if (ival2 < 10) {
      sb.append("0");
    }
    sb.append(ival2);
    return sb;
  }


  public static String formatTime(long timePassed) {
    return formatTime(timePassed, true);
  }

  /**
   * Milliseconds are printed as seconds with a zero-padded three-digit fraction. onlyTwoDigits
   * drops the last character, which truncates instead of rounding. For example, 5007 becomes
   * "5.007" then "5.00", and -1500 becomes "-1.50".
   */
  public static String formatTime(long timePassed, boolean onlyTwoDigits) {
    StringBuffer sb = new StringBuffer();
    if (timePassed < 0) {
      sb.append("-");
      timePassed = -timePassed;
    }

    long timePassedSec = timePassed / 1000;
    long timePassedMillis = timePassed % 1000;
    sb.append(timePassedSec);
    sb.append(".");
    if (timePassedMillis < 10) {
      sb.append("00");
    }
    else if (timePassedMillis < 100) {
      sb.append("0");
    }
    sb.append(timePassedMillis);
    String res = sb.toString();
    if(onlyTwoDigits) {
      res = res.substring(0, res.length() - 1);
    }
    return res;
  }
}
