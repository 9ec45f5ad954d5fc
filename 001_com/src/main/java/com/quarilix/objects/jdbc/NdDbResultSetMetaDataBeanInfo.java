/*
 * Exposes only two read-only bean properties of NdDbResultSetMetaData to introspection tools:
 * class and columnCount. An IntrospectionException while building them is rethrown as an Error
 * when the class initializes.
 */
package com.quarilix.objects.jdbc;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class NdDbResultSetMetaDataBeanInfo extends SimpleBeanInfo {
    private static final PropertyDescriptor[] propertyDescriptors;

    static {
        try {
            propertyDescriptors = new PropertyDescriptor[2];
            propertyDescriptors[0] = new PropertyDescriptor("class", NdDbResultSetMetaData.class, "getClass", null);
            propertyDescriptors[1] = new PropertyDescriptor("columnCount", NdDbResultSetMetaData.class,
                    "getColumnCount", null);
        } catch (IntrospectionException e) {
            throw new Error(e.toString());
        }
    }

    /**
     * Returns the same shared array on every call.
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
        return propertyDescriptors;
    }
}
