package com.quarilix.objects.base;

/**
 * An externally suppported/implemented representation of the signature of a method.<br/>
 * This representation consists of a method name, and an ordered array of external type descriptors representing externally supported methods.<br/>
 * This object can be created from NdExternalMethod of a lsit of parameters.
 */
public class NdExternalMethodSignatureDescriptor {
    
    /**
     * The name is compared with String.equals and hashed directly, so a null name makes hashCode
     * and equals throw NullPointerException.
     */
    private final String name;
    /**
     * Order matters: equals compares element by element, so the same types in a different order
     * give a different signature.
     */
    private final NdExternalTypeDescriptor[] parameterTypes;
    
    /**
     * For subclasses that hold their own name and parameter types and return them from the getters.
     */
    NdExternalMethodSignatureDescriptor() {
        this.name = null;
        this.parameterTypes = null;
    }

    /**
     * The caller's array is stored as given, not copied, so later changes to that array change
     * this descriptor's hash and equality.
     */
    private NdExternalMethodSignatureDescriptor(final String name, final NdExternalTypeDescriptor[] parameterTypes) {
        this.name = name;
        this.parameterTypes = parameterTypes;
    }
    
    /**
     * Only parameter types are kept; parameter names are dropped, so two methods differing only in
     * parameter names get equal descriptors.
     */
    private NdExternalMethodSignatureDescriptor(final String name, final NdExternalParameter[] parameters) {
        this.name = name;
        parameterTypes = new NdExternalTypeDescriptor[parameters.length];
        for (int i=0; i<parameters.length; i++) {
            parameterTypes[i] = parameters[i].getType();
        }
    }
    
    /**
     * Same as the parameter-array constructor, but the name and parameters are taken from the
     * method itself.
     */
    private NdExternalMethodSignatureDescriptor(final NdExternalMethod method) {
        this.name = method.getName();
        final NdExternalParameter[] parameters = method.getParameters();
        parameterTypes = new NdExternalTypeDescriptor[parameters.length];
        for (int i=0; i<parameters.length; i++) {
            parameterTypes[i] = parameters[i].getType();
        }
    }
    
    /**
     * Creates a method signature descriptor from the give name and ordered array of type descriptors.
     * @param name name of the method signature being described.
     * @param parameterTypes ordered array of parameter type descriptors for the method specified.
     * @return new instance of NdExternalMethodSignatureDescritor.
     */
    public static NdExternalMethodSignatureDescriptor createDescriptor(final String name, final NdExternalTypeDescriptor[] parameterTypes) {
        return new NdExternalMethodSignatureDescriptor(name, parameterTypes);
    }
    
    /**
     * Creates a method signature descriptor from the give name and ordered array of parameters.
     * @param name name of the method signature being described.
     * @param parameters ordered array of parameter representing externally supported/implemented types.
     * @return new instance of NdExternalMethodSignatureDescritor.
     */
    public static NdExternalMethodSignatureDescriptor createDescriptor(final String name, final NdExternalParameter[] parameters) {
        return new NdExternalMethodSignatureDescriptor(name, parameters);
    }
    
    /**
     * Creates a method signature descriptor from the give name and ordered array of parameters obtained from the specified method instance.
     * @param method instance of NdExternalMethod from which to obtain name and parameters.
     * @return new instance of NdExternalMethodSignatureDescritor.
     */
    public static NdExternalMethodSignatureDescriptor createDescriptor(final NdExternalMethod method) {
        return new NdExternalMethodSignatureDescriptor(method);
    }
    
    String getName() {
        return name;
    }
    
    NdExternalTypeDescriptor[] getParameterTypes() {
        return parameterTypes;
    }
    
    /**
     * Returns a hash code value for this object.
     * The hash is calculated based on the name of this method signature and the sum of the hash code of the various parameters.
     * The weights for the method signature name and each parameter hash value are all distributed so the method is weighted uniformly with all method parameters. 
     * @return 32-bit integer computed as described. 
     */
    public int hashCode() {
        // Each part is divided by the part count before summing so no single term can dominate.
        // With two parameters the divisor is 3, and hashes 9, 6 and 3 give 3 + 2 + 1 = 6.
        final String name = this.getName();
        final NdExternalTypeDescriptor[] descriptors = this.getParameterTypes();
        final int length = descriptors.length;
        final int divisor = length+1;
        // Integer division drops the remainder of each term, so values smaller than the divisor
        // add nothing to the hash.
        int hash = name.hashCode() / divisor;
        for (int i=0; i<length; i++) {
            hash += descriptors[i].hashCode() / divisor;
        }
        return hash; 
    }
    
    /**
     * Determines whether two external method signature descriptors are equal.
     * Two external method signature descriptors are equal if they have the same name and the same ordered array of external type descriptors.
     * @param object object, other than this one, to compare to.
     * @return true if the external method signature descriptor are equal as described.
     */
    public boolean equals(Object object) {
        final String name = this.getName();
        final NdExternalTypeDescriptor[] descriptors = this.getParameterTypes();
        
        boolean equal = false;
        if (object!=null && object instanceof NdExternalMethodSignatureDescriptor) {
            final NdExternalMethodSignatureDescriptor methoddesc = (NdExternalMethodSignatureDescriptor)object;
            // The name is compared first, and parameter types are only checked when the names
            // match.
            equal = name.equals(methoddesc.getName());
            if (equal) {
                final NdExternalTypeDescriptor[] otherdescriptors = methoddesc.getParameterTypes(); 
                final int length = descriptors.length;
                // A length mismatch is unequal even when one array is a prefix of the other.
                if (otherdescriptors.length == length) {
                    for (int i=0; i<length; i++) {
                        // The loop stops at the first unequal pair. With zero parameters it never
                        // runs, and equal names alone decide the result.
                        equal = descriptors[i].equals(otherdescriptors[i]);
                        if (!equal) {
                            break;
                        }
                    }
                } else {
                    equal = false;
                }
            }
        }
        
        return equal;
    }
    
    

}
