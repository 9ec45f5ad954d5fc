/*
 * Names a JDBC external type by adding "Selector" to a base name, so "Order" becomes
 * "OrderSelector" before it reaches the base descriptor.
 */
package com.quarilix.objects.jdbc;

public class NdExternalJDBCSelectorTypeDescriptor extends NdExternalJDBCTypeDescriptor {


  static final long serialVersionUID = 7727730036149659863L;


  private static String withSelectorSuffix(String baseTypeName) {

    return baseTypeName + "Selector";
  }
  

  public NdExternalJDBCSelectorTypeDescriptor(String baseTypeName) {

    super(withSelectorSuffix(baseTypeName));
  }


}
