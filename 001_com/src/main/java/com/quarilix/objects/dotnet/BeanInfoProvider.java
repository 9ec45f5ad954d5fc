/*
 * Serves bean introspection by passing each class straight to NdBeanInfo.getBeanInfo; it holds no
 * state or cache of its own.
 */
package com.quarilix.objects.dotnet;

import com.quarilix.objects.java.NdBeanInfo;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;

/**
 * <code>BeanInfoProvider</code> class.
 */
public class BeanInfoProvider implements BeanInfoSource {

    /**
     * {@inheritDoc}
     */
    @Override
    public BeanInfo getBeanInfo(Class classToIntrospect) throws IntrospectionException {
        // Any IntrospectionException from NdBeanInfo propagates unchanged to the caller.
        return NdBeanInfo.getBeanInfo(classToIntrospect);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void clearCache() {
        // Nothing to clear
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void clearCacheFor(Class classToClear) {
        // Nothing to clear
    }
}
