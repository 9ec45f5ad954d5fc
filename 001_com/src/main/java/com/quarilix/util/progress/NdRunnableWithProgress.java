/*
 * Work that runs against a supplied NdProgressMonitor and may throw InvocationTargetException or
 * InterruptedException.
 */
package com.quarilix.util.progress;

import java.lang.reflect.InvocationTargetException;

public interface NdRunnableWithProgress {

	void run( NdProgressMonitor ndProgressMonitor ) throws InvocationTargetException, InterruptedException;
}
