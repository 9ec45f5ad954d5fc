package com.quarilix.objects.base;

/**
 * Compares the identity of mutable value objects of a host platform (e.g. .NET value types), with
 * areIdentical and identityHashCode.
 */
public interface NdMutableValueObjectComparator extends com.quarilix.util.NdIdentityComparator
{
    /**
     * @return true if objects of the given class could be mutable value objects
     */
    public boolean couldBeMutableValueObject(Class cls);

    /**
     * @return true if the given class is a mutable value type
     */
    public boolean isMutableValueType(Class cls);
}
