package com.quarilix.util;

import com.quarilix.objects.java.NdBeanInfo;

import java.beans.IntrospectionException;

/**
 * Class resolution context.
 * Abstract service API needed to perform class name resolution. Allows for pluggable class loading
 * technology.
 */
public interface ClassResolver extends NdClassLoadingContext
{
    /**
     * Each lookup maps a name object to a Class; the kind of name is left to the implementation.
     */
    Class getObjectClass(Object name);
    Class getTargetClass(Object name);
    Class getSourceClass(Object name);
    Class getWrappedClass(Class classToWrap);
    NdBeanInfo getBeanInfo(Class cls) throws IntrospectionException;
}
