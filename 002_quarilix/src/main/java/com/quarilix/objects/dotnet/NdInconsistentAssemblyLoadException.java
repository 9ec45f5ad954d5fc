/*
 * An NdAssemblyLoadException that also names the assembly the failed load conflicts with. The
 * three-argument constructor passes a null hint path.
 */
package com.quarilix.objects.dotnet;

/**
 * An assembly load that conflicts with another assembly.
 */
public class NdInconsistentAssemblyLoadException 
	extends NdAssemblyLoadException {

	private String conflictingAssemblyName;
	
	public NdInconsistentAssemblyLoadException(String msg,
											   String assemblyName,
                                               String conflictingAssemblyName) {
		this(msg, assemblyName, conflictingAssemblyName, null);
	}
	
	public NdInconsistentAssemblyLoadException(String msg,
											   String assemblyName,
                                               String conflictingAssemblyName,
                                               String hintPath) {
		// The loading assembly and its hint path go to the superclass, and no cause is attached.
		super(msg, assemblyName, hintPath);
		this.conflictingAssemblyName = conflictingAssemblyName;
	}
	
	public String getConflictingAssemblyName() {
		return conflictingAssemblyName;
	}
}
