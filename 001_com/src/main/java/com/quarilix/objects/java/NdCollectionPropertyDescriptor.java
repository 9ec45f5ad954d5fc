/*
 * Builds property descriptors that carry a feature descriptor under the
 * ND_TEMPLATE_FEATURE_DESCRIPTOR key. The count-and-indexes constructors wrap those values, plus
 * optional read and write Method objects, in a PropertyMethodDescriptor. They then chain to the
 * first constructor, which resolves the accessor names on the bean class.
 */
package com.quarilix.objects.java;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;

/**
 * Property descriptor for <code>NdCollection</code> properties.
 *
 * The attached feature descriptor is stored under the
 * <code>ND_TEMPLATE_FEATURE_DESCRIPTOR</code> key.
 *
 * @see NdCollectionFeatureDescriptor   
 * @see NdCollectionPropertyFeatureDescriptor
 */
public class NdCollectionPropertyDescriptor extends PropertyDescriptor {
    NdCollectionPropertyDescriptor(String propertyName, Class beanClass,
            String readMethodName, String writeMethodName,
            NdCollectionPropertyFeatureDescriptor nFd)  throws IntrospectionException  {
        // Throws IntrospectionException when the accessor names cannot be resolved, so no feature
        // descriptor is stored on failure.
        super(propertyName, beanClass, readMethodName, writeMethodName);
        setValue("ND_TEMPLATE_FEATURE_DESCRIPTOR", nFd);
    }

    NdCollectionPropertyDescriptor(String propertyName, Class beanClass,
            String readMethodName, String writeMethodName,
            int parameterCount, Integer[] excludeParameterIndexes) 
	        throws IntrospectionException {
        // Passes null read and write Method objects to the feature descriptor.
        this(propertyName, beanClass, readMethodName, writeMethodName,
                parameterCount, excludeParameterIndexes, null, null);
    }

    NdCollectionPropertyDescriptor(String propertyName, Class beanClass,
            String readMethodName, String writeMethodName,
            int parameterCount, Integer[] excludeParameterIndexes,
            Method readMethod, Method writeMethod) 
	        throws IntrospectionException {
                this(propertyName, beanClass, readMethodName, writeMethodName,
                new PropertyMethodDescriptor(parameterCount,
		excludeParameterIndexes, readMethod, writeMethod));
    }

}
