/*
 * Tells JavaBeans introspection that NdRegularExpression has one read-only property,
 * regularExpressionString, read by getRegularExpressionString; the static block builds that
 * descriptor at class load and also marks it as the default.
 */
package com.quarilix.patterns;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class NdRegularExpressionBeanInfo extends SimpleBeanInfo {
  private static PropertyDescriptor defaultDescriptor;
  private static final PropertyDescriptor[] descriptors= new PropertyDescriptor[1];

  static
  {
    try
    {
        // Passing null as the write method makes the property read-only; the class object is
        // looked up once and cached in ndRegularExpressionClass.
        descriptors[0] =
          new PropertyDescriptor("regularExpressionString",
                                 NdRegularExpressionBeanInfo.ndRegularExpressionClass == null ?
                                   (NdRegularExpressionBeanInfo.ndRegularExpressionClass =
                                    classForName("com.quarilix.patterns.NdRegularExpression")) :
                                    NdRegularExpressionBeanInfo.ndRegularExpressionClass,
                                 "getRegularExpressionString",
                                 null);
        defaultDescriptor = descriptors[0];
    }
    catch (IntrospectionException e)
    {
      // Turns a failed descriptor build into an Error, so class initialization fails instead of
      // leaving descriptors[0] null.
      throw new Error(e.toString());
    }
  }

  public PropertyDescriptor[] getPropertyDescriptors() {
		return descriptors;
  }

  public int getDefaultPropertyIndex() {
    for (int i=0; i < descriptors.length; i++) {
      // Compares by identity; with the single entry this returns 0.
      if (descriptors[i] == defaultDescriptor) {
        return i;
      }
    }
    return -1;
  }

  

  static java.lang.Class ndRegularExpressionClass;

  static Class classForName(String className) {
     		try {
    		return java.lang.Class.forName(className);
    		} catch (ClassNotFoundException ex) {
    			throw new NoClassDefFoundError(ex.getMessage());
    		}
  }
}
