package com.quarilix.objects.jdbc;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

/**
* Represents the db table column. 
*/
public class NdDbTableColInfo implements Cloneable, Serializable {


  /**
   * The fixed serial id keeps streams readable across builds as long as the field layout stays
   * compatible.
   */
  static final long serialVersionUID = -4347765047006938827L;


  /**
  * Creates a new instance.
  * @param colName a column name.
  * @param tableInfo a table to which the column belongs.
  * @param colType column type.
  * @param colSize column size.
  * @param colDecimalDigits column decimal digits.
  * @param colRadix column radix.
  * @param colInfo column comments.
  * @param colDefault column default.
  * @param colIsNullable true if the column is nullable, false otherwise.
  */
  public NdDbTableColInfo(String colName,
    NdDbTableInfo tableInfo, int colType,
    int colSize, int colDecimalDigits, int colRadix,
    String colInfo, Object colDefault, boolean colIsNullable, boolean colIsPrimaryKey) {

    this.name = colName;
    this.tableInfo = tableInfo;
    this.colType = colType;
    this.colSize = colSize;
    this.colDecimalDigits = colDecimalDigits;
    this.colRadix = colRadix;
    this.colInfo = colInfo;
    this.colDefault = colDefault;
    this.colIsNullable = colIsNullable;
    this.colIsPrimaryKey = colIsPrimaryKey;
  }
  
   /**
  * Creates a new instance.
  * @param colName a column name.
  * @param tableInfo a table to which the column belongs.
  * @param colType column type.
  * @param colSize column size.
  * @param colDefault column default.
  * @param colIsNullable true if the column is nullable, false otherwise.
  */
  public NdDbTableColInfo(String colName,
    NdDbTableInfo tableInfo, int colType,
    int colSize, Object colDefault, boolean colIsNullable, boolean colIsPrimaryKey) {

    // In the short form, decimal digits and radix are 0 and there is no column comment.
    this(colName, tableInfo, colType, colSize, 0, 0, null,
    colDefault, colIsNullable, colIsPrimaryKey);
  }


  /**
  * Returns a table column name.
  * @return a table column name.
  */
  public String getName() {

    return this.name;
  }


  /**
  * Returns a table to which the column belongs, <code>null</code> if any.
  * @return a table to which the column belongs, <code>null</code> if any.
  */
  public NdDbTableInfo getTableInfo() {

    return this.tableInfo;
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
  * Returns a comment of the column.
  * @return a comment of the column.
  */
  public String getColInfo() {

    return this.colInfo;
  }


  /**
  * Returns a default of the column.
  * @return a default of the column.
  */
  public Object getColDefault() {

    return this.colDefault;
  }


  /**
  * Returns true is the column is nullable, false otherwise.
  * @return true is the column is nullable, false otherwise.
  */
  public boolean getColIsNullable() {

    return this.colIsNullable;
  }


  /**
  * Checks if the column participates in primary key.
  * @return true if the column participates in primary key, false otherwise.
  */
  public boolean getColIsPrimaryKey() {

    return this.colIsPrimaryKey;
  }


  /**
  * Converts a table column to string.
  * @return table column description as string.
  */
  public String toString() {

    StringBuffer result = new StringBuffer();
    result.append("Name: " + this.getName() + ", ");
    result.append("Type: " + this.getColType() + ", ");
    result.append("Size: " + this.getColSize() + ", ");
    result.append("Is nullable: " + this.getColIsNullable());
    return result.toString();
  }


  /**
  * Returns the name of the column type.
  * @return the name of the column type.
  */
  public String getColTypeName() {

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
  * Returns the column default if set, otherwise an empty value of the column
  * type for a non-nullable column, <code>null</code> otherwise.
  */
  Object createDefaultValue() {

    Object result = null;

    // An explicit default wins, whether or not the column is nullable.
    if (this.colDefault != null) {

      result = this.colDefault;
    }
    else if (!this.colIsNullable) {

      // Only a non-nullable column with no default gets a zero value. Type codes not listed below
      // leave the result null.
      switch (this.colType) {

        case Types.CHAR:
        case Types.VARCHAR:
        case Types.LONGVARCHAR:
          // new String("") returns a distinct instance on each call.
          result = new String("");
          break;

        case Types.NUMERIC:
        case Types.DECIMAL:
          // Built from a double, so this gives zero with scale 0.
          result = new BigDecimal(0.0);
          break;

        case Types.INTEGER:
        case Types.SMALLINT:
        case Types.TINYINT:
          // TINYINT and SMALLINT share Integer with INTEGER, so callers must not expect Short or
          // Byte.
          result = new Integer(0);
          break;
          
        case Types.BIGINT:
          result = new Long(0);
          break;
          
        case Types.REAL:
          result = new Float(0);
          break;
        
        case Types.DOUBLE:
        case Types.FLOAT:
          result = new Double(0);
          break;
          
        case Types.BIT:
          result = new Boolean(false);
          break;

        case Types.BINARY:
        case Types.VARBINARY:
        case Types.LONGVARBINARY:
          // A new zero-length array is created on each call, so callers never share one.
          result = new byte[0];
          break;

        case Types.DATE:
          // These deprecated java.sql constructors take the year as an offset from 1900 and a
          // zero-based month, and they use the local time zone.
          result = new Date(70, 1, 1);
          break;

        case Types.TIME: 
          // Hour, minute and second are interpreted in the local time zone.
          result = new Time(0, 0, 0);
          break;

        case Types.TIMESTAMP:
          result = new Timestamp(70, 1, 1, 0, 0, 0, 0);
          break;
      }
    }

    return result;
  }


  /**
  * Copies a table column.
  * @return a copy of the table column.
  */
  public Object clone() throws CloneNotSupportedException {

    // This is a shallow copy that shares tableInfo and the colDefault object with the original.
    NdDbTableColInfo result = (NdDbTableColInfo) super.clone();
    return result;
  }


  private String name;
  private NdDbTableInfo tableInfo;
  private int colType, colSize, colDecimalDigits, colRadix;
  private String colInfo;
  private Object colDefault;
  private boolean colIsNullable, colIsPrimaryKey;
}
