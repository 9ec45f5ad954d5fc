package com.quarilix.objects.base;

/**
 * Specifies a basic set of methods used to access information for an
 * external class at design time.
 *
 */
public interface NdDesignExternalClass
    extends NdExternalClass
{
    /**
     * Gets information about the implementation class of the external class.
     *
     * @return information about the implementation class
     */
    public Object getImplementationClassInfo();

    /**
     * Gets the name of the internal implementation class for this class.
     *
     * @return the name of the internal class corresponding to this class
     */
    public String getImplementationClassName();
}
