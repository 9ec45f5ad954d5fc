package com.quarilix.objects.java;

import java.beans.IndexedPropertyDescriptor;
import java.beans.IntrospectionException;

/**
 * Indexed property descriptor for <code>NdCollection</code> properties.
 *
 * The attached feature descriptor is stored under the
 * <code>ND_TEMPLATE_FEATURE_DESCRIPTOR</code> key.
 *
 * @see NdCollectionPropertyFeatureDescriptor 
 * @see NdCollectionFeatureDescriptor 
 */
public class NdCollectionIndexedPropertyDescriptor extends IndexedPropertyDescriptor {
    /**
     * Stores the given feature descriptor under the ND_TEMPLATE_FEATURE_DESCRIPTOR key once the
     * standard indexed descriptor is built, so readers of that key find it next to the bean
     * metadata.
     */
    NdCollectionIndexedPropertyDescriptor(String propertyName, Class beanClass,
            String readMethodName, String writeMethodName,
            String indexedReadMethodName, String indexedWriteMethodName,
            NdCollectionIndexedPropertyFeatureDescriptor nFd)
					throws IntrospectionException {
        // The superclass resolves the four accessor names against the bean class and throws
        // IntrospectionException if they cannot be resolved, so no value is stored on failure.
        super(propertyName, beanClass, readMethodName, writeMethodName,
                indexedReadMethodName, indexedWriteMethodName);
        setValue("ND_TEMPLATE_FEATURE_DESCRIPTOR", nFd);
    }

    /**
     * Builds an IndexedFeatureDescriptor from the parameter count and the excluded parameter
     * indexes, then delegates to the main constructor.
     */
    NdCollectionIndexedPropertyDescriptor(String propertyName, Class beanClass,
            String readMethodName, String writeMethodName,
            String indexedReadMethodName, String indexedWriteMethodName,
            int parameterCount, Integer[] excludeParameterIndexes) 
	        throws IntrospectionException {
        this(propertyName, beanClass, readMethodName, writeMethodName,
                indexedReadMethodName, indexedWriteMethodName,
                new IndexedFeatureDescriptor(parameterCount, excludeParameterIndexes));
    }
}
