/*
 * Exposes an imported-assembly list and a check of whether a type name is explicitly imported.
 */
package com.quarilix.objects.dotnet;

public interface NdAssemblyProvider
{
    NdImportedAssemblyList getImportedAssemblyList();
    
    boolean isExplicitlyImported(String typeName);
}
