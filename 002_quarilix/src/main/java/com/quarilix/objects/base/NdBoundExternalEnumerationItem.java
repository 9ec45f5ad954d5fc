package com.quarilix.objects.base;

import java.lang.reflect.InvocationTargetException;

/**
 * Specifies methods available for bound external enumeration items that are
 * unavailable for unbound external enumeration items.
 *
 */
public interface NdBoundExternalEnumerationItem
extends NdExternalEnumerationItem
{
    /**
     * Gets the internal enumeration value corresponding to this item.
     * 
     * @return the internal enumeration value corresponding to this item
     * @throws java.lang.reflect.InvocationTargetException if an exception occurs in evaluating
     *         this item's internal enumeration value
     */
    public Object getNativeValue() throws InvocationTargetException;

    /**
     * Gets the long integer value corresponding to this item.
     * 
     * @return the long integer value corresponding to this item
     * @throws java.lang.reflect.InvocationTargetException if an exception occurs in getting
     *         this item's long-integer value
     */
    public long getLongValue() throws InvocationTargetException;
}
