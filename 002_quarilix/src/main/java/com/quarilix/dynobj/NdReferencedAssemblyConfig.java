/*
 * Element type of the array that getReferencedAssemblyConfig returns; its constructors forward to
 * NdAssemblyConfig.
 */
package com.quarilix.dynobj;

import com.quarilix.objects.dotnet.NdAssembly;
import com.quarilix.objects.dotnet.NdAssemblyInfo;

public class NdReferencedAssemblyConfig extends NdAssemblyConfig
{
	public NdReferencedAssemblyConfig() {
		super();
	}
	public NdReferencedAssemblyConfig(String fullName, boolean inGAC, String hintPath) {
		super(fullName, inGAC, hintPath);
	}
	public NdReferencedAssemblyConfig(NdAssemblyInfo assyInfo) {
		super(assyInfo);
	}
	/**
	 * Always passes false as the second superclass argument, where NdMyAssemblyConfig lets the
	 * caller choose it.
	 */
	public NdReferencedAssemblyConfig(NdAssembly assembly) {
		super(assembly, false);
	}
}
