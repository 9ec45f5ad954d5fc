/*
 * Extends a class provider with design-time queries: enumerating and counting its external
 * classes, listing the subclasses and implementing classes of a given class, and classifying a
 * class as support, system, builtin, hidden or expert.
 */
package com.quarilix.objects.base;

import java.util.Enumeration;

public interface NdDesignExternalClassProvider
    extends
        NdExternalClassProvider
{
    // Class methods
    public Enumeration getExternalClasses();

    public int getNumExternalClasses();

    public NdExternalClass[] getSubclasses(NdExternalClass externalClass);

    public boolean isSupportClass(NdExternalClass externalClass);
    
    public boolean isSystemClass(NdExternalClass externalClass);
    
    public boolean isBuiltinClass(NdExternalClass externalClass);

    public boolean isHiddenClass(NdExternalClass externalClass);

    public boolean isExpertClass(NdExternalClass externalClass);

    public NdExternalClass[] getImplementingClasses(NdExternalClass externalClass);
}
