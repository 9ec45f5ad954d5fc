/*
 * Finds imported assemblies by full name, including a lookup that ignores version and culture, and
 * classifies each import as explicit, implicit or system. It returns either all imports or only
 * the explicit ones.
 */
package com.quarilix.objects.dotnet;

public interface NdImportedAssemblyList {
    
    public abstract NdImportedAssemblyInfo[] getAllImports();
    public abstract NdImportedAssemblyInfo[] getExplicitImports();
    public abstract NdImportedAssemblyInfo getImport(String fullName);
    public abstract NdImportedAssemblyInfo getVersionAndCultureIndependentImport(String fullName);
    public abstract boolean isImported(String fullName);
    public abstract boolean isExplicitImport(String fullName);
    public abstract boolean isImplicitImport(String fullName);
    public abstract boolean isSystemImport(String fullName);
}
