package com.quarilix.objects.base;

/**
 * Defines the abstract interface for all objects containing information about
 * the names and comments for the parameters of an <code>NdExternalMethod</code>.
 *  
 */
public interface NdExtendedExternalMethodSignature 
    extends
        NdExternalMethodSignature
{
    /**
     * Gets access to the names of the method parameters. 
     * 
     * @return the names of the parameters of the method in sequence
     */
    public String[] getParameterNames();
    
    /**
     * Gets access to the comments for the parameters of the method.
     * 
     * @return the comments of the parameters of the method in sequence 
     */
    public String[] getParameterComments();
}
