/*
 * Main map screen for crime data. onCreate wires the location provider, builds the layout and
 * screen fragments, starts a tick loop every 143 ms and enters the splash state. Each tick asks
 * getProgresReason whether loading must wait. If not, and the visible bounds leave the last loaded
 * rectangle (or forceDataReload is set), it requests crime data for a wider area. Map camera
 * callbacks record when the map became still, which gives a one-second settle window. syncStatus
 * redraws status text, progress bar and grid from this shared state after each change, and address
 * searches run as tasks that animate the map to the result.
 */
package com.jalbetix.safenav.screens;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalbetix.safenav.R;
import com.jalbetix.safenav.data.LatLongRect;
import com.jalbetix.safenav.data.LocalCrimes;
import com.jalbetix.safenav.data.LocalSearchResult;
import com.jalbetix.safenav.data.States;
import com.jalbetix.safenav.dialogs.DialogType;
import com.jalbetix.safenav.dialogs.IDialogActionListener;
import com.jalbetix.safenav.lib.locator_v2.ILocSourceListener;
import com.jalbetix.safenav.lib.locator_v2.LocSourceBean;
import com.jalbetix.safenav.map.IMapWrapper;
import com.jalbetix.safenav.map.MapLatLng;
import com.jalbetix.safenav.map.MapMarker;
import com.jalbetix.safenav.map.MapNavigationListener;
import com.jalbetix.safenav.map.impl.CustomMapFragment;
import com.jalbetix.safenav.screens.info.AboutScreen;
import com.jalbetix.safenav.screens.info.AlertOnScreen;
import com.jalbetix.safenav.screens.info.DevOptionsScreen;
import com.jalbetix.safenav.screens.info.HelpScreen;
import com.jalbetix.safenav.screens.info.HomeScreen;
import com.jalbetix.safenav.screens.info.InfoPanelFragment;
import com.jalbetix.safenav.screens.info.SearchPanelFragment;
import com.jalbetix.safenav.screens.info.SplashScreen;
import com.jalbetix.safenav.tasks.IFinishTaskCallback;
import com.jalbetix.safenav.ui.IFragment;
import com.jalbetix.safenav.utils.DevConstants;
import com.jalbetix.safenav.utils.L;
import com.jalbetix.safenav.utils.U;

public class ActivityHome extends AbstactSafenavDrawerActivity implements ILocSourceListener, MapNavigationListener {


	/**
	 * When set, the next tick allowed to load skips the containment check and issues one request,
	 * then clears the flag.
	 */
	public static boolean forceDataReload;

	/**
	 * Assigned at the very start of onCreate, before super.onCreate, so getInstance already
	 * returns this activity during base-class setup; onDestroy does not reset it.
	 */
	private static ActivityHome theInstance;
	/**
	 * False until onSplashDone; while false getProgresReason returns "Waiting ..." and no crime
	 * data is requested.
	 */
	private boolean insideMainScreen;

	private MapMarker deviceLocationMarker;
	/**
	 * elapsedRealtime at which the last camera change completed or was cancelled; 0 while a change
	 * is in progress, which getProgresReason treats as not yet stable.
	 */
	private long lastStableMapTime;
	private LatLongRect lastStableMapRect;
	/**
	 * Bounds of the last successfully loaded crime data (value.rect); null until the first load
	 * completes, so map clicks are ignored and the first allowed tick always loads.
	 */
	private LatLongRect currentStatsRect;
	
	/**
	 * Starts as completed so syncStatus reports the map as "still" before any map callback arrives.
	 */
	private int lastChangePhase = CHANGE_PHASE_COMPLETED;
	/**
	 * Used with lastChangePhase only to choose the status label in syncStatusImpl.
	 */
	private int lastChangeType;

	private View panelMapTouchInterceptor;

