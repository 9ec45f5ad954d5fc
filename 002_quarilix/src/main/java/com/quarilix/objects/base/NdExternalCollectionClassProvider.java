/*
 * Looks up an external class for a collection type descriptor through an implementation mapper,
 * and removes all external collection classes.
 */
package com.quarilix.objects.base;

public interface NdExternalCollectionClassProvider
{
    public NdExternalClass findExternalCollectionClass
    (
            NdExternalClassImplementationMapper implMapper,
            NdExternalCollectionTypeDescriptor type
    )
    throws NdClassImportException;
    public void removeAllExternalCollectionClasses();
}
