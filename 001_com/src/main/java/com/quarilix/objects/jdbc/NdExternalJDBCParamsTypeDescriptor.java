/*
 * Names a JDBC external type by adding "Params" to a base name, so "Order" becomes "OrderParams".
 */
package com.quarilix.objects.jdbc;

public class NdExternalJDBCParamsTypeDescriptor extends NdExternalJDBCTypeDescriptor {


  static final long serialVersionUID = 7018083070558116773L;


  private static String withParamsSuffix(String baseTypeName) {

    return baseTypeName + "Params";
  }
  

  public NdExternalJDBCParamsTypeDescriptor(String baseTypeName) {

    super(withParamsSuffix(baseTypeName));
  }


}
