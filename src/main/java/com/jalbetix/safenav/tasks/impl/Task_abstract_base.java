/*
 * Base for the background jobs. execute optionally shows a progress dialog and queues the task on
 * TaskExecutor. run then calls the subclass's runTask on a pool thread and posts either the result
 * or the exception to the UI thread, where the dialog is hidden and the callback is called. A
 * progressMessageId of 0 means no dialog is shown or hidden.
 */
package com.jalbetix.safenav.tasks.impl;

import com.jalbetix.safenav.SingletonsHolder;
import com.jalbetix.safenav.dialogs.IDialogManager;
import com.jalbetix.safenav.tasks.IFinishTaskCallback;
import com.jalbetix.safenav.utils.L;
import com.jalbetix.safenav.utils.U;

abstract class Task_abstract_base<CompleteType> implements Runnable {

    /**
     * Passed back unchanged to both callback methods so the receiver can tell tasks apart.
     */
    protected Object taskId;
    protected SingletonsHolder singletonsHolder;
    protected int progressMessageId;
    protected IFinishTaskCallback<CompleteType> callback;
    protected IDialogManager dialogManager;

    /**
     * When true, execute hides the dialog on screen before showing a new one.
     */
    protected boolean progressAlreadyShown;


    public Task_abstract_base(SingletonsHolder asingletonsHolder, int aprogressMessageId, IFinishTaskCallback<CompleteType> acallback) {

        singletonsHolder = asingletonsHolder;
        progressMessageId = aprogressMessageId;
        callback = acallback;

        // Read once here, so the holder must already carry its dialog manager when the task is
        // built.
        dialogManager = singletonsHolder.dialogManager;
    }

    protected void execute() {

        if (progressMessageId != 0) {

            if (progressAlreadyShown) {
                dialogManager.hideProgressDialog();
            }

            dialogManager.showProgressDialog(progressMessageId);
        }

        TaskExecutor.execute(this);
    }

    /**
     * Any Throwable from runTask, including Errors, goes to onError, so a failing task still
     * reaches the callback.
     */
    @Override
    public void run() {
        try {
            CompleteType result = runTask();
            onComplete(result);
        } catch (Throwable x) {
            onError(x);
        }
    }

    protected void injectDelaysOrError() {
    }

    protected abstract CompleteType runTask() throws Exception;

    /**
     * Called on the worker thread; the value is captured and delivered later on the UI thread.
     */
    public void onComplete(final CompleteType value) {
        U.postToUIThread(new Runnable() {
            @Override
            public void run() {
                if (progressMessageId != 0) {
                    dialogManager.hideProgressDialog();
                }
                if (callback != null) {
                    callback.onComplete(taskId, value);
                }
            }
        });
    }

    public void onError(final Throwable x) {

        // Logged on the worker thread before the UI post, so every failure is recorded even when
        // the callback is null.
        L.warn("[Task_abstract_base] onError", x);

        U.postToUIThread(new Runnable() {
            @Override
            public void run() {
                if (progressMessageId != 0) {
                    dialogManager.hideProgressDialog();
                }
                if (callback != null) {
                    callback.onError(taskId, x);
                }
            }
        });

    }

}
