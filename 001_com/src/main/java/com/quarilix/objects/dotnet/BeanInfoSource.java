package com.quarilix.objects.dotnet;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;

/**
 * Interface defining a source for <code>BeanInfo</code> objects.
 */
public interface BeanInfoSource {

    /**
     * Get the <code>BeanInfo</code> for the given type.
     *
     * @param type the class for which the <code>BeanInfo</code> is desired.
     * @return the <code>BeanInfo</code> object describing the given type.
     * @throws IntrospectionException if an exception occurs during introspection.
     */
    BeanInfo getBeanInfo(Class type) throws IntrospectionException;

    /**
     * Clear the cache of this bean info source.
     */
    void clearCache();

    /**
     * Clear the cache of this bean info source for the given class.
     *
     * @param clazz the class for which the cache is to be cleared.
     */
    void clearCacheFor(Class clazz);
}
