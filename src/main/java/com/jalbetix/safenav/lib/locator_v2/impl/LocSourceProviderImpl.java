/*
 * Merges fixes from three helpers (Android location API, Google Play and NMEA) into one current
 * best LocSourceBeanImpl and hands each accepted fix to a single listener. init must run before
 * start, because it sets ctx and the Application and Handler that LocSourceUtils uses. start
 * builds fresh helpers and gives each this provider; stop stops them and drops them.
 * onNewLocSourceBean is synchronized and is the intake for candidate fixes. It drops (0,0), ranks
 * the candidate against curLsb with isBetterLocationImpl and replaces curLsb when the candidate
 * wins. Counters and debug flags live in static DevConstants fields shared across the process.
 */
package com.jalbetix.safenav.lib.locator_v2.impl;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

import com.jalbetix.safenav.lib.locator_v2.ILocSourceListener;
import com.jalbetix.safenav.lib.locator_v2.ILocSourceProvider;
import com.jalbetix.safenav.lib.locator_v2.LocSourceBean;
import com.jalbetix.safenav.lib.locator_v2.LocSourceGPSHealth;
import com.jalbetix.safenav.utils.DevConstants;
import com.jalbetix.safenav.utils.L;

public class LocSourceProviderImpl implements ILocSourceProvider {
  private ILocSourceListener locationWithSourceProviderListener;

  /**
   * This is true only for the first start. It is passed to the Android API and Google Play helpers
   * and cleared at the end of start, so every later restart passes false.
   */
  private boolean sendLKLOnStart = true;

  private boolean isStarted;

  private Context ctx;

  private LocSourceHelperAndroidAPI helperAndroidApi;
  private LocSourceHelperNmea helperNmea;
  private LocSourceHelperGooglePlay helperGooglePlay;

  public String getExModuleCode() {
    return "com.jalbetix.safenav.lib.locator_v2.ILocSourceProvider";
  }

  public int getExModuleVersionCode() {
    return ImplConstants.getExModuleVersionCode();
  }

  public String getExModuleVisualVersionInfo() {
    return ImplConstants.getExModuleVisualVersionInfo();
  }

  public LocSourceProviderImpl() {
    // Resets the process-wide total so that the counters shown in logs and debugString count from
    // this provider's creation.
    DevConstants.counterTotalLsb = 0;
  }
  
  public void init(Application app, Handler appHandler) {
    ctx = app;
    LocSourceUtils.init(app, appHandler);
  }

  public LocSourceGPSHealth getLocSourceGPSHealth() {
    // Health comes only from the NMEA helper. It is null before the first start and after stop,
    // because stop clears helperNmea.
    return helperNmea == null ? null : helperNmea.getLocSourceGPSHealth();
  }

  public String getLocSourceDebugInfo() {
    String res = " location: " + curLsb.getDebugString2() + ", "+ curLsb.debugString;
    res += ", health: ";
    res += buildGPSHealthStatus();
    return res;
  }

  /**
   * Each age is the time since that stamp, formatted by LocSourceUtils.formatTime as seconds with
   * two decimals. For example, a good fix 1234 ms ago shows "good: 1.23". A stamp of 0 or less
   * means it was never set and shows N/A.
   */
  private String buildGPSHealthStatus() {
    LocSourceGPSHealth stats = getLocSourceGPSHealth();
    String st = "";
    if(stats == null) {
      st += "N/A";
    } else {
      st += "good: ";
      long now = SystemClock.elapsedRealtime();
      if (stats.getLastNmeaGoodCoordsRealtime() > 0) st += LocSourceUtils.formatTime(now - stats.getLastNmeaGoodCoordsRealtime());
      else st += "N/A";
      st += ", med: ";
      if (stats.getLastNmeaMediumCoordsRealtime() > 0) st += LocSourceUtils.formatTime(now - stats.getLastNmeaMediumCoordsRealtime());
      else st += "N/A";
      st += ", none: ";
      if (stats.getLastNmeaNullCoordsRealtime() > 0) st += LocSourceUtils.formatTime(now - stats.getLastNmeaNullCoordsRealtime());
      else st += "N/A";
      st += ", newest: ";
      if (stats.getLastNmeaMessageRealtime() > 0) st += LocSourceUtils.formatTime(now - stats.getLastNmeaMessageRealtime());
      else st += "N/A";
      st += ", oldest: ";
      if (stats.getCreateRealtime() > 0) st += LocSourceUtils.formatTime(now - stats.getCreateRealtime());
      else st += "N/A";
    }
    return st;
  }

