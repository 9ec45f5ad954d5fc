package com.quarilix.objects.base;

/**
 * This interface encapsulates an Enumeration value.
 *
 * @exclude
 */
public interface NdExternalEnumerationValue extends NdExternalObject
{
    /**
     * Returns the external enumeration item object.
     * 
     * @return the external enumeration item object
     */
    public NdExternalEnumerationItem getExternalEnumerationItem();

    /**
     * Gets the long value for the specified enumeration value.
     * 
     * @return long value of this enumeration value.
     */
    public long getLongValue();

    /**
     * Gets the underlying implementation object for this object.
     *
     * @return The implementation object.
     *
     */
    public Object getImplementation();
}
