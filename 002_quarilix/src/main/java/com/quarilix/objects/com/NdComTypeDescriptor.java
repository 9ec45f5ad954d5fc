package com.quarilix.objects.com;

import java.io.Serializable;

/** 
 * A type handle interface. It is an immutable object representing a particular
 * type in the system.
 * 
 */

public interface NdComTypeDescriptor extends Serializable {
    /**
     * Fixed so that serialized descriptors stay readable when implementations change.
     */
    long serialVersionUID = 5884816185669622103L;

    /**
     * Redeclared so that implementations must define value equality; descriptors are compared and
     * hashed as immutable type handles.
     */
    abstract public int hashCode();

    abstract public boolean equals(Object obj);

    /** 
     * Retrieve the type's simple name.
     */
    public String getName();

    /** 
     * Retrieve the type's package name.
     */
    public String getPackageName();

    /** 
     * Recognize array types.
     */
    public boolean isArray();

    /** 
     * Recognize indirection derived types.
     */
    public boolean isRef();

    /** 
     * Find the base type for derived types.
     */
    public NdComTypeDescriptor getComponentType();
}
