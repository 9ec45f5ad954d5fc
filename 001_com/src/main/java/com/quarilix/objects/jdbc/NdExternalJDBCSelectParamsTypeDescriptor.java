/*
 * Names a JDBC external type by adding "SelectParams" to a base name, so "Order" becomes
 * "OrderSelectParams".
 */
package com.quarilix.objects.jdbc;

public class NdExternalJDBCSelectParamsTypeDescriptor extends NdExternalJDBCTypeDescriptor {


  static final long serialVersionUID = 7727730036149659863L;


  /**
   * A static helper lets the suffix be added inside the super(...) call.
   */
  private static String withSelectParamsSuffix(String baseTypeName) {

    return baseTypeName + "SelectParams";
  }
  

  public NdExternalJDBCSelectParamsTypeDescriptor(String baseTypeName) {

    super(withSelectParamsSuffix(baseTypeName));
  }


}