	/**
	 * Time of the last load failure; for 5000 ms after it getProgresReason returns "Error ...",
	 * which holds off the next tick-driven request.
	 */
	private long lastNetworkErrorTime;
	/**
	 * True from the moment a request is issued until one of its callbacks runs; while true every
	 * tick stops at "Loading ...", so at most one request is outstanding.
	 */
	private boolean isInsideRequest;
	
	private TextView textViewLoadData;
	private ProgressBar progressBarLoadData;
	private TextView textViewMapDragStatus;
	private TextView textViewMapZoomLevel;
	
	private EditText editTextSearch;

	//////////////////////////////////////////////////////////////////////////////////////////////
	// Life Cycle. Initialization - default and custom
	//
	//////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public void onCreate(Bundle icicle) {
		ActivityHome.theInstance = this;
		L.warn("[ActivityHome] onCreate");
		super.onCreate(icicle);
		// The same check guards onResume and onPause, which start and stop the location provider.
		if (checkGooglePlayServices()) {
			return;
		}

		// Seeds the model with the provider's current bean before registering for updates, so
		// centerMapOnDeviceLocation has a position before the first callback.
		model.setDeviceLocationLsb(singletonsHolder.locSourceProvider.getLocSourceBean());
		singletonsHolder.locSourceProvider.setLocSourceBeanProviderListener(this);

		// === UI PART ===
		setupUI();
		// Must follow setupUI: it looks up views in the layout set there and assigns the text
		// views that syncStatusImpl writes to.
		reinitFragments();

		installSearchRequestHandler();
		
		// begin tick
		scheduleNextTick();