  public void start() {
    // A repeated start only warns; without this guard a second set of helpers would be created
    // while the first kept running.
    if(isStarted) {
      L.warn("(isStarted) in LocSourceProviderImpl.start");
      return;
    }

    if(DevConstants.dumpLocSourceNewLocLog) {
      L.log("[loc_combined] start");
    }

    isStarted = true;

    startCounter = 0;

    L.warn("[loc] start");

    // Clears any pending request to force-accept the next fix, so that each start begins with
    // normal ranking.
    DevConstants.acceptFirstLSBNoMatterWhatItIs = false;

    helperAndroidApi = new LocSourceHelperAndroidAPI(ctx, this, sendLKLOnStart);
    helperAndroidApi.start();

    helperGooglePlay = new LocSourceHelperGooglePlay(ctx, this, sendLKLOnStart);
    helperGooglePlay.start();

    helperNmea = new LocSourceHelperNmea(ctx, this);
    helperNmea.start();

    sendLKLOnStart = false;
  }

  /**
   * curLsb is not reset here, so after a restart the old fix stays current until
   * isBetterLocationImpl prefers a new one.
   */
  public void stop() {
    if(!isStarted) {
      L.warn("(!isStarted) in LocSourceProviderImpl.stop");
      return;
    }

    if(DevConstants.dumpLocSourceNewLocLog) {
      L.log("[loc_combined] stop");
    }

    isStarted = false;

    L.warn("[loc] stop");

    if (helperAndroidApi != null) {
      helperAndroidApi.stop();
      helperAndroidApi = null;
    }
    if (helperGooglePlay != null) {
      helperGooglePlay.stop();
      helperGooglePlay = null;
    }
    if (helperNmea != null) {
      helperNmea.stop();
      helperNmea = null;
    }
  }

  /**
   * This is the initial fix, placed at the default coordinates from DevConstants. It is never set
   * back to null for longer than one synchronized call.
   */
  private LocSourceBeanImpl curLsb = new LocSourceBeanImpl(DevConstants.defStartLatitude, DevConstants.defStartLongitude);

  public LocSourceBean getLocSourceBean() {
    return curLsb;
  }

  private int startCounter;
  /**
   * 1000 * 60 * 2 = 120000 ms, the age gap beyond which time alone decides.
   */
  private static final int TWO_MINUTES = 1000 * 60 * 2;
  /**
   * Set to 5 after a (0,0) fix, so the next five valid fixes each log a "restored" warning while
   * the value counts down.
   */
  private int restoreCounter = 0;

