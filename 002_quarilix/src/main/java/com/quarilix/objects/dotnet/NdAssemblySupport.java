/*
 * Declares how assemblies are obtained: from a Java class, by display or partial name, from a
 * file, from raw bytes, or from an assembly info in a load context, the one form declaring
 * NdAssemblyLoadException. It also tests for mscorlib and collects referenced assemblies.
 */
package com.quarilix.objects.dotnet;

import com.quarilix.objects.base.AssemblyLoadContext;

public interface NdAssemblySupport {
    
    boolean isMSCORLIB(NdAssemblyInfo assemblyInfo);
    
    NdAssembly getAssembly(Class c);
    
    NdAssembly Load(String displayName);
    
    NdAssembly LoadWithPartialName(String name);
    
    NdAssembly LoadFrom(String AssemblyFileName);
    
    NdAssembly Load(byte[] assemblyArray);
    
    NdAssembly Load(NdAssemblyInfo assemblyInfo, 
                    AssemblyLoadContext context) 
                        throws NdAssemblyLoadException;
    
    boolean getAllowAssemblyLoadFromFile(AssemblyLoadContext context);
    
    NdAssembly[] getAllReferencedAssemblies(NdAssembly[] assemblies);
    
    NdAssembly[] getAllReferencedAssembliesNotInGAC(NdAssembly[] assemblies);
}
