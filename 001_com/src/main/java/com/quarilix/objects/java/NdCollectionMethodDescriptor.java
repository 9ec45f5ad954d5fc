/*
 * Wraps a reflected method in a MethodDescriptor whose parameter descriptors come from optional
 * names and whose ND_TEMPLATE_FEATURE_DESCRIPTOR value is a ReplaceFeatureDescriptor built from
 * the parameter count, the excluded indexes and the retain flag. The shorter public constructors
 * fill in a null name array and a false retain flag, then chain down to the package constructor.
 * The last constructor takes ready-made parameter descriptors and stores no feature descriptor.
 */
package com.quarilix.objects.java;

import java.beans.MethodDescriptor;
import java.beans.ParameterDescriptor;
import java.lang.reflect.Method;

/**
 * Method descriptor for <code>NdCollection</code> methods.
 *
 * The attached feature descriptor is stored under the
 * <code>ND_TEMPLATE_FEATURE_DESCRIPTOR</code> key.
 *
 * @see NdCollectionBeanInfo
 * @see NdCollectionFeatureDescriptor
 */
public class NdCollectionMethodDescriptor extends MethodDescriptor {
    /**
     * Returns null for a null or empty name array; otherwise it makes one descriptor per name and
     * uses the name as the display name too, so {"key", "value"} gives two descriptors.
     */
    private static ParameterDescriptor[] createParameterDescriptors(String[] params) {
        ParameterDescriptor[] descriptors = null;

        if (params != null) {
            int parMax = params.length;
            if (parMax > 0) {
                descriptors = new ParameterDescriptor[parMax];
                for (int i = 0; i < parMax; i++) {
                    descriptors[i] = new ParameterDescriptor();
                    descriptors[i].setName(params[i]);
                    descriptors[i].setDisplayName(params[i]);
                }
            }
        }

        return descriptors;
    }

    NdCollectionMethodDescriptor(Method method, String[] parNames, NdCollectionFeatureDescriptor nFd) {
        // The parameter descriptors are built in a static helper because nothing can run before
        // the super call.
        super(method, createParameterDescriptors(parNames));
        setValue("ND_TEMPLATE_FEATURE_DESCRIPTOR", nFd);
    }

    public NdCollectionMethodDescriptor(Method method, int parameterCount,
            Integer[] excludeParameterIndexes, String[] parNames,
			boolean retainParameters) {
        this(method, parNames, new ReplaceFeatureDescriptor(parameterCount,
	        excludeParameterIndexes, retainParameters));
    }

    public NdCollectionMethodDescriptor(Method method, int parameterCount,
            Integer[] excludeParameterIndexes, boolean retainParameters) {
        this(method, parameterCount, excludeParameterIndexes, null, retainParameters);
    }

    public NdCollectionMethodDescriptor(Method method, int parameterCount,
            Integer[] excludeParameterIndexes, String[] parNames) {
        this(method, parameterCount, excludeParameterIndexes, parNames, false);
    }

    public NdCollectionMethodDescriptor(Method method, int parameterCount,
            Integer[] excludeParameterIndexes) {
        this(method, parameterCount, excludeParameterIndexes, false);
    }

    public NdCollectionMethodDescriptor(Method method, ParameterDescriptor 
            [] parameterDescriptors) {
        super(method, parameterDescriptors);
    }
}