  synchronized public void onNewLocSourceBean(LocSourceBeanImpl lsb) {
    DevConstants.counterTotalLsb++;

    if(DevConstants.dumpLocSourceDetailsLog) {
      L.log("[loc_combined] ["+DevConstants.counterTotalLsb+"] onNewLocSourceBean enter: "+lsb.getDebugString2());
    }

    // Only exactly (0,0) is rejected. It never reaches ranking and leaves curLsb unchanged.
    if(lsb.getLatitude() == 0 && lsb.getLongitude() == 0) {
      L.warn("onNewLocSourceBean error [counter: "+DevConstants.counterTotalLsb+"] bad coordinates for : " + lsb, new Throwable());
      restoreCounter = 5;
      return;
    } else {
      if(restoreCounter-- > 0) L.warn("onNewLocSourceBean - restored [counter: "+DevConstants.counterTotalLsb+"] - lsb: "+lsb);
    }

    // This is a one-shot override. Nulling curLsb makes isBetterLocationImpl return true for this
    // fix, and clearing the flag restores normal ranking for the next one.
    if(DevConstants.acceptFirstLSBNoMatterWhatItIs) {
      L.warn("[loc_combined] reset curLsb in order to take first new location");
      DevConstants.acceptFirstLSBNoMatterWhatItIs = false;
      curLsb = null;
    }

    // isBetterLocation also sets the static reasonFromBetterImpl that the log lines below read.
    // That field is shared by every instance, so it is only meaningful right after this call.
    if( isBetterLocation(curLsb, lsb)) {
      if(DevConstants.dumpLocSourceDetailsLog) {
        L.log("[loc_combined] ["+DevConstants.counterTotalLsb+"] onNewLocSourceBean  save: "+lsb.getDebugString2()+", reason: "+reasonFromBetterImpl);
      }

      curLsb = lsb;
      DevConstants.counterAcceptedLsb++;

      // Without a listener, curLsb is still replaced, but debugString and startCounter are left
      // unchanged.
      if(locationWithSourceProviderListener != null) {
        if(DevConstants.dumpLocSourceNewLocLog) {
          L.log("[loc_combined] onNewLocSourceBean ["+DevConstants.counterTotalLsb+" / "+DevConstants.counterAcceptedLsb+"] => "+lsb.getDebugString2()+", reason: "+reasonFromBetterImpl);
        }
        curLsb.debugString = "counters: "+DevConstants.counterTotalLsb+" / "+DevConstants.counterAcceptedLsb;
        // Only the first 100 forwarded fixes after each start are logged, because start resets
        // startCounter.
        if(DevConstants.new_debugLocSource && startCounter < 100 ) L.warn("[loc] ["+startCounter+"] new loc: "+curLsb+ " (counters: "+DevConstants.counterTotalLsb+" / "+DevConstants.counterAcceptedLsb+")");
        startCounter++;
        locationWithSourceProviderListener.onNewLocSourceBean(curLsb);
      }
    } else {
      if(DevConstants.dumpLocSourceNewLocLog) {
        L.log("[loc_combined] onNewLocSourceBean ignore ["+DevConstants.counterTotalLsb+" / "+DevConstants.counterAcceptedLsb+"] => "+lsb.getDebugString2()+", reason: "+reasonFromBetterImpl);
      }
      if(DevConstants.dumpLocSourceDetailsLog) {
        L.log("[loc_combined] ["+DevConstants.counterTotalLsb+"] onNewLocSourceBean ignor: "+lsb.getDebugString2()+", reason: "+reasonFromBetterImpl);
      }
    }
  }

  public void setLocSourceBeanProviderListener(ILocSourceListener listener) {
    this.locationWithSourceProviderListener = listener;
  }

  private static boolean isBetterLocation(LocSourceBean currentBestLocation, LocSourceBean location) {
    boolean res = isBetterLocationImpl(currentBestLocation, location);
    return res;
  }

  // debug reason of the last isBetterLocationImpl decision
  private static String reasonFromBetterImpl;

