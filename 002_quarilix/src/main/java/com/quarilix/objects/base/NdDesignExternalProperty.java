package com.quarilix.objects.base;

/**
 * Specifies a basic set of methods used to access information for an
 * external property at design time.
 *
 */
public interface NdDesignExternalProperty
    extends NdExternalProperty
{
    /**
     * Gets the name of the internal implementation property for this property.
     *
     * @return the name of the internal property corresponding to this property
     */
    public String getImplementationPropertyName();
}
