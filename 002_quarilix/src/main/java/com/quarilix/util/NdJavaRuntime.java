/*
 * Wraps the JVM's Runtime to report heap figures and to trigger garbage collection.
 * availableProcessors looks the method up reflectively and returns -1 if the lookup, the
 * invocation or the result type fails.
 */
package com.quarilix.util;

import java.lang.reflect.Method;

/**
 * NdJavaRuntime is the Java specialized
 * implementor of the NdRuntime interface;
 * it provides methods to retrieve specific 
 * information about the Java-specific portion
 * of the current
 * Java Run-Time environment.
 * @see NdRuntime
 */
public class NdJavaRuntime implements NdRuntime
{
	NdJavaRuntime() {
	}
	
	public long getUsedMemory() {
		return getUsedMemory( false );
	}
	
	/**
	 * Used memory is total heap minus free heap; for example, 256 MB total with 64 MB free gives
	 * 192 MB. With gcFirst set, collection and finalization run first, so the figure counts only
	 * what survives.
	 */
	public long getUsedMemory( boolean gcFirst ) {
		if ( gcFirst ) {
			gc( true );
		}
		return this.runtime.totalMemory() - this.runtime.freeMemory();
	}
	
	public long getFreeMemory()  {
		return this.runtime.freeMemory();
	}
	
	public long getTotalMemory() {
		return this.runtime.totalMemory();
	}

	/**
	 * Finalization is requested only after the collection has run.
	 */
	public void gc( boolean runFinalization ) {
		this.runtime.gc();
		if ( runFinalization ) {
			this.runtime.runFinalization();
		}
	}


	/**
	 * The Class object for java.lang.Runtime is resolved on first use and cached in runtimeClass
	 * for later calls.
	 */
	public int availableProcessors() {
		try {
			Method availableProcessors =		
					( runtimeClass == null ? 
						( runtimeClass = 
								classForNameOrFail( "java.lang.Runtime" ) ):
						runtimeClass ).getMethod( "availableProcessors", null );
				if ( availableProcessors == null ) {
					return -1;
				}
				
				Object result = 
						availableProcessors.invoke( Runtime.getRuntime(), null );
				
				if ( result instanceof Integer ) {
					return ((Integer)result).intValue();
				}
				else {
					return -1;
				}
	
			} catch ( Exception e ) {
				return -1;
			}
	}

	/**
	 * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError so the
	 * lookup can sit inside an expression.
	 */
	static Class classForNameOrFail( String className ) 
	{
		try {
			return Class.forName( className );
		} catch ( ClassNotFoundException exc ) {
			throw new NoClassDefFoundError( exc.getMessage() );
		}
	}

	private Runtime runtime =
		Runtime.getRuntime();

    static Class runtimeClass;
}