  /**
   * Reliability type is checked first, then age, then accuracy. A current DL is replaced by any
   * non-DL fix, and a current LKL by any non-LKL fix, so DL and LKL each give way to the other. A
   * current RL rejects every non-RL fix. A same-type pair, or any other current type, falls
   * through to the time check.
   */
  private static boolean isBetterLocationImpl(LocSourceBean currentBestLocation, LocSourceBean lsb) {

    reasonFromBetterImpl = "N/A"; // debug

    if(lsb == null) {
      throw new RuntimeException("(lsb == null) in isBetterLocationImpl");
    }

    if(currentBestLocation == null) {
      reasonFromBetterImpl = "(currentBestLocation == null)";
      return true;
    }

    if(currentBestLocation.getLocReliabilityType() == LocSourceBean.LOC_RELIABILITY_TYPE_DL
        && lsb.getLocReliabilityType() != LocSourceBean.LOC_RELIABILITY_TYPE_DL) {
      reasonFromBetterImpl = "(currentBestLocation.getLocReliabilityType() == LocSourceBean.LOC_RELIABILITY_TYPE_DL && lsb.getLocReliabilityType() != LocSourceBean.LOC_RELIABILITY_TYPE_DL)";
      return true;
    }
    if(currentBestLocation.getLocReliabilityType() == LocSourceBean.LOC_RELIABILITY_TYPE_LKL
        && lsb.getLocReliabilityType() != LocSourceBean.LOC_RELIABILITY_TYPE_LKL) {
      reasonFromBetterImpl = "(currentBestLocation.getLocReliabilityType() == LocSourceBean.LOC_RELIABILITY_TYPE_LKL && lsb.getLocReliabilityType() != LocSourceBean.LOC_RELIABILITY_TYPE_LKL)";
      return true;
    }
    if(currentBestLocation.getLocReliabilityType() == LocSourceBean.LOC_RELIABILITY_TYPE_RL
        && lsb.getLocReliabilityType() != LocSourceBean.LOC_RELIABILITY_TYPE_RL) {
      reasonFromBetterImpl = "(currentBestLocation.getLocReliabilityType() == LocSourceBean.LOC_RELIABILITY_TYPE_RL && lsb.getLocReliabilityType() != LocSourceBean.LOC_RELIABILITY_TYPE_RL)";
      return false;
    }

    // Check whether the new location fix is newer or older
    long timeDelta = lsb.getTimeSource() - currentBestLocation.getTimeSource();

    boolean isNewer = timeDelta > 0;

    // If it's been more than two minutes since the current location, use the new location
    // because the user has likely moved
    boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
    boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;

    if(DevConstants.dumpLocSourceDetailsLog) {
      L.log("[loc_combined]     check timeDelta: " + timeDelta + " (isNewer: " + isNewer + ", isSignificantlyNewer: " + isSignificantlyNewer + ", isSignificantlyOlder: " + isSignificantlyOlder+")");
    }

    // Example: a candidate 150000 ms newer wins whatever its accuracy, and one 150000 ms older
    // loses.
    if (isSignificantlyNewer) {
      reasonFromBetterImpl = "(isSignificantlyNewer)";
      return true;
      // If the new location is more than two minutes older, it must be worse
    } else if (isSignificantlyOlder) {
      reasonFromBetterImpl = "(isSignificantlyOlder)";
      return false;
    }

    // Check different location providers
    boolean isFromSameSource = (lsb.getLocSource() == currentBestLocation.getLocSource());
    // Check whether the new location fix is more or less accurate
    double lsbFixedAccuracy = lsb.getAccuracy();
    // A negative accuracy is treated as 0, so it beats any current fix with positive accuracy. For
    // example, current 20 and candidate -1 give a delta of -20, which counts as more accurate.
    if (lsbFixedAccuracy < 0) {
      lsbFixedAccuracy = 0.0;
    }
    double accuracyDelta = lsbFixedAccuracy - currentBestLocation.getAccuracy();
    boolean isMoreAccurate = accuracyDelta < 0;
    // This is true when the candidate is worse by less than 0.01. It overlaps isMoreAccurate,
    // which is tested first, so here it only admits near-ties.
    boolean isSameAccurate = (accuracyDelta - 0.01) < 0;

    boolean isSignificantlyLessAccurate = accuracyDelta > 200.0;
    if(DevConstants.dumpLocSourceDetailsLog) {
      L.log("[loc_combined]     check isMoreAccurate: " + isMoreAccurate + ", isFromSameSource: " + isFromSameSource + ", isNewer: " + isNewer);
    }

    // Example: current accuracy 10 and a newer same-source candidate at 150 give a delta of 140,
    // which passes the third branch. The same candidate at 250 gives a delta of 240, which exceeds
    // 200 and falls to "default".
    if (isMoreAccurate) {
      reasonFromBetterImpl = "(isMoreAccurate)";
      return true;
    } else if (isSameAccurate && isNewer) {
      reasonFromBetterImpl = "(isSameAccurate && isNewer)";
      return true;
    } else if (isFromSameSource && isNewer && !isSignificantlyLessAccurate) {
      reasonFromBetterImpl = "(isFromSameSource && isNewer && !isSignificantlyLessAccurate)";
      return true;
    }

    reasonFromBetterImpl = "default";
    return false;
  }
}
