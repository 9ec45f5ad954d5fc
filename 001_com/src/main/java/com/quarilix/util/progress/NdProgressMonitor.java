/*
 * Progress callbacks: begin a task with a unit total, report worked units and sub-task names,
 * finish, and get or set cancellation.
 */
package com.quarilix.util.progress;

public interface NdProgressMonitor {

	int VISIBILITY_MEDIUM = 1;
	int VISIBILITY_HIGH = 2;
	int UNKNOWN_WORK = -1;

	void beginTask(String extendedText, int totalWork);
	void subTask(String extendedText);
	void worked(int workedPosition);
	void done();
	boolean isCanceled();
	void setCanceled(boolean cancel);
}
