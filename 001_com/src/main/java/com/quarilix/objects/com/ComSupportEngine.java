package com.quarilix.objects.com;

import com.quarilix.objects.base.NdExternalClass;

public interface ComSupportEngine {

    /**
     * Checked errors from the COM layer surface as NdCOMSupportException on the methods below.
     */
    Object getNativeObject();

    /**
     * <p>
     * Is the object a COM object?
     *
     * @param aObject the object to be examined
     * @return if the object is a COM object.
     */
    boolean isComObject ( Object aObject );

    /**
     * Returns the types supported by the COM object.
     *
     * @param aObject COM object
     * @return an enumeration of the object's types
     * @throws NdCOMSupportException
     */
     CloseableEnumeration getComObjectType ( Object aObject ) throws NdCOMSupportException  ;

    /**
     * Returns true if the COM object is a dispatch object.
     *
     * @param aObject COM object
     * @return true if the object is a dispatch object
     * @throws NdCOMSupportException
     */
    boolean isComDispatch ( Object aObject ) throws NdCOMSupportException  ;

    /**
     * Is the specified interface class supported
     *
     * @param aInterface the external class to check
     * @return true if it is supported
     */
    boolean isExternalClassSupported ( NdExternalClass aInterface );

    /**
     * Cast the object to the specified interface
     *
     * @param aInterface the target interface
     * @param aObject the object to cast
     * @param aResult receives the result of the cast
     * @return if the cast could be evaluated
     * @throws NdCOMSupportException
     */
    boolean castTo ( Class aInterface, Object aObject, boolean[] aResult ) throws NdCOMSupportException  ;

    /**
     * Test if one COM type has identity with another COM type.
     *
     * @param aObjectA COM type.
     * @param aObjectB COM type.
     * @param aResult The results of the test.
     * @return if the COM object type could be successfully evaluated with a result.
     * @throws NdCOMSupportException
     */
    boolean isIdentical ( Object aObjectA, Object aObjectB, boolean[] aResult ) throws NdCOMSupportException  ;

    /**
     * Add a reference to this COM object.
     *
     * @param aObject the COM object
     * @throws NdCOMSupportException
     */
    void addRef ( Object aObject ) throws NdCOMSupportException  ;

    /**
     * Release the reference to this COM object.
     *
     * @param aObject the COM object
     * @throws NdCOMSupportException
     */
    void release ( Object aObject ) throws NdCOMSupportException  ;

    /**
     * Gets the version details of the COM support.
     *
     * @return the version string
     * @throws NdCOMSupportException
     */
    String getVersionString () throws NdCOMSupportException  ;
}
