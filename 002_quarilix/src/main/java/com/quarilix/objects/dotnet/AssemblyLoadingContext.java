/*
 * Adds assembly handling to the class-loading contexts: loading an assembly with its private
 * assemblies, registering one that is already loaded, resetting, and listing imported assemblies.
 * RuntimeSupport.createAssemblyLoadingContext builds instances.
 */
package com.quarilix.objects.dotnet;

import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdNativeExtensibleClassLoadingContext;

public interface AssemblyLoadingContext
        extends NdClassLoadingContext, NdNativeExtensibleClassLoadingContext {

    NdAssembly loadAssembly(NdAssemblyInfo assemblyInfo, NdAssemblyInfo[] privateAssemblies)
            throws NdAssemblyLoadException;

    void registerAssembly(NdAssembly assembly) throws NdInconsistentAssemblyLoadException;

    void reset();

    NdImportedAssemblyList getImportedAssemblies();

}
