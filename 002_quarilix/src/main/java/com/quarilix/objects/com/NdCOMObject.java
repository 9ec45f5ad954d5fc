/*
 * Wraps a non-null object that ClassChecks accepts as a COM object, and gives it value semantics:
 * equals and hashCode ask ClassChecks about COM identity instead of comparing Java references.
 * Both receive results through one-element arrays. A false status becomes a RuntimeException with
 * a formatted failure message, and an NdCOMSupportException is rethrown inside an
 * NdWrappedRuntimeException.
 */
package com.quarilix.objects.com;

import com.quarilix.util.NdWrappedRuntimeException;

public final class NdCOMObject {
    private String failureMessage(String messageKey) {
        return NdStrings.formatOne("Failed", messageKey);
    }

    protected static Object getCOMObject(NdCOMObject o) {
        return o.comObject;
    }

    public static Object convertTo(Object object, String mis) {
        return object;  
    }

    private Object comObject;
    /**
     * Construct a representation of a COM Object.
     *
     * @throws IllegalArgumentException if the argument is null 
     * or the argument is not a COM object.
     * @prod.mark safe
     */
    public NdCOMObject(Object comObject) {
        if(comObject == null) {
            throw new IllegalArgumentException(NdStrings.lookup("CannotWrapNullCOMObject"));
        } else if(!ClassChecks.isComObject(comObject)) {
            throw new IllegalArgumentException(NdStrings.lookup("ObjectIsNotCOMObject"));
        } else {
            this.comObject = comObject;
        }
    }

    public boolean equals(Object o) {
        boolean result;
        if(o instanceof NdCOMObject) {
            // equality holds the identity answer only when isComEqual returns true; a false return
            // means the comparison itself failed.
            boolean[] equality = new boolean[1];
            boolean success;
            try {
                success = ClassChecks.isComEqual(comObject, ((NdCOMObject)o).comObject, equality);
            } catch(NdCOMSupportException exception) {
                throw new NdWrappedRuntimeException(exception);
            }
            if(!success) {
                throw new RuntimeException(failureMessage("NdComLib.checkIdentity"));
            } else {
                result = equality[0];
            }
        } else {
            result = false;
        }
        return result;
    }

    public int hashCode() {
        try {
            int[] hashCode = new int[1];
            // The hash comes from COM identity, so two wrappers that equals finds equal also share
            // a hash code.
            if(!ClassChecks.getComIdentityHash(comObject, hashCode)) {
                throw new RuntimeException(failureMessage("NdComLib.computeIdentityHashCode"));
            } else {
                return hashCode[0];
            }
        } catch(NdCOMSupportException exception) {
            throw new NdWrappedRuntimeException(exception);
        }
    }
}
