/*
 * Holds global mutable settings as public static fields that any class can read or change at run
 * time. Every boolean starts false, so each switch is off unless code sets it. The DEF_ constants
 * are final defaults, and the matching tmp_ fields are mutable working copies initialised from
 * them, so assigning a DEF_ value back restores a default.
 */
package com.jalbetix.safenav.utils;

public class DevConstants {

	/**
	 * Held as strings rather than numbers, and mutable like every other non-final field here.
	 */
	public static String env_app_code = "8002";              // 8002
	public static String env_app_build = "26";               // 26
	public static String env_server_name = "N/A";
	public static String env_app_version = "N/A";
	
	public static String configServerName = "api.service.example";
	
	public static boolean addRandomNetworkDelays = false;
	public static boolean forceSmallUploadPackage = false;
	public static boolean injectStupidRandomTitles = false;
	
	/**
	 * enableFileLogger gates the common log path only until that path is first cached,
	 * enableWarnLogger gates every warn-log append, and fileLoggerLogAlsoToConsole echoes each
	 * file log line to standard output.
	 */
	public static boolean enableFileLogger = false;
	public static boolean enableWarnLogger = false;
	public static boolean fileLoggerLogAlsoToConsole = false;
	
	public static boolean enableViewServer = false;
	
	public static boolean dumpNetworkTraffic = false;
	public static boolean dumpNetworkTrafficDetails = false;
	public static boolean debugUploadManager = false;
	
	public static boolean simulateNetworkErrors = false;
	public static boolean simulateNetworkDelays = false;
	
	public static boolean tmpDetectedNeedUpgrade = false;
	public static boolean tmpAddLocalWrapper = false;
	
	public static boolean ignoreLocSourceAndroidApiGPS = false;
	public static boolean ignoreLocSourceAndroidApiNetwork = false;
	public static boolean ignoreLocSourceGooglePlay = false;
	public static boolean ignoreLocSourceUseKnownLocations = false;
	
	public static boolean debugMapEditMode = false;
	public static boolean debugMapEditModeThrowables = false;
	
	public static boolean dumpNmeaRawIncomingLines = false;
	public static boolean dumpNmeaCoordsStatusLog = false;
	public static boolean dumpLocSourceNewLocLog = false;
	public static boolean dumpLocSourceDetailsLog = false;
	
	public static boolean useDummyLocation = false;
	public static boolean useDummyLocation2 = false;

	public static boolean debug_heatmap_get_tiles = false;
	public static boolean ignore_heatmap_get_tiles_errors = false;
	public static boolean debug_police_api_requests = false;
	public static boolean new_debugLocSource = false;
	
	public static int dummyDiscoveryScenario = 0;

	public static double dummyLocationLatitude = 51.5324454;
	public static double dummyLocationLongitude = -0.1073487;
	
	public static double defStartLatitude = 51.5081;           // default
	public static double defStartLongitude = 0.0761;           // default
	
	/**
	 * Literals with F are float values widened to double, so these defaults carry float precision,
	 * not the exact decimal written.
	 */
	public static final double DEF_tmp_NoiseCoeff_1 = 0;             // default
	public static final double DEF_tmp_NoiseCoeff_3 = 0.00005F;      // default
	public static final double DEF_tmp_NoiseCoeff_6 = 0.0001F;       // default

	public static final int DEF_tmp_Radius = 80;                     // default
	
	public static double tmp_NoiseCoeff_1 = DEF_tmp_NoiseCoeff_1;
	public static double tmp_NoiseCoeff_3 = DEF_tmp_NoiseCoeff_3;
	public static double tmp_NoiseCoeff_6 = DEF_tmp_NoiseCoeff_6;
	
	public static int tmp_Radius = DEF_tmp_Radius;
	
	public static boolean acceptFirstLSBNoMatterWhatItIs = false;
	
	/**
	 * Plain static counters starting at zero.
	 */
	public static int counterAcceptedLsb = 0;
	public static int counterTotalLsb = 0;
	
}
