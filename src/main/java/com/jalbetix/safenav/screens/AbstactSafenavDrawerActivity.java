/*
 * Adds a navigation drawer, an action-bar menu with a search view, and a Google Play Services
 * availability check on top of the fragment-switching activity. A subclass must call
 * setupDrawerMenu after setting a layout that holds the drawer views, and before onPostCreate,
 * onConfigurationChanged and onPrepareOptionsMenu run, because those use mDrawerToggle and
 * drawerLayoutMain. Drawer movement updates shouldGoInvisible and invalidates the menu, so
 * onPrepareOptionsMenu hides the center-map item while the drawer opens or is disabled. Drawer
 * clicks, search text and action-bar items are passed to protected hooks that subclasses override.
 * If Play Services is unavailable, an error dialog is shown, and cancelling it or getting its
 * activity result ends the process.
 */
package com.jalbetix.safenav.screens;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;

import com.jalbetix.safenav.R;
import com.jalbetix.safenav.utils.L;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.lang.reflect.Method;

public abstract class AbstactSafenavDrawerActivity extends AbstactSafenavFragmentsActivity {

	protected MenuItem searchMenuItem;
	
	protected ListView listViewDrawer;
	protected CommonMenuAdapter menuAdapter;
	protected ActionBarDrawerToggle mDrawerToggle;
	protected DrawerLayout drawerLayoutMain;
	protected View drawerLayoutPanel;
	
	/**
	 * Slide offset from the previous onDrawerSlide call, from 0 (closed) to 1 (open); comparing it
	 * with the next offset shows which way the drawer is moving.
	 */
	private float mPreviousOffset;
	/**
	 * True while the drawer is opening or open; onPrepareOptionsMenu reads it to hide the
	 * center-map item.
	 */
	private boolean shouldGoInvisible;

	/**
	 * Set by disableDrawer and cleared by enableDrawer; while set, the center-map item stays
	 * hidden.
	 */
	private boolean isDrawerDisabled;

