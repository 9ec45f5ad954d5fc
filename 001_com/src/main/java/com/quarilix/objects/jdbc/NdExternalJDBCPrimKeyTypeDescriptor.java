/*
 * Names a JDBC external type by adding "Id" to the base name, so base "Order" gives the type name
 * "OrderId".
 */
package com.quarilix.objects.jdbc;

public class NdExternalJDBCPrimKeyTypeDescriptor extends NdExternalJDBCTypeDescriptor {


  static final long serialVersionUID = 4020188286004134049L;


  private static String withIdSuffix(String baseTypeName) {

    return baseTypeName + "Id";
  }
  

  public NdExternalJDBCPrimKeyTypeDescriptor(String baseTypeName) {

    super(withIdSuffix(baseTypeName));
  }


}
