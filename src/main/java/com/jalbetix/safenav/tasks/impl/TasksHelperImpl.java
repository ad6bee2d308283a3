/*
 * Implements ITasksHelper by building the matching task for each request and calling its execute.
 * execute shows any progress dialog, queues the work on TaskExecutor and returns at once. Each
 * task gets the holder passed to that call.
 */
package com.jalbetix.safenav.tasks.impl;

import com.jalbetix.safenav.SingletonsHolder;
import com.jalbetix.safenav.data.LatLongRect;
import com.jalbetix.safenav.data.LocalCrimes;
import com.jalbetix.safenav.data.LocalSearchResult;
import com.jalbetix.safenav.data.LocalStartupInfo;
import com.jalbetix.safenav.tasks.IFinishTaskCallback;
import com.jalbetix.safenav.tasks.ITasksHelper;

public class TasksHelperImpl implements ITasksHelper {

    protected SingletonsHolder singletonsHolder;

    @Override
    public void init(SingletonsHolder asingletonsHolder) {
        singletonsHolder = asingletonsHolder;
    }

    // - - - - - - - - - - - - - - - - - - - - -

    @Override
    public void do_startup_config(SingletonsHolder theSingletonsHolder, IFinishTaskCallback<LocalStartupInfo> finishCallback) {
        Task_do_startup_config task = new Task_do_startup_config(theSingletonsHolder, finishCallback);
        // Returns right after queuing; the outcome arrives later on the UI thread through
        // finishCallback.
        task.execute();
    }

    @Override
    public void load_heat_map(SingletonsHolder theSingletonsHolder, IFinishTaskCallback<LocalCrimes> finishCallback, LatLongRect arect) {
        Task_load_heat_map task = new Task_load_heat_map(theSingletonsHolder, finishCallback, arect);
        task.execute();
    }

    @Override
    public void search_by_address(SingletonsHolder theSingletonsHolder, IFinishTaskCallback<LocalSearchResult> finishCallback, String asearchString) {
        Task_search_by_address task = new Task_search_by_address(theSingletonsHolder, finishCallback, asearchString);
        // This task shows a progress dialog during the search, and the dialog is hidden before the
        // callback runs.
        task.execute();
    }

}
