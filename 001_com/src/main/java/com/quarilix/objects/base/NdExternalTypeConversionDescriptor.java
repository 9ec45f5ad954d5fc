package com.quarilix.objects.base;

import java.io.Serializable;

/**
 * Encapsulates the source and destination external type descriptors to which conversion is being performed for an attempted conversion.
 */
public class NdExternalTypeConversionDescriptor implements Serializable {
    
    /**
     * Neither field may be null, because hashCode and equals dereference both.
     */
    private NdExternalTypeDescriptor sourceType;
    private NdExternalTypeDescriptor destinationType;
    
    public NdExternalTypeConversionDescriptor(final NdExternalTypeDescriptor sourceType, final NdExternalTypeDescriptor destinationType) {
        this.sourceType = sourceType;
        this.destinationType = destinationType;
    }
    
    public NdExternalTypeDescriptor getSourceType() { return sourceType; }
    public NdExternalTypeDescriptor getDestinationType() { return destinationType; }
    
    /**
     * Returns the hash code value for this external type conversion descriptor.<br/>
     * The hash code is calculated based on the hash code values of the source type and destination type which are weighted equal.
     */
    public int hashCode() {
        // Each half is taken before adding so the sum stays in range. With hashes 7 and 9 the
        // result is 3 + 4 = 7.
        return sourceType.hashCode()/2 + destinationType.hashCode()/2;
    }
    
    /**
     * Determines whether two external type conversion descriptors are equal.<br/>
     * Two type conversion descriptors are equal when both source and destination types are equal.  
     */
    public boolean equals(Object object) {
        boolean result = false;
        if (object!=null && object instanceof NdExternalTypeConversionDescriptor) {
            final NdExternalTypeConversionDescriptor otherconversion = (NdExternalTypeConversionDescriptor)object;
            // Direction matters: a conversion from A to B is not equal to one from B to A.
            result = sourceType.equals(otherconversion.sourceType);
            if (result) {
                result = destinationType.equals(otherconversion.destinationType);
            }
        }
        return result;
    }
    
    /**
     * Fixed so serialized forms stay compatible while the class shape is unchanged.
     */
    static final long serialVersionUID = -8383604943923499316L;    
    
}
