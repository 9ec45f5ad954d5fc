/*
 * Implements IntrospectionSupport by passing each class straight to
 * java.beans.Introspector.getBeanInfo.
 */
package com.quarilix.objects.dotnet;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;

public final class DefaultIntrospectionSupport implements IntrospectionSupport {

    public BeanInfo getBeanInfo(Class javaClass) throws IntrospectionException {
        return Introspector.getBeanInfo(javaClass);
    }
}
