/*
 * Declares what a COM bridge offers: detecting, enumerating, comparing and reference-counting COM
 * objects, and naming its type. queryInterface and checkIdentity return whether the check itself
 * ran and put the check's answer into the one-element compatible array.
 */
package com.quarilix.objects.com;

import com.quarilix.objects.base.NdExternalClass;

public interface ComBridge {
    abstract Object getNativeObject();

    abstract boolean isComObject(Object object);

    abstract ComEnumerator getEnumerator(Object enumerableComObject)
        throws NdCOMSupportException;

    abstract boolean isEnumerable(Object object) throws NdCOMSupportException;
    abstract boolean supportsClass(NdExternalClass externalClass);

    abstract boolean queryInterface(Class iface, Object comObject,
                                    boolean[] compatible)
        throws NdCOMSupportException;
                      
    abstract boolean checkIdentity(Object comObject1, Object comObject2, 
                                   boolean[] compatible) 
        throws NdCOMSupportException;
    abstract void release(Object comObject)
        throws NdCOMSupportException;
    abstract void retain(Object comObject)
        throws NdCOMSupportException;
    abstract String getTypeName()
        throws NdCOMSupportException;
}
