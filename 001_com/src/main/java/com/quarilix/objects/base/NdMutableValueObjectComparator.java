package com.quarilix.objects.base;

/**
 * Compares the identity of mutable value objects of a host platform (e.g. .NET value types).
 */
public interface NdMutableValueObjectComparator
{
    /**
     * @return true if objects of the given class could be mutable value objects
     */
    public boolean couldBeMutableValueObject(Class cls);

    /**
     * @return true if the given class is a mutable value type
     */
    public boolean isMutableValueType(Class cls);

    /**
     * @return true if the two mutable value objects are identical
     */
    public boolean areIdentical(Object obj1, Object obj2);

    /**
     * @return a hash code consistent with areIdentical
     */
    public int identityHashCode(Object obj);
}
