/*
 * Starts the app's background jobs: the startup environment check, loading crimes for a map
 * rectangle, and address search. Each request takes the singletons holder and a callback that
 * later gets either the result or the error.
 */
package com.jalbetix.safenav.tasks;

import com.jalbetix.safenav.SingletonsHolder;
import com.jalbetix.safenav.data.LatLongRect;
import com.jalbetix.safenav.data.LocalCrimes;
import com.jalbetix.safenav.data.LocalSearchResult;
import com.jalbetix.safenav.data.LocalStartupInfo;

public interface ITasksHelper {

	void init(SingletonsHolder singletonsHolder);
	
	// - - - - - - - - - - - - - - - - - - - - - 
	
	void do_startup_config(SingletonsHolder singletonsHolder, IFinishTaskCallback<LocalStartupInfo> finishCallback);

	/**
	 * arect is the area whose crimes are fetched and returned with the result.
	 */
	void load_heat_map(SingletonsHolder singletonsHolder, IFinishTaskCallback<LocalCrimes> finishCallback, LatLongRect arect);

	void search_by_address(SingletonsHolder singletonsHolder, IFinishTaskCallback<LocalSearchResult> finishCallback, String searchString);

}
