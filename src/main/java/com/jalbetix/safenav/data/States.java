/*
 * String ids for the app's UI states, each equal to its constant name; Model's state id starts as
 * "unknown", which is none of these.
 */
package com.jalbetix.safenav.data;

public interface States {

	String UI_STATE_HOME = "UI_STATE_HOME";
	String UI_STATE_SPLASH = "UI_STATE_SPLASH";
	String UI_STATE_ALERT_ON = "UI_STATE_ALERT_ON";
	String UI_STATE_SEARCH = "UI_STATE_SEARCH";
	String UI_STATE_AREA_DETAILS = "UI_STATE_AREA_DETAILS";
	String UI_STATE_HELP = "UI_STATE_HELP";
	String UI_STATE_ABOUT = "UI_STATE_ABOUT";
	String UI_STATE_DEV_OPTIONS = "UI_STATE_DEV_OPTIONS";
}
