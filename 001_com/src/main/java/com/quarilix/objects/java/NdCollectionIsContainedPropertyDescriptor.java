/*
 * Builds the property descriptor for the isContained property. Both constructors end in the parent
 * class constructor, which resolves the accessor names and stores an
 * IsContainedPropertyMethodDescriptor under the ND_TEMPLATE_FEATURE_DESCRIPTOR key.
 */
package com.quarilix.objects.java;

import java.beans.IntrospectionException;
import java.lang.reflect.Method;

/**
 *  Descriptor for the <code>isContained</code> property.
 *
 * @see NdCollectionFeatureDescriptor
 */
public class NdCollectionIsContainedPropertyDescriptor extends NdCollectionPropertyDescriptor {
    NdCollectionIsContainedPropertyDescriptor(String propertyName, Class beanClass,
            String readMethodName, String writeMethodName,
            int parameterCount, Integer[] excludeParameterIndexes) 
	        throws IntrospectionException {
        // Delegates with null read and write Method objects for the feature descriptor.
        this(propertyName, beanClass, readMethodName, writeMethodName,
                parameterCount, excludeParameterIndexes, null, null);
    }

    NdCollectionIsContainedPropertyDescriptor(String propertyName, Class beanClass,
            String readMethodName, String writeMethodName,
            int parameterCount, Integer[] excludeParameterIndexes,
            Method readMethod, Method writeMethod) 
	        throws IntrospectionException {
        // The feature descriptor is built before the accessor names are resolved; if resolution
        // throws, it is never stored.
        super(propertyName, beanClass, readMethodName, writeMethodName,
                new IsContainedPropertyMethodDescriptor(parameterCount,
		excludeParameterIndexes, readMethod, writeMethod));
    }
}
