package com.quarilix.objects.base;

/**
 * <code>NdEditableObject</code> is a common interface for classes that are used
 * in an editor.  Editable objects can be copied (cloned) and subsequently
 * merged with other objects.
 *
 */
public interface NdEditableObject
{
    /**
     * Creates and returns a copy of this object.
     *
     * @return a copy of this object
     */
    public Object clone();

    /**
     * Merges the specified object into this object.
     *
     * @param objectToMerge the object to merge into this object
     */
    public void merge(Object objectToMerge);
}
