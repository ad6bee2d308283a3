/*
 * Mutable GPS health record: construction stamps createRealtime from
 * SystemClock.elapsedRealtime(), and callers write the other public fields directly, which stay 0
 * until assigned. All values count milliseconds since boot, so they cannot be compared with
 * System.currentTimeMillis() times such as those in LocSourceBeanImpl.
 */
package com.jalbetix.safenav.lib.locator_v2.impl;

import android.os.SystemClock;

import com.jalbetix.safenav.lib.locator_v2.LocSourceGPSHealth;

public class LocSourceGPSHealthImpl implements LocSourceGPSHealth {


    public long createRealtime;

    public long lastNmeaMessageRealtime;

    public long lastNmeaGoodCoordsRealtime;

    public long lastNmeaMediumCoordsRealtime;

    public long lastNmeaNullCoordsRealtime;




    public LocSourceGPSHealthImpl() {

        createRealtime = SystemClock.elapsedRealtime();

    }







    @Override
    public long getCreateRealtime() {
        return createRealtime;
    }

    @Override
    public long getLastNmeaGoodCoordsRealtime() {
        return lastNmeaGoodCoordsRealtime;
    }

    @Override
    public long getLastNmeaMediumCoordsRealtime() {
        return lastNmeaMediumCoordsRealtime;
    }

    @Override
    public long getLastNmeaNullCoordsRealtime() {
        return lastNmeaNullCoordsRealtime;
    }

    @Override
    public long getLastNmeaMessageRealtime() {



        return lastNmeaMessageRealtime;
    }






}
