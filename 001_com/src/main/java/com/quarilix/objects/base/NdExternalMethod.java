package com.quarilix.objects.base;

/**
 * This interface defines the interface for external methods. It extends
 * NdExternalMember and NdExternalMethodSignature.
 */
public interface NdExternalMethod extends NdExternalMember,
                                          NdExternalMethodSignature
{
    /**
     * Returns the name of the method. The name of a method is its identifier.
     *
     * @return the name of the method
     */
    public String getName();

    /**
     * Returns the return type of this function.
     * 
     * @return return type
     */
    public NdExternalTypeDescriptor getReturnType();

    /**
     * Returns non-null if and only if the method has been successfully bound
     * to an external object model. Otherwise, an NdObjectModelNotBoundException
     * is thrown.
     *
     * <br/><b>Object Library Dependencies:</b> none
     *
     * @return the bound external method, if this method has been bound;
     *         throws an NdObjectModelNotBoundException exception otherwise.
     * @throws NdObjectModelNotBoundException if this method has not been bound
     *                                        successfully to an external model
     */
    public NdBoundExternalMethod getRuntimeBinding()
        throws NdObjectModelNotBoundException;
}
