package com.quarilix.objects.dotnet;

import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdNativeExtensibleClassLoadingContext;

/**
 * Specialization of class loading context for loaders with assembly extension support.
 */
public interface AssemblyLoadingContext extends NdClassLoadingContext, NdNativeExtensibleClassLoadingContext {

    /**
     * Load an assembly with the given definition.
     *
     * @param newAssemblyDefinition - the assembly to create.
     * @param importedAssemblies    - the list of assemblies imported by the created assemblies.
     * @throws NdAssemblyLoadException if an error happens when loading the assembly.
     */
    NdAssembly loadAssembly(NdAssemblyInfo newAssemblyDefinition, NdAssemblyInfo[] importedAssemblies) throws NdAssemblyLoadException;

    /**
     * Register the given assembly with this context.
     *
     * @param newAssembly the assembly to register.
     * @throws NdInconsistentAssemblyLoadException if an inconsistent assembly is loaded.
     */
    void registerAssembly(NdAssembly newAssembly) throws NdInconsistentAssemblyLoadException;

    /**
     * Clear out all the data related to assemblies in this context.
     */
    void resetAssemblies();

    /**
     * Get a list of the assemblies that are currently imported by this loading context.
     *
     * @return a list of the imported assemblies.
     */
    NdImportedAssemblyList getImportedAssemblies();
}
