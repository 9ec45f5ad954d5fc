/*
 * Reports a task's progress to a parent monitor as a share of totalWork parent units, scaling each
 * worked() call by the task's own unit count and passing sub-task names and cancellation through
 * to the parent. Only the outermost beginTask sets that unit count; nested beginTask/done pairs
 * only move taskDepth. The outermost done() reports whatever share is left and marks the monitor
 * finished, after which worked() does nothing.
 */
package com.quarilix.util.progress;

import com.quarilix.util.NdSystemProperties;

public class NdSubProgressMonitor implements NdProgressMonitor {
	
	private final NdProgressMonitor parentMonitor;
	private final int totalWork;
	
	private int taskDepth;
	private int taskTotal;
	private int workedSoFar;
	private int reportedWork;
	private boolean finished;
	private String taskName;
	private boolean hasSubTask;
	
	public NdSubProgressMonitor( NdProgressMonitor parentMonitor, int totalWork ) {
	
	  this.parentMonitor = parentMonitor;
		this.totalWork = totalWork;
	}
	
	public void beginTask(String name, int units) {
		taskName = name;
		++taskDepth;
		
		if ( taskDepth > 1 )
			return;
		
		taskTotal = units;
		
	  if ( NdSystemProperties.isDebugProgressMonitorsEnabled() )
	    parentMonitor.subTask( taskName );
	}

	public void subTask(String subTask) {
		String subTaskName;
		
		if ( NdSystemProperties.isDebugProgressMonitorsEnabled() ) {
		   boolean nameValid = subTask != null && subTask.length() > 0; 
		   subTaskName = nameValid ? taskName + " : " + subTask : taskName;
		} else
			subTaskName = subTask;
		
		hasSubTask = true;
		parentMonitor.subTask( subTaskName );
	}

	public void worked(int units) {
	  if ( finished )
	    return;
	  
		workedSoFar += units;
		
		if ( reportedWork < totalWork ) {
			// Example: totalWork 100, taskTotal 40, workedSoFar 10 gives round(100 * 0.25) = 25,
			// so 25 minus the units already reported goes to the parent.
			int reportedWorkWanted = (int)Math.round( totalWork * ((double)workedSoFar / taskTotal) );
			
			if ( reportedWorkWanted > reportedWork ) {
				int unitsToReport = reportedWorkWanted - reportedWork;
			  reportedWork += unitsToReport;
						
			  // Caps the running total at totalWork, e.g. a wanted 105 with 90 already reported
			  // sends 10, not 15.
			  if ( reportedWork > totalWork ) {
			  	unitsToReport -= reportedWork - totalWork;
			  	reportedWork = totalWork;
			  }
			  
			  parentMonitor.worked( unitsToReport );
			}
		}
	}

	public void done() {
		if ( taskDepth == 0 || --taskDepth > 0 )
			return;
		
		if ( totalWork > reportedWork ) {
		  int unitsRemaining = totalWork - reportedWork;
			reportedWork = totalWork;
			workedSoFar = taskTotal;
			parentMonitor.worked( unitsRemaining );
		}
		
		// Prevent the last sub-task from still being displayed by the monitor
		if ( hasSubTask )
			subTask( "" );
		
		finished = true;
	}

	public boolean isCanceled() {
		return parentMonitor.isCanceled();
	}

	public void setCanceled( boolean canceled ) {
		parentMonitor.setCanceled( canceled );
	}
}
