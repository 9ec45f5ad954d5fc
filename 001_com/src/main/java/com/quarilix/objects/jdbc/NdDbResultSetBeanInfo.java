/*
 * Gives bean introspection of NdDbResultSet a fixed list of three read-only properties: metaData,
 * cursorName and class. Tools therefore see only these, not every getter.
 */
package com.quarilix.objects.jdbc;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class NdDbResultSetBeanInfo extends SimpleBeanInfo {
    private static final PropertyDescriptor[] propertyDescriptors;

    static {
        // A null write method name makes each property read-only. An IntrospectionException here
        // is rethrown as an Error while the class is being initialized.
        try {
            propertyDescriptors = new PropertyDescriptor[3];
            propertyDescriptors[0] = new PropertyDescriptor("metaData", NdDbResultSet.class, "getMetaData", null);
            propertyDescriptors[1] = new PropertyDescriptor("cursorName", NdDbResultSet.class, "getCursorName", null);
            propertyDescriptors[2] = new PropertyDescriptor("class", NdDbResultSet.class, "getClass", null);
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
