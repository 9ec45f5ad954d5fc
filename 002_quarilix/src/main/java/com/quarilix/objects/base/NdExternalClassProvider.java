package com.quarilix.objects.base;

/**
 * Looks up external classes by name or by implementation type; lookup failures are reported as
 * NdClassImportException.
 */
public interface NdExternalClassProvider
{
    /**
     * Finds an external class by name.
     *
     * @param className the name of the class
     *
     * @return the external class
     * @throws NdClassImportException
     */
    public NdExternalClass findExternalClass(String className) throws NdClassImportException;

    /**
     * Finds the external class for the given implementation class.
     *
     * @param implementationClass internal implementation class
     *
     * @return the external class
     * @throws NdClassImportException
     */
    public NdExternalClass findExternalClassForImplementation(NdExternalTypeDescriptor implementationClass) throws NdClassImportException;
    
    /**
     * Tests if an external class is explicitly defined.
     *
     * @param externalClass  the external class (bound or unbound)
     *
     * @return whether the external class is explicitly defined
     */
    public boolean isExplicit(NdExternalClass externalClass);
}
