package com.quarilix.objects.jdbc;

import java.sql.Types;

/**
* Represents the db stored proc column. An instance of this class is used
* to describe an argument of type IN, OUT or IN/OUT of the stored proc.
*/
public class NdDbStoredProcColInfo implements Cloneable {


  /**
  * Creates a new instance.
  * @param colName a column name.
  * @param storedProcInfo a stored proc.
  * @param colType column type.
  * @param colSize column size.
  * @param colDecimalDigits column decimal digits.
  * @param colRadix column radix.
  * @param colPurpose column purpose: IN, OUT or BOTH.
  */
  NdDbStoredProcColInfo(String colName,
    NdDbStoredProcInfo storedProcInfo, int colType,
    int colSize, int colDecimalDigits, int colRadix,
    int colPurpose) {

    // Fields are stored as given with no checks, so the name and the owning proc may be null.
    this.name = colName;
    this.storedProcInfo = storedProcInfo;
    this.colType = colType;
    this.colSize = colSize;
    this.colDecimalDigits = colDecimalDigits;
    this.colRadix = colRadix;
    this.colPurpose = colPurpose;
  }


  /**
  * Returns a stored proc column name.
  * @return a stored proc column name.
  */
  public String getName() {

    return this.name;
  }


  /**
  * Returns a stored proc to which the column belongs, <code>null</code> if any.
  * @return a stored proc to which the column belongs, <code>null</code> if any.
  */
  public NdDbStoredProcInfo getStoredProcInfo() {

    return this.storedProcInfo;
  }


  /**
  * Returns an SQL type of the column.
  * @return an SQL type of the column.
  */
  public int getColType() {

    return this.colType;
  }


  /**
  * Returns a size of the column.
  * @return a size of the column.
  */
  public int getColSize() {

    return this.colSize;
  }


  /**
  * Returns the number of decimal digits of the column if applicable.
  * @return the number of decimal digits of the column if applicable.
  */
  public int getColDecimalDigits() {

    return this.colDecimalDigits;
  }


  /**
  * Returns the column's numeric radix if applicable.
  * @return the column's numeric radix if applicable.
  */
  public int getColRadix() {

    return this.colRadix;
  }


  /**
  * Returns a purpose of the column: {@link
  * DatabaseMetaData#procedureColumnIn DatabaseMetaData.procedureColumnIn},
  * {@link DatabaseMetaData#procedureColumnOut DatabaseMetaData.procedureColumnOut}
  * or {@link DatabaseMetaData#procedureColumnInOut DatabaseMetaData.procedureColumnInOut}.
  * @return a purpose of the column.
  */
  public int getColPurpose() {

    // This is whatever int the constructor received; it is not checked against the three
    // procedureColumn constants.
    return this.colPurpose;
  }


  /**
  * Converts a stored proc column to string.
  * @return stored proc column description as string.
  */
  public String toString() {

    // The summary prints the numeric type code rather than getColTypeName(), and leaves out
    // decimal digits and radix.
    StringBuffer result = new StringBuffer();
    result.append("Name: " + this.getName() + ", ");
    result.append("Type: " + this.getColType() + ", ");
    result.append("Size: " + this.getColSize() + ", ");
	result.append("Purpose: " + this.getColPurpose());
    return result.toString();
  }


  /**
  * Returns the name of the column type.
  * @return the name of the column type.
  */
  public String getColTypeName() {

    // Maps java.sql.Types codes to display names. Any code not listed here falls through to
    // "Other".
    switch (this.colType) {

      case Types.NULL : {

        return "NULL";
      }

      case Types.CHAR : {

        return "Char";
      }

      case Types.VARCHAR : {

        return "VarChar";
      }

      case Types.LONGVARCHAR : {

        return "LongVarChar";
      }

      case Types.NUMERIC : {

        return "Numeric";
      }

      case Types.DECIMAL : {

        return "Decimal";
      }

      case Types.INTEGER : {

        return "Integer";
      }

      case Types.SMALLINT : {

        return "SmallInt";
      }

      case Types.TINYINT : {

        return "TinyInt";
      }
      
      case Types.BIGINT : {

        return "BigInt";
      }
      
      case Types.REAL : {
        
        return "Real";
      }
      
      case Types.DOUBLE : {
        
        return "Double";
      }
      
      case Types.FLOAT : {
        
        return "Float";
      }
      
      case Types.BIT : {

        return "Bit";
      }

      case Types.BINARY : {

        return "Binary";
      }

      case Types.VARBINARY : {

        return "VarBinary";
      }

      case Types.LONGVARBINARY : {

        return "LongVarBinary";
      }

      case Types.DATE : {

        return "Date";
      }

      case Types.TIME : {

        return "Time";
      }

      case Types.TIMESTAMP : {

        return "TimeStamp";
      }
      

      default : {

        return "Other";
      }
    }
  }


  /**
  * Copies a stored proc column.
  * @return a copy of the stored proc column.
  */
  public Object clone() throws CloneNotSupportedException {

    // This is a shallow copy, so the copy shares the name string and the owning NdDbStoredProcInfo
    // instance.
    NdDbStoredProcColInfo result = (NdDbStoredProcColInfo) super.clone();
    return result;
  }


  /**
   * There are no setters, so every field is fixed once the constructor returns.
   */
  private String name;
  private NdDbStoredProcInfo storedProcInfo;
  private int colType, colSize, colDecimalDigits, colRadix, colPurpose;
}
