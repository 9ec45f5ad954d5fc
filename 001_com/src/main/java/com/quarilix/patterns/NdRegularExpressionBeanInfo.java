/*
 * Describes NdRegularExpression to bean tools as having one read-only property,
 * regularExpressionString, read through getRegularExpressionString; the descriptor table is built
 * once in a static block, and its lone entry is also the default property.
 */
package com.quarilix.patterns;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * This is used for visual builder tools.
 */
public class NdRegularExpressionBeanInfo extends SimpleBeanInfo {

  private static final PropertyDescriptor[] descriptors =
                                              new PropertyDescriptor[1];
  private static PropertyDescriptor defaultDescriptor;

  static {

    try {
      // A null write method name makes the property read-only; an IntrospectionException here,
      // such as from a misspelled getter, becomes an Error while the class loads.
      descriptors[0] = new PropertyDescriptor("regularExpressionString",
                                              NdRegularExpression.class,
                                              "getRegularExpressionString", null);
      defaultDescriptor = descriptors[0];
    }
    catch (IntrospectionException e) {
      // If you get this, something is improperly named.
      throw new Error(e.toString());
    }
  }

  @Override
  public PropertyDescriptor[] getPropertyDescriptors() {
    return descriptors;
  }

  @Override
  public int getDefaultPropertyIndex() {

    // Compares by identity, so it answers 0 for the table above.
    for (int i = 0; i < descriptors.length; i++) {
      if (descriptors[i] == defaultDescriptor)
        return i;
    }

    return -1;
  }

}
