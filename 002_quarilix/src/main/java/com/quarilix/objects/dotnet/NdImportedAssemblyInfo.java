/*
 * An assembly info that can be ordered and tells whether it is an implicit import or a system
 * import.
 */
package com.quarilix.objects.dotnet;

import com.quarilix.util.NdComparable;

public interface NdImportedAssemblyInfo extends NdAssemblyInfo,
                                                NdComparable
{
    public abstract boolean isImplicitImport();
    public abstract boolean isSystemImport();
}
