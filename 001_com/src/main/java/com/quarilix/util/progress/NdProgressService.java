/*
 * Single entry point for running an NdRunnableWithProgress; it may throw InvocationTargetException
 * or InterruptedException.
 */
package com.quarilix.util.progress;

import java.lang.reflect.InvocationTargetException;

public interface NdProgressService {
	void runWithProgress( NdRunnableWithProgress runnableWithProgress ) throws InvocationTargetException, InterruptedException;
}
