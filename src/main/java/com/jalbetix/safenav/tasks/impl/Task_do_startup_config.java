/*
 * Runs the startup check in the background. It reports missing location or network at once;
 * otherwise it polls the model's device location until the reliability type is RL, or until 5
 * seconds pass, and keeps an LKL location only at that timeout. When polling, the task lasts at
 * least 2 seconds, and it never shows a progress dialog.
 */
package com.jalbetix.safenav.tasks.impl;

import android.os.SystemClock;

import com.jalbetix.safenav.SingletonsHolder;
import com.jalbetix.safenav.data.LocalStartupInfo;
import com.jalbetix.safenav.data.Model;
import com.jalbetix.safenav.lib.locator_v2.LocSourceBean;
import com.jalbetix.safenav.tasks.IFinishTaskCallback;
import com.jalbetix.safenav.utils.EnvChecker;
import com.jalbetix.safenav.utils.L;
import com.jalbetix.safenav.utils.U;

class Task_do_startup_config extends Task_abstract_base<LocalStartupInfo> {

    private Model model;

    public Task_do_startup_config(SingletonsHolder singletonsHolder, IFinishTaskCallback<LocalStartupInfo> finishCallback) {
        // Progress message id 0, so no dialog is shown.
        super(singletonsHolder, 0, finishCallback);
        model = singletonsHolder.model;
    }

    @Override
    protected LocalStartupInfo runTask() throws Exception {

        boolean isLocationAvailable = EnvChecker.isLocationAvailable();
        boolean isNetworkAvailable = EnvChecker.isNetworkAvailable();

        if (!isLocationAvailable || !isNetworkAvailable) {
            // Early exit skips the location wait and the 2-second minimum.
            return new LocalStartupInfo(isLocationAvailable, isNetworkAvailable);
        }

        LocSourceBean res = null;
        long startTime = SystemClock.elapsedRealtime();

        // The location is read again on each pass, with no pause between reads, until one of the
        // breaks below.
        while (true) {

            LocSourceBean lsb = model.getDeviceLocationLsb();

            // Cases handled:

            // 1) There is RL location => return it

            // 2) There is LKL location, but max waiting time (5 sec) has passed => return it

            // 3) No LKL location, and max waiting time has passed => return null

            int locReliabilityType = lsb.getLocReliabilityType();

            if (locReliabilityType == LocSourceBean.LOC_RELIABILITY_TYPE_RL) {

                L.warn("[discovery] checkDiscoveryMode1 case1 - detected LOC_RELIABILITY_TYPE_RL for lsb: " + model.getDeviceLocationLsb());
                res = lsb;
                break;

            }

            long now = SystemClock.elapsedRealtime();
            // elapsedRealtime is monotonic, so changes to the wall clock don't shorten or stretch
            // the 5000 ms wait.
            if (now - startTime > 5000) {

                if (locReliabilityType == LocSourceBean.LOC_RELIABILITY_TYPE_LKL) {

                    L.warn("[discovery] checkDiscoveryMode1 case2 - detected LOC_RELIABILITY_TYPE_LKL for lsb: " + model.getDeviceLocationLsb());
                    res = lsb;
                }

                // Any other reliability type at timeout leaves res null.
                break;

            }

        }

        // Pads the run to at least 2 s. For example, an RL hit after 300 ms sleeps 1700 ms, and
        // after the 5 s timeout timeLeft is negative, so there is no sleep.
        long timeLeft = 2000 - (SystemClock.elapsedRealtime() - startTime);
        if (timeLeft > 0) {
            U.sleep(timeLeft);
        }

        // res is null when no usable location was found.
        return new LocalStartupInfo(res);

    }

}