	/**
	 * Once set, checkGooglePlayServices skips the availability query and returns true, so the
	 * error dialog appears at most once for each activity instance.
	 */
	private boolean isGooglePlayServicesError;
	/**
	 * Guards logGooglePlayServicesVersions so it logs only on its first call.
	 */
	private boolean isGooglePlayServicesVersionsLogged;
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
	}
    
	
	protected void setupDrawerMenu() {
        Drawable tempbg = getResources().getDrawable(R.drawable.actionbar_background);
        getActionBar().setBackgroundDrawable(tempbg);
        
        getActionBar().setDisplayShowCustomEnabled(true);

		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setIcon(new ColorDrawable(getResources().getColor( android.R.color.transparent)) );
        
		// init the drawer
		drawerLayoutMain = (DrawerLayout) findViewById(R.id.drawerLayoutMain);
		
		drawerLayoutPanel = findViewById(R.id.common_drawer_menu_panel);
		listViewDrawer = (ListView) findViewById(R.id.common_drawer_menu_list);
		menuAdapter = new CommonMenuAdapter(this);  
		listViewDrawer.setAdapter(menuAdapter);
		listViewDrawer.setOnItemClickListener(onItemClickListener);

        // The toggle draws the drawer indicator in the action bar; its overridden callbacks keep
        // shouldGoInvisible in step with the drawer and force the menu to be rebuilt.
        mDrawerToggle = new ActionBarDrawerToggle(this, drawerLayoutMain, 
        		R.drawable.ic_drawer, 
	                R.string.drawer_open,
	                R.string.drawer_close) {

	      public void onDrawerClosed(View view) {
	    	  super.onDrawerClosed(view);
	    	  shouldGoInvisible = false;
	          invalidateOptionsMenu();
	      }
	      
	      public void onDrawerOpened(View drawerView) {
	    	  super.onDrawerOpened(drawerView);
	    	  shouldGoInvisible = true;
	          invalidateOptionsMenu();
	      }

	      public void onDrawerSlide(View drawerView, float slideOffset) {
	    	  super.onDrawerSlide(drawerView, slideOffset);

	    	  // Example: offsets 0.1 then 0.2 mean the drawer is opening, so the menu item hides
	    	  // at once. Offsets 0.6 then 0.4 mean it is closing past the halfway point, so the
	    	  // item shows again. Closing from 0.9 to 0.6 changes nothing.
	    	  if(slideOffset > mPreviousOffset && !shouldGoInvisible) {
	    	        shouldGoInvisible = true;
		            invalidateOptionsMenu();
	    	  } else if(mPreviousOffset > slideOffset && slideOffset < 0.5f && shouldGoInvisible) {
	    	        shouldGoInvisible = false;
		            invalidateOptionsMenu();
	    	  }
	    	  
	    	  // Kept for the direction test on the next slide event.
	    	  mPreviousOffset = slideOffset; 
	      }
	    };
	    
	    // Registering the toggle as the listener makes its indicator follow the drawer and fires
	    // the callbacks above.
	    drawerLayoutMain.setDrawerListener(mDrawerToggle);
	    getActionBar().setDisplayHomeAsUpEnabled(true);
    }   // init drawer
	
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        boolean checkGooglePlayServices = checkGooglePlayServices();
        // checkGooglePlayServices returns true when an error was found, so the toggle state is
        // synced only when Play Services is available.
        if (!checkGooglePlayServices) {
        	mDrawerToggle.syncState();
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggles
        mDrawerToggle.onConfigurationChanged(newConfig);
    }
    
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res;
        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        if (mDrawerToggle.onOptionsItemSelected(item)) {
        	res = true;
        } else {
	        // Order matters: the drawer toggle gets the home-icon tap first, then the subclass
	        // hook, and only unhandled items reach the framework.
	        res = onActionBarMenuSelected(item.getItemId());
	        if (!res)
	        	res = super.onOptionsItemSelected(item);
        }
        
		return res;
	}

	
	/**
	 * Subclass hook for action-bar items; it returns true if it handled the id, and the default
	 * false lets the item fall through.
	 */
	protected boolean onActionBarMenuSelected(int id) {
		return false;
	}



	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_activity_actions, menu);
		// Kept so hideSearchView can collapse the search view later.
		searchMenuItem = menu.findItem(R.id.menuItemSearch);
		((SearchView) searchMenuItem.getActionView()).setOnQueryTextListener(onQueryTextListener);

		return super.onCreateOptionsMenu(menu);
	}
	
	
	protected void hideSearchView() {
		// searchMenuItem is assigned in onCreateOptionsMenu, with the SearchView's listener.
		searchMenuItem.collapseActionView();
	}


    private SearchView.OnQueryTextListener onQueryTextListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
        	return implonQueryTextSubmit(query);
        }

        @Override
        public boolean onQueryTextChange(String newText) {
        	return implonQueryTextChange(newText);
        }
    };

    
    /**
     * Returning true marks the query as handled, so the SearchView does not perform its default
     * submit action.
     */
    protected boolean implonQueryTextSubmit(String query) {
    	return true;
    }
    

    protected boolean implonQueryTextChange(String newText) {
    	return true;
    }
    
	/**
	 * Called every time the overflow icon is being draw
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean drawerShow =  drawerLayoutMain.isDrawerOpen(drawerLayoutPanel);
		// The center-map item shows only when the drawer is neither opening nor open and the
		// drawer is not disabled.
		boolean visible = !shouldGoInvisible && !isDrawerDisabled;

		MenuItem centerMapMenuItem =  menu.findItem(R.id.menuItemCenterMap);
		centerMapMenuItem.setVisible(visible);
		
		return super.onPrepareOptionsMenu(menu);
	}


	protected void implonItemClick(AdapterView<?> parent, View v, int position, long arg3) {
		// Closes the drawer before dispatching, so the chosen screen is not left behind an open
		// panel.
		drawerLayoutMain.closeDrawers();
		
		// The adapter supplies the menu definition at the clicked row, and its id and text are
		// passed to the subclass.
		MenuItemDefinition item = menuAdapter.getItem(position);
		onMenuSelected(item.menuId, item.menuNameStringText);
	}
	
    
	/**
	 * Default shows a placeholder dialog naming the menu; subclasses override it to act on menuId.
	 */
	protected void onMenuSelected(int menuId, String menuText) {
		// to implement in children
		showStandardOkDialog("TO DO - implement menu '" + menuText + "'");
	}


	protected void showStandardOkDialog(String msg) {
		// 1. Instantiate an AlertDialog.Builder with its constructor
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		// 2. Chain together various setter methods to set the dialog characteristics
		builder.setMessage(msg)
		       .setPositiveButton("Ok", null);
		
		// 3. Get the AlertDialog from create() and show()
		builder.show();
		
	}


	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long arg3) {
			implonItemClick(parent, v, position, arg3);
		}
	};


	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
	}
	

	/**
	 * Tries to turn off the hide animation through the action bar's declared method by reflection.
	 * If that fails, the exception is only logged and the bar is still hidden, with its animation.
	 */
	protected void hideActionBar() {
		// disable the hide animation through reflection
		try {
			ActionBar actionBar = getActionBar();
			Method  m = actionBar.getClass().getDeclaredMethod("setShowHideAnimationEnabled", boolean.class);
			
			m.invoke(getActionBar(), false);
		} catch (Exception x) {
			L.warn("x in hideActionBar - x: " + x);
		}

		ActionBar actionBar = getActionBar();
		if (null != actionBar)
			actionBar.hide();
	}

	
	protected void showActionBar() {
		ActionBar actionBar = getActionBar();
		if (null != actionBar)
			actionBar.show();
	}

	/**
	 *  disable the drawer
	 */
	public void disableDrawer() {
		// Locking the drawer closed blocks swipe-opening, and turning off home-as-up removes the
		// indicator. Invalidating the menu re-runs onPrepareOptionsMenu so the center-map item
		// hides.
		isDrawerDisabled = true;
        getActionBar().setDisplayHomeAsUpEnabled( false);
		drawerLayoutMain.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		invalidateOptionsMenu();
	}

	
	/**
	 *  enable and show the drawer
	 */
	public void enableDrawer() {
		isDrawerDisabled = false;
        getActionBar().setDisplayHomeAsUpEnabled(true);
		drawerLayoutMain.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		invalidateOptionsMenu();
	}
	

	
	
	/**
	 * Logs the Play Services version compiled into the app's resources next to the installed
	 * package's version code. Any failure, such as the package not being installed, is caught and
	 * logged.
	 */
	protected void logGooglePlayServicesVersions() {
		if (!isGooglePlayServicesVersionsLogged) {
			isGooglePlayServicesVersionsLogged = true;
			try {
				String compiledVersion = "" + getResources().getInteger(R.integer.google_play_services_version);
				
				String compiledVersion2 = "" + getResources().getInteger(R.integer.google_play_services_version);
				
				String installedVersion;
				
				PackageInfo info = getPackageManager().getPackageInfo("com.google.android.gms", 0);
				if (null == info)
					installedVersion = "(info == null)";
				else 
					installedVersion = "" + info.versionCode;
				L.warn("[check] [Google Play Services] - installedVersion: " + installedVersion + ", compiledVersion: " + compiledVersion + " / " + compiledVersion2 );

			} catch (Throwable x) {
				L.warn("x in logGooglePlayServicesVersions", x);
			}
		}
	}
	
	
	
	/**
	 * Returns false only when Play Services reports SUCCESS. It returns true when an error is
	 * found now or was recorded by an earlier call.
	 */
	protected boolean checkGooglePlayServices() {
		boolean result = true;
		
		logGooglePlayServicesVersions();
		
		if (!isGooglePlayServicesError) {
			int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
			if (errorCode == ConnectionResult.SUCCESS) {
				// do nothing
				result = false;
			} else {
				
				isGooglePlayServicesError = true;
				
				boolean isUserRecoverableError = GooglePlayServicesUtil.isUserRecoverableError(errorCode);
				
				L.warn("[welcome] [Google Play Services] - detected error [" + errorCode + " / " + googlePlayStatusToString(errorCode) + ", isUserRecoverableError: " + isUserRecoverableError + "]");
				// Request code 1234 ties this dialog to the matching case in onActivityResult, and
				// cancelListener handles dismissal.
				Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(errorCode, this, 1234, cancelListener);
				errorDialog.show();
			}	
		} 
		return result;
	}



	private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			implonCancel(dialog);
		}
	};
	
	/**
	 * Any result for request 1234 exits the process whatever resultCode says; other codes are only
	 * logged.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1234:  // Google Play Services error dialog
			L.warn("[check] [Google Play Services] - upgrade initiated (" + requestCode + ", resultCode: " + resultCode + ", data: " + data + ")");
			System.exit(0);
			break;
		default: 
			L.warn(" unexpected case in onActivityResult (" + requestCode + ", resultCode: " + resultCode + ", data: " + data + ")");
		}
	}

	
	
	/**
	 * Cancelling the Play Services error dialog ends the process.
	 */
	private void implonCancel(DialogInterface dialog) {
		L.warn("[check] [Google Play Services] - upgrade refused");
		System.exit(0);
	}



	
	/**
	 * Turns a ConnectionResult code into a readable name for the logs. Codes not listed give
	 * "unknown (n)", for example "unknown (9)".
	 */
	private static String googlePlayStatusToString(int errorCode) {
		String status;
		
		switch(errorCode) {
		case  ConnectionResult.SUCCESS: 
			status = "SUCCESS";
			break;
		case  ConnectionResult.SERVICE_MISSING: 
			status = "SERVICE_MISSING";
			break;
		case  ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED: 
			status = "SERVICE_VERSION_UPDATE_REQUIRED";
			break;
		case  ConnectionResult.SERVICE_DISABLED: 
			status = "SERVICE_DISABLED";
			break;
			
		case  ConnectionResult.SERVICE_INVALID: 
			status = "SERVICE_INVALID";
			break;
			
		default:
			status = "unknown (" + errorCode + ")";
			break;
		}
		return status;
	}
	

}
