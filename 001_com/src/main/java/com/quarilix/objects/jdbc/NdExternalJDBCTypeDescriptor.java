/*
 * Binds a type name to NdExternalJDBCClassProvider through the base descriptor, reports the
 * provider as "JDBC", and getTypeName reads the name back by casting the native descriptor to
 * String.
 */
package com.quarilix.objects.jdbc;

import com.quarilix.objects.base.NdExternalTypeDescriptor;

public class NdExternalJDBCTypeDescriptor extends NdExternalTypeDescriptor {


  static final long serialVersionUID = 4473595690539215648L;


  public NdExternalJDBCTypeDescriptor(String typeName) {

    super(NdExternalJDBCClassProvider.class, typeName);
  }


  public String getClassProviderName() {

    return "JDBC";
  }


  public String getTypeName() {

    return (String) this.getNativeTypeDescriptor();
  }


}
