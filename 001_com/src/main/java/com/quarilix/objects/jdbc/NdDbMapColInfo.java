/*
 * Pairs a mapped column name with the table column metadata it refers to. Table name, alias,
 * column name, type, decimal digits and the primary-key flag are all read through that metadata
 * object on each call rather than stored here.
 */
package com.quarilix.objects.jdbc;

import java.io.Serializable;

public class NdDbMapColInfo implements Cloneable, Serializable
  {
    static final long serialVersionUID = 8055968823432100661L;

    private String mapColName;
    private NdDbTableColInfo tableColInfo;

    public NdDbMapColInfo(String tempObjectColName, NdDbTableColInfo tempTableColInfo)
      {
        mapColName = tempObjectColName;
        tableColInfo = tempTableColInfo;
      }

    public String getMapColName()
      {
        return mapColName;
      }

    public String getDbTableName()
      {
        return tableColInfo.getTableInfo().getName();
      }

    public String getDbTableAliasName()
      {
        return tableColInfo.getTableInfo().getAliasName();
      }

    public NdDbTableColInfo getDbColInfo()
      {
        return tableColInfo;
      }

    public String getDbColName()
      {
        return tableColInfo.getName();
      }

    /**
     * Puts square brackets around a column name that contains a space, so "Order Date" becomes
     * "[Order Date]" while "OrderDate" comes back unchanged; only the space character is checked.
     */
    public String getDbColValidName()
      {
        String colName = tableColInfo.getName();
        if (colName.indexOf(' ') == -1)
          return colName;
        else
          return '[' + colName + ']';
      }

    public int getDbDecimalDigits()
      {
        return tableColInfo.getColDecimalDigits();
      }

    public int getDbColType()
      {
        return tableColInfo.getColType();
      }

    public boolean isDbColKey()
      {
        return tableColInfo.getColIsPrimaryKey();
      }

    /**
     * This is a shallow copy: the clone and the original share the same table column metadata
     * object.
     */
    @Override
    public Object clone() throws CloneNotSupportedException
      {
        return super.clone();
      }
  }