		syncStatus();
		// Starts at splash; insideMainScreen is still false, so ticks keep waiting until
		// onSplashDone.
		setState(States.UI_STATE_SPLASH);
	}

	public static ActivityHome getInstance() {
		return ActivityHome.theInstance;
	}

	@Override
	public void onDestroy() {
		L.warn("[ActivityHome] onDestroy");
		super.onDestroy();
		if (checkGooglePlayServices()) {
			return;
		}

	}

	@Override
	public void finish() {
		L.warn("[ActivityHome] finish");

		super.finish();
	}

	private void setupUI() {

		setTheme(R.style.Safenav_Activity_With_Action_Bar_Style);
		// Window features must be requested before setContentView adds content, so this comes
		// first.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		hideActionBar();

		setContentView(R.layout.screen_activity_home);
		
		CustomMapFragment mapFragmentMain = (CustomMapFragment)getFragmentManager().findFragmentById(R.id.mapFragmentMain);
		// Hands the layout's map fragment to the shared holder, through which the rest of this
		// class reaches the map.
		singletonsHolder.installMapFragment(mapFragmentMain);

		panelMapTouchInterceptor = findViewById(R.id.panelMapTouchInterceptor);
		
		setupDrawerMenu();

	}
	
	
	////////////////////////////////////////////////////////////////////////////////////////////
	//
	// Location provider start / stop
	//
	////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public void onResume() {
		super.onResume();
		if (checkGooglePlayServices()) {
			return;
		}

		// Paired with stop in onPause, so location updates arrive only while the activity is in
		// the foreground.
		singletonsHolder.locSourceProvider.start();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (checkGooglePlayServices()) {
			return;
		}

		singletonsHolder.locSourceProvider.stop();
	}

	// entry point for LocSourceBean provider
	@Override
	public void onNewLocSourceBean(final LocSourceBean lsb) {
		// Posts the update to the UI thread so the model is written there whatever thread the
		// provider calls from.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				model.setDeviceLocationLsb(lsb);
			}
		});
	}

	/**
	 * Reads the latest bean from the model, so it needs a non-null bean (seeded in onCreate). The
	 * marker is created once and moved afterwards. The non-manual change type makes
	 * onMapCenterChanging lock touch for the animation.
	 */
	public void centerMapOnDeviceLocation() {
		LocSourceBean lsb = model.getDeviceLocationLsb();
		MapLatLng devicePos = new MapLatLng(lsb.getLatitude(), lsb.getLongitude());
		if (deviceLocationMarker == null) {
			// we have no marker - create it (centered)
			deviceLocationMarker = singletonsHolder.mapWrapper.createCenteredMarker(devicePos, R.drawable.current_location_black);
		}
		else {
			// we have a marker - move it to new position
			singletonsHolder.mapWrapper.updateMarkerPosition(deviceLocationMarker, devicePos);
		}
		singletonsHolder.mapWrapper.animateTo(devicePos, 17.0f, false, CHANGE_TYPE_PROGRAMABLE_TO_DEVICE_LOC);
	}

	private void network_error_implonDialogDone(IDialogActionListener.ActionType action) {

	}


	//////////////////////////////////////////////////////////////////////////////////////////////
	// UI Actions: onClick, Listener
	//
	//////////////////////////////////////////////////////////////////////////////////////////////


	private View.OnClickListener	clickListener	= new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ActivityHome.this.implonClick(v);
		}
	};

	private IDialogActionListener network_error_dialogActionListener = new IDialogActionListener() {
		@Override
		public void onDialogAction(IDialogActionListener.ActionType action, Object... params) {
			ActivityHome.this.network_error_implonDialogDone(action);
		}
	};






	/**
	 * Routes the crime-data task's outcome to the two handlers below.
	 */
	IFinishTaskCallback<LocalCrimes> load_heat_map_taskCallback = new IFinishTaskCallback<LocalCrimes>() {

		@Override
		public void onError(Object sender_id, Throwable x) {
			ActivityHome.this.load_heat_map_implonTaskCallbackError(x);
		}

		@Override
		public void onComplete(Object sender_id, LocalCrimes value) {
			ActivityHome.this.load_heat_map_implonTaskCallbackComplete(value);

		}
	};
	
	private void load_heat_map_implonTaskCallbackError(Throwable x) {
		L.warn("[home] load_heat_map_implonTaskCallbackError: "+isFinishing());
		// Cleared before the finishing check, so the request flag is reset even when the activity
		// is closing.
		isInsideRequest = false;
		if (isFinishing()) {
			return;
		}
		// Starts the 5-second error window in getProgresReason.
		lastNetworkErrorTime = SystemClock.elapsedRealtime();
		
		L.warn("load_heat_map_implonTaskCallbackError");
		syncStatus();
		Toast.makeText(singletonsHolder.activity, "Error loading police crime data", Toast.LENGTH_LONG).show();
	}

	private void load_heat_map_implonTaskCallbackComplete(LocalCrimes value) {
		L.warn("[home] load_heat_map_implonTaskCallbackComplete: "+isFinishing());
		
		model.setCurCrimesData(value);
		// Later ticks compare the view against this rectangle, so panning inside it triggers no
		// new request.
		currentStatsRect = value.rect;
		isInsideRequest = false;
		if (isFinishing()) {
			return;
		}
		L.warn("[home] value.crimes.length: "+value.crimes.length);
		singletonsHolder.mapWrapper.setPoints(value.getWeightedLatLng());

		syncStatus();
		
		Toast.makeText(singletonsHolder.activity, "Police crime data loaded", Toast.LENGTH_LONG).show();
	}

	private void implonClick(View v) {

	}

	//////////////////////////////////////////////////////////////////////////////////////////////
	// Logics
	//
	//////////////////////////////////////////////////////////////////////////////////////////////


	@Override
	public void onMapClick(MapLatLng latLng) {
		// Clicks before the first data load are only logged.
		if (currentStatsRect == null) {
			L.warn("(currentStatsRect == null) in onMapClick");
		}
		else {
			LatLongRect rect = singletonsHolder.mapWrapper.getBoundsCoordinates();
			// Stored before setState so the model holds the data and bounds when the area-details
			// state is entered.
			model.setMapClickInfo(model.getCurCrimesData(), rect, latLng);
			setState(States.UI_STATE_AREA_DETAILS);
		}
	}
	
	@Override
	public void onMapCenterChanging(MapLatLng latLng, int changeType, int changePhase) {
		// switching modes
		if(changePhase == CHANGE_PHASE_COMPLETED || changePhase == CHANGE_PHASE_CANCELED) {
			// Both completion and cancellation count as the map coming to rest; the bounds are
			// taken at that moment.
			lastStableMapTime = SystemClock.elapsedRealtime();
			lastStableMapRect = singletonsHolder.mapWrapper.getBoundsCoordinates();
		}
		else {// animating / dragging
			lastStableMapTime = 0;
		}
		// map mode follows the change phase, except for manual changes
		if (changeType != CHANGE_TYPE_MANUAL) {
			// Non-manual changes lock touch when they start and unlock it when they complete or
			// are cancelled. Manual drags leave the map mode unchanged.
			if (changePhase == CHANGE_PHASE_STARTED) {
				singletonsHolder.mapWrapper.setMapMode(IMapWrapper.MAP_MODE_DISABLED_TOUCH_SCREEN);
			}
			else if (changePhase == CHANGE_PHASE_COMPLETED || changePhase == CHANGE_PHASE_CANCELED) {
				singletonsHolder.mapWrapper.setMapMode(IMapWrapper.MAP_MODE_USABLE);
			}
		}

		lastChangeType = changeType;
		lastChangePhase = changePhase;

		syncStatus();
	}

	/**
	 * Any exception from the refresh is logged and swallowed, so the callbacks and state changes
	 * that call this never fail because of it.
	 */
	private void syncStatus() {
		try {
			syncStatusImpl();
		}
		catch(Throwable x) {
			L.warn("x in syncStatus", x);
		}
	}

	private void syncStatusImpl() {

		String mapStatus;
		// Phase is checked before type, so a completed change always reads "still". Only an
		// unfinished change is labelled by its type, e.g. a manual drag shows "user control".
		if(lastChangePhase == CHANGE_PHASE_COMPLETED) {
			mapStatus = "still";
		}
		else if(lastChangePhase == CHANGE_PHASE_CANCELED) {
			mapStatus = "still (c)";
		}
		else if(lastChangeType == CHANGE_TYPE_MANUAL) {
			mapStatus = "user control";
		}
		else {
			mapStatus = "animation";
		}
		textViewMapDragStatus.setText("Mode: map "+mapStatus);
	
		
		String reason_text = getProgresReason();
		
		// Example: on the home state while a load is running the reason is "Loading ...", so the
		// grid hides; on area details it shows regardless of the reason.
		boolean gridForHome = model.getCurrentStateId().equals(States.UI_STATE_HOME) && reason_text == null;
		boolean gridForAreaDetails = model.getCurrentStateId().equals(States.UI_STATE_AREA_DETAILS);
		
		boolean isGridVisible = gridForHome || gridForAreaDetails;
		
		if (isGridVisible) {
			findViewById(R.id.panelGridAll).setVisibility(View.VISIBLE);
		}
		else {
			findViewById(R.id.panelGridAll).setVisibility(View.GONE);
		}
		
		
		if(reason_text != null) {
			textViewLoadData.setText(reason_text);
			progressBarLoadData.setVisibility(View.VISIBLE);
		}
		else {
			// "N/A" until the first load completes; afterwards it shows the crime count and load
			// time of the current data.
			String stat_text = "N/A";
			if (model.getCurCrimesData() != null) {
				stat_text = model.getCurCrimesData().crimes.length+" crimes in "+U.formatTime(model.getCurCrimesData().loadTime)+" sec";
			}
			textViewLoadData.setText(""+stat_text);
			progressBarLoadData.setVisibility(View.GONE);
		}		
	}
	
	




	//////////////////////////////////////////////////////////////////////////////////////////////
	// Timed tasks pooling
	//
	//////////////////////////////////////////////////////////////////////////////////////////////

	private void scheduleNextTick() {
		// onTick reschedules this each time, forming a loop that ends once the activity is
		// finishing.
		U.postToUIThreadDelayed(new Runnable() {

			@Override
			public void run() {
				ActivityHome.this.onTick();
			}
		}, 143);
	}
	
	private boolean isInsideStatsRect(LatLongRect rect) {
		boolean res = isInsideStatsRectImpl(rect);
		return res;
	}
	private boolean isInsideStatsRectImpl(LatLongRect rect) {
		// Contained means the stats rectangle reaches at least as far as the view at the top-right
		// and at least as far down-left. Example: stats latitudes 51.485–51.535 contain a view at
		// 51.50–51.52. A null stats rectangle gives false.
		return currentStatsRect != null && currentStatsRect.latitudeTopRight >= rect.latitudeTopRight && currentStatsRect.longitudeTopRight >= rect.longitudeTopRight && currentStatsRect.latitudeBottomLeft <= rect.latitudeBottomLeft && currentStatsRect.longitudeBottomLeft <= rect.longitudeBottomLeft;
	}
	
	/**
	 * Returns null when a load may proceed, otherwise the text to show. Checks run in order: not
	 * past splash, request running, error within 5 s, map moving, then the settle window. Example:
	 * still for 400 ms with the view outside the stats rectangle gives "Waiting ..."; after 1000
	 * ms it gives null.
	 */
	private String getProgresReason() {
		String reason_text = null;
		if (!insideMainScreen) {
			reason_text = "Waiting ...";
		}
		else if (isInsideRequest) {
			reason_text = "Loading ...";
		} else {
			long now = SystemClock.elapsedRealtime();
			if ((now - lastNetworkErrorTime) < 5000) {
				reason_text = "Error ...";
			}
			else if (lastStableMapTime <= 0) {
				reason_text = "Waiting ...";
			}
			else if ((now-lastStableMapTime) < 1000) {
				LatLongRect rect = singletonsHolder.mapWrapper.getBoundsCoordinates();
				if (!isInsideStatsRect(rect)) {
					reason_text = "Waiting ...";
				}
			}
		}
		return reason_text;
	}

	private void onTick() {
		if (isFinishing()) {
			return;
		}
		// Rescheduled before any early return so the loop keeps running while loading is held off.
		scheduleNextTick();
	
		String reason_text = getProgresReason();

		if(reason_text != null) {
			return;
		}


		LatLongRect rect = singletonsHolder.mapWrapper.getBoundsCoordinates();
		
		// A forced reload bypasses the containment test once.
		if (forceDataReload) {
			forceDataReload = false;
		} else {
		
			if (isInsideStatsRect(rect)) {
				return;
			}
		}
		
		// Adds 0.75 of each span on every side, giving 2.5 times the visible extent. Example:
		// latitudes 51.50–51.52 (span 0.02) become 51.485–51.535, so small pans stay inside the
		// loaded area.
		double diff1 = rect.latitudeTopRight-rect.latitudeBottomLeft;
		double diff2 = rect.longitudeTopRight-rect.longitudeBottomLeft;
		
		// request a wider area than the visible one
		LatLongRect newrect = new LatLongRect(
				rect.latitudeTopRight+0.75*diff1,
				rect.longitudeTopRight+0.75*diff2,
				rect.latitudeBottomLeft-0.75*diff1,
				rect.longitudeBottomLeft-0.75*diff2
				);
		
		
		if (DevConstants.debug_police_api_requests) L.warn(" ** new request for "+newrect);
		if (DevConstants.debug_police_api_requests) L.warn(" ** rect: "+rect);
		
		L.warn("[home] call load_heat_map - newrect: "+newrect);
		// Set before starting the task so the following ticks see "Loading ..." and issue no
		// second request.
		isInsideRequest = true;
		singletonsHolder.tasksHelper.load_heat_map(singletonsHolder, load_heat_map_taskCallback, newrect);
		syncStatus();
	}

	

	

	//////////////////////////////////////////////////////////////////////////////////////////////
	// wrappers - UI State change
	//
	//////////////////////////////////////////////////////////////////////////////////////////////
	
	
	@Override
	protected void onMenuSelected(int menuId, String menuTitle) {
		if (menuId == MenuItemDefinition.MENU_HELP) {
			setState(States.UI_STATE_HELP);
		}
		else if (menuId == MenuItemDefinition.MENU_ABOUT) {
			setState(States.UI_STATE_ABOUT);
		}
		else if (menuId == MenuItemDefinition.MENU_DEV_OPTIONS) {
			setState(States.UI_STATE_DEV_OPTIONS);
		}
		else if (menuId == MenuItemDefinition.MENU_ENABLE_ALERT) {
			setState(States.UI_STATE_ALERT_ON);
		}
		else if (menuId == MenuItemDefinition.MENU_TURN_OFF_MAP) {
			// Toggles the heat layer and tells the menu adapter, which relabels the toggle item.
			boolean visible = !singletonsHolder.mapWrapper.isHeatMapVisible();
			singletonsHolder.mapWrapper.setHeatMapVisible(visible);
			menuAdapter.setHeatMapVisible(visible);
		}
	}

	
	@Override
	protected void reinitFragments() {
		ViewGroup panelFragmentsHost = (ViewGroup) findViewById(R.id.panelFragmentsHost);

		// Each screen is given the shared host panel and appended to the base-class fragment list
		// in this order.
		addFragment(new SplashScreen(singletonsHolder), panelFragmentsHost);
		HomeScreen homeSreen = new HomeScreen(singletonsHolder);
		addFragment(homeSreen, panelFragmentsHost);
		
		addFragment(new AboutScreen(singletonsHolder), panelFragmentsHost);
		addFragment(new HelpScreen(singletonsHolder), panelFragmentsHost);
		addFragment(new InfoPanelFragment(singletonsHolder), panelFragmentsHost);
		addFragment(new SearchPanelFragment(singletonsHolder), panelFragmentsHost);
		addFragment(new AlertOnScreen(singletonsHolder), panelFragmentsHost);
		addFragment(new DevOptionsScreen(singletonsHolder), panelFragmentsHost);
		
		homeSreen.showView();
		homeSreen.teardown();
		
		// Looked up here, after the layout exists, for use by syncStatusImpl.
		textViewMapDragStatus = (TextView) findViewById(R.id.textViewMapDragStatus);
		textViewMapZoomLevel = (TextView) findViewById(R.id.textViewMapZoomLevel);
		textViewLoadData = (TextView) findViewById(R.id.textViewLoadData);
		progressBarLoadData = (ProgressBar) findViewById(R.id.progressBarLoadData);
	}

	/**
	 * Sets the host before registering, so every fragment in the list already has its container.
	 */
	protected void addFragment(IFragment fragment, ViewGroup host) {
		fragment.setHost(host);
		fragments.add(fragment);
	}

	@Override
	public void setState(String newStateId) {
		// The base class performs the switch; afterwards the touch interceptor is hidden only on
		// home, so the map takes touches only there, and the action bar is hidden only on splash.
		super.setState(newStateId);
		
		if (newStateId.equals(States.UI_STATE_HOME)) {
			panelMapTouchInterceptor.setVisibility(View.GONE);
		}
		else {
			panelMapTouchInterceptor.setVisibility(View.VISIBLE);
		}
		
		if (newStateId.equals(States.UI_STATE_SPLASH)) {
			hideActionBar();
		}
		else {
			showActionBar();
		}

		// Grid visibility depends on the state, so the status is refreshed on every change.
		syncStatus();
	}

	//////////////////////////////////////////////////////////////////////////////////////////////
	// wrappers - the rest...
	//
	//////////////////////////////////////////////////////////////////////////////////////////////

	public void onSplashDone() {
		showActionBar();
		
		
		singletonsHolder.mapWrapper.setMapNavigationListener(this);
		centerMapOnDeviceLocation();
		insideMainScreen = true;
		setState(States.UI_STATE_HOME);
	}





	
	
	
	
	
	
	
	
	
	

	/**
	 * Routes the address-search task's outcome to the handlers below.
	 */
	IFinishTaskCallback<LocalSearchResult> search_by_address_taskCallback = new IFinishTaskCallback<LocalSearchResult>() {

		@Override
		public void onError(Object sender_id, Throwable x) {
			ActivityHome.this.search_by_address_implonTaskCallbackError(x);
		}

		@Override
		public void onComplete(Object sender_id, LocalSearchResult value) {
			ActivityHome.this.search_by_address_implonTaskCallbackComplete(value);

		}
	};
	
	@Override
	protected boolean implonQueryTextSubmit(String query) {
		// A blank query is consumed (returns true) without searching.
		String s = query.trim();
		if (s.length() == 0) {
			return true;
		}
		hideSearchView();
		singletonsHolder.tasksHelper.search_by_address(singletonsHolder, search_by_address_taskCallback, s);
		return true;
	}
	
	private void search_by_address_implonTaskCallbackError(Throwable x) {
		L.warn(" ** search_by_address_implonTaskCallbackError", x);
		// Shows an OK dialog built from the failure.
		singletonsHolder.dialogManager.showDialog(singletonsHolder, null, DialogType.TYPE_OK, x);
	}
	
	private void search_by_address_implonTaskCallbackComplete(LocalSearchResult value) {
		L.warn(" ** search_by_address_implonTaskCallbackComplete - value: "+value);
		// With no match only a toast is shown. Otherwise the map animates to zoom 17 through the
		// overload without a change type.
		if (value.resultsCount == 0) {
			Toast.makeText(singletonsHolder.activity, "No results found", Toast.LENGTH_LONG).show();					
		} else {
			MapLatLng searchPos = new MapLatLng(value.latitude, value.longitude);
			singletonsHolder.mapWrapper.animateTo(searchPos, 17.0f, false);
			Toast.makeText(singletonsHolder.activity, "Found: "+value.humanAddress, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected boolean onActionBarMenuSelected(int itemId) {
		L.warn(" ** onActionBarMenuSelected - id: "+itemId);
		// The up button behaves like the hardware back key; the center-map item opens the search
		// state; any other id returns false so it stays unhandled here.
		if (itemId == android.R.id.home) {
			onHardwareBackKey();
			return true;
		}
		else if (itemId == R.id.menuItemCenterMap) {
			L.warn(" ** onActionBarMenuSelected - menuItemCenterMap");
			setState(States.UI_STATE_SEARCH);
			return true;
		}
		return false;
	}

	/**
	 * A non-null title is shown and the drawer is locked; null restores the default title and
	 * re-enables the drawer.
	 */
	public void setScreenTitle(String title) {
		if (title != null) {
			getActionBar().setTitle(title);
			disableDrawer();
		}
		else {
			getActionBar().setTitle("Safe Nav");
			enableDrawer();
		}
	}
	
	protected void installSearchRequestHandler() {
		editTextSearch = (EditText)  findViewById(R.id.editTextSearch);
		editTextSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {        
		    @Override        
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		    	boolean res = false;
		    	// Only the IME "Go" action starts a search; other actions return false so the
		    	// default editor handling applies.
		    	if(actionId == EditorInfo.IME_ACTION_GO) {
		    		String s = editTextSearch.getText().toString();
		    		res = handleSearchRequestFromDrawer(s);
		        }
		    	return res;
		    }
		});		
	}
	
	protected boolean handleSearchRequestFromDrawer(String query) {
		// Blank input is consumed without a search; otherwise the drawer closes and the keyboard
		// hides before the task starts.
		String s = query.trim();
		if (s.length() == 0) {
			return true;
		}
		
		drawerLayoutMain.closeDrawers();

		U.hideKeyboard();
		singletonsHolder.tasksHelper.search_by_address(singletonsHolder, search_by_address_taskCallback, s);
		return true;
	}


}
