/*
 * Receives each new location bean from a location source provider.
 */
package com.jalbetix.safenav.lib.locator_v2;

public interface ILocSourceListener {


    public void onNewLocSourceBean(LocSourceBean locSourceBean);





}
