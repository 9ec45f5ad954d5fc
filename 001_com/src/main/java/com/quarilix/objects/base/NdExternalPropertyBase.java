/*
 * Supplies default answers for the design-time property queries and builds a key that identifies a
 * property by the native signature descriptors of its read and write methods.
 * getNativeSignatureDescriptor wraps both accessors in a PropertySignatureKey whose equals and
 * hashCode compare only those descriptors. As a result, two properties bound to the same native
 * accessors give equal keys.
 */
package com.quarilix.objects.base;

import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdWrappedRuntimeException;

/**
 * Abstract base implementation of NdExternalProperty.<br/>
 * See <code>NdExternalProperty</code> and <code>NdDesignExternalProperty</code>.<br/>
 * This class provides default implementations to the properties of NdDesignExternalProperty. 
 */
public abstract class NdExternalPropertyBase implements NdExternalProperty, NdDesignExternalProperty {
    
    /**
     * Key whose identity is the pair of native read and write signatures, so it can be used in
     * hash-based lookups.
     */
    private static class PropertySignatureKey {
        
        private Object readSignature;
        private Object writeSignature;
        
        public PropertySignatureKey(final NdExternalMethod readMethod, final NdExternalMethod writeMethod) {
            NdBaseObject.advAssert(readMethod!=null || writeMethod!=null);
            // Records which accessor is being resolved, so that a binding failure names the method
            // that caused it.
            NdExternalMethod currentMethod = null;
            try {
                currentMethod = readMethod;
                if (readMethod!=null) {
                    // Left null when there is no read method, so a write-only property has only a
                    // write signature.
                    this.readSignature = readMethod.getRuntimeBinding().getNativeSignatureDescriptor();
                }
                currentMethod = writeMethod;
                if (writeMethod!=null) {
                    this.writeSignature = writeMethod.getRuntimeBinding().getNativeSignatureDescriptor();
                }
            }
            catch (NdObjectModelNotBoundException onbex) {
                // Turns the checked binding exception into a runtime exception whose message gives
                // the method and its declaring class.
                throw new NdWrappedRuntimeException(NdStrings.formatWith2("NoRuntimeBindingForClassMethod", currentMethod.getName(), currentMethod.getDeclaringClass().getName()), onbex);
            }
        }
        
        public int hashCode() {
            int hash = 0;
            if (this.readSignature!=null) {
                hash = readSignature.hashCode();
            }
            if (this.writeSignature!=null) {
                // Each hash is halved before the sum, which keeps the result in int range. For
                // example, read 10 and write 7 give 5 + 3 = 8, and write-only 7 gives 3.
                hash = hash/2 + writeSignature.hashCode()/2;
            }
            return hash;
        }
        
        public boolean equals(final Object object) {
            boolean result = false;
            if (object instanceof PropertySignatureKey) {
                final PropertySignatureKey signaturekey = (PropertySignatureKey)object;
                // The write signatures are compared only after the read signatures match.
                result = NdBaseObject.areEqual(readSignature, signaturekey.readSignature);
                if (result) {
                    result = NdBaseObject.areEqual(writeSignature, signaturekey.writeSignature);
                }
            }
            return result;
        }
        
    }
    
    /**
     * Returns the native signature property descriptor bound to the given property.<br/>
     * The descriptor combines the native signature descriptors of the property's read and write methods.
     * @param property instance of NdExternalProperty on which to call.
     * @return a signature property descriptor.
     */
    public static Object getNativeSignatureDescriptor(final NdExternalProperty property) {
        // A new key is built on each call, so callers must compare keys with equals, not identity.
        return new PropertySignatureKey(property.getReadMethod(), property.getWriteMethod());
    }
    
    //
    // --- NdExternalProperty interface/base class implementation ---
    //
    
    private static final NdExternalPropertyConstraint[] EMPTY_CONSTRAINTS = new NdExternalPropertyConstraint[0];
    
    public NdExternalPropertyConstraint[] getPropertyConstraints() {
        // The one shared empty array is returned, meaning no constraints apply unless a subclass
        // overrides this.
        return EMPTY_CONSTRAINTS;
    }
    
    //
    // --- NdDesignExternalProperty interface/base class implementation ---
    //

    public boolean isHidden() {
        return false;
    }

    public String getWarningMessage() {
        return "";
    }

    public boolean isFinal() { 
        return this.isStatic();
    }

    public boolean isCacheable() {
        return true;
    }

    public boolean isObjectAssignmentByValue(final Object propertyValue) {
        return false;
    }

    public boolean isSetOperationProperty() {
        return false;
    }

}
