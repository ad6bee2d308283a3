/*
 * Stand-in for Google Play services, which no package registry serves: only the members that
 * Safe Nav (and maps-utils' heat maps) call. See README.md, "stubs/".
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

public final class GooglePlayServicesUtil {
    static final String PACKAGE_NAME = "com.google.android.gms";

    private GooglePlayServicesUtil() {
    }

    /** SUCCESS when the device has the Play services package, else SERVICE_MISSING. */
    public static int isGooglePlayServicesAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo(PACKAGE_NAME, 0);
            return ConnectionResult.SUCCESS;
        } catch (PackageManager.NameNotFoundException x) {
            return ConnectionResult.SERVICE_MISSING;
        }
    }

    public static boolean isUserRecoverableError(int errorCode) {
        return errorCode == ConnectionResult.SERVICE_MISSING
                || errorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
                || errorCode == ConnectionResult.SERVICE_DISABLED
                || errorCode == ConnectionResult.SERVICE_INVALID;
    }

    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode,
            DialogInterface.OnCancelListener cancelListener) {
        String message = errorCode == ConnectionResult.SERVICE_MISSING
                ? "This app won't run without Google Play services, which are missing from your phone."
                : "This app won't run unless you update Google Play services (error " + errorCode + ").";
        return new AlertDialog.Builder(activity)
                .setTitle("Google Play services")
                .setMessage(message)
                .setOnCancelListener(cancelListener)
                .create();
    }
}
