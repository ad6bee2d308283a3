/*
 * Bundles the services the app shares. The no-argument constructor builds the app-wide holder: it
 * creates the tasks helper, model, communicator and location source provider, and starts the
 * provider with SafenavApp's application and handler, so those must already be set. It then passes
 * itself to the tasks helper, leaving activity and dialogManager null. The second constructor
 * makes a per-activity holder that reuses the base holder's application and services and adds its
 * own activity and dialog manager.
 */
package com.jalbetix.safenav;

import android.app.Activity;
import android.app.Application;

import com.jalbetix.safenav.data.Model;
import com.jalbetix.safenav.dialogs.IDialogManager;
import com.jalbetix.safenav.dialogs.impl.DialogManagerImpl;
import com.jalbetix.safenav.lib.locator_v2.ILocSourceProvider;
import com.jalbetix.safenav.lib.locator_v2.impl.LocSourceProviderImpl;
import com.jalbetix.safenav.map.IMapWrapper;
import com.jalbetix.safenav.map.impl.CustomMapFragment;
import com.jalbetix.safenav.map.impl.MapWrapperImpl;
import com.jalbetix.safenav.tasks.ITasksHelper;
import com.jalbetix.safenav.tasks.impl.TasksHelperImpl;
import com.jalbetix.safenav.utils.net.ICommunicator;
import com.jalbetix.safenav.utils.net.impl.URLCommunicatorNoSSL;

public class SingletonsHolder {

	public final Application application;

	public final ITasksHelper tasksHelper;
	public final Model model;
	public final ICommunicator communicator;
	public final ILocSourceProvider locSourceProvider;
	public final Activity activity;
	public final IDialogManager dialogManager;
	public IMapWrapper mapWrapper;
	

	public SingletonsHolder() {
		application = SafenavApp.getApplication();

		tasksHelper = new TasksHelperImpl();
		model = new Model();
		communicator = new URLCommunicatorNoSSL();

		locSourceProvider = new LocSourceProviderImpl();
		locSourceProvider.init(SafenavApp.getApplication(), SafenavApp.getHandler());

		tasksHelper.init(this);

		activity = null;
		dialogManager = null;
	}

	public SingletonsHolder(SingletonsHolder baseHolder, Activity aactivity) {
		application = baseHolder.application;
		model = baseHolder.model;
		tasksHelper = baseHolder.tasksHelper;
		communicator = baseHolder.communicator;
		locSourceProvider = baseHolder.locSourceProvider;
		activity = aactivity;
		dialogManager = new DialogManagerImpl(activity);
	}
	
	public void installMapFragment(CustomMapFragment amapFragment) {
		// Replaces any earlier wrapper; the per-activity constructor does not copy it, so it
		// starts null there.
		mapWrapper = new MapWrapperImpl(amapFragment);
	}
}
