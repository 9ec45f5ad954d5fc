/*
 * Subclass of NdAssemblyConfig that adds no members of its own; each of its four constructors
 * passes its arguments unchanged to the matching superclass constructor.
 */
package com.quarilix.dynobj;

import com.quarilix.objects.dotnet.NdAssembly;
import com.quarilix.objects.dotnet.NdAssemblyInfo;

public class NdMyAssemblyConfig extends NdAssemblyConfig {
	public NdMyAssemblyConfig() {
		super();
	}
	public NdMyAssemblyConfig(String fullName, boolean inGAC, String hintPath) {
		super(fullName, inGAC, hintPath);
	}
	public NdMyAssemblyConfig(NdAssemblyInfo assyInfo) {
		super(assyInfo);
	}
	public NdMyAssemblyConfig(NdAssembly assembly, boolean saveLocation) {
		super(assembly, saveLocation);
	}
	
}
