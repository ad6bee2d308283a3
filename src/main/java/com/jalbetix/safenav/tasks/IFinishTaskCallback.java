/*
 * Receives a task's outcome, the result value or the failure, each tagged with the task's id.
 */
package com.jalbetix.safenav.tasks;

public interface IFinishTaskCallback<CompleteType> {

	void onComplete(Object taskId, CompleteType value);
	
	void onError(Object taskId, Throwable x);

}
