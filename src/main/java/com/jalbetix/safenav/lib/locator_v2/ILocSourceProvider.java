/*
 * Location source contract: initialize with the application and a handler, register a listener,
 * start and stop, and query the current location, GPS health and debug text.
 */
package com.jalbetix.safenav.lib.locator_v2;

import android.app.Application;
import android.os.Handler;

public interface ILocSourceProvider {



    public void init(Application application, Handler mapsEventsHandler);




    public void setLocSourceBeanProviderListener(ILocSourceListener listener);




    public void start();





    public void stop();




    public LocSourceBean getLocSourceBean();




    public LocSourceGPSHealth getLocSourceGPSHealth();






    public String getLocSourceDebugInfo();




}
