/*
 * Supplies java.beans BeanInfo for a class; DefaultIntrospectionSupport delegates to Introspector.
 */
package com.quarilix.objects.dotnet;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;

public interface IntrospectionSupport {

    BeanInfo getBeanInfo(Class javaClass) throws IntrospectionException;
}
