/*
 * Holds mutable static settings for the location module and builds a version label, for example
 * "def / 7 / " followed by the app version and build from DevConstants.
 */
package com.jalbetix.safenav.lib.locator_v2.impl;

import com.jalbetix.safenav.utils.DevConstants;

class ImplConstants {


    public static int env_version_code_ILocSourceProvider = 7;



    public static boolean disableNmeaParser = true;






    public static int getExModuleVersionCode() {
        return env_version_code_ILocSourceProvider;
    }








    public static String getExModuleVisualVersionInfo() {

        return "def" + " / " + getExModuleVersionCode() + " / " + DevConstants.env_app_version + " / " + DevConstants.env_app_build;
    }






}
