/*
 * Holds one mapped row as an array of column values, in the owning map class's column order. It
 * also keeps a copy of the values taken before the first change, and one default value per column.
 * Construction copies the supplied JDBC values and fills any remaining columns with defaults made
 * by each column's metadata. Setters turn a normal row into a modified one, and delete and insert
 * go through the owning map class's cache. Custom serialization writes the three arrays before the
 * default fields, and on reading takes the owner from the stream when the stream provides one.
 */
package com.quarilix.objects.jdbc;

import com.quarilix.objects.dotnet.NdDotNETLib;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class NdDbMapObject implements Serializable, Cloneable
  {
    public static final int STATE_NORMAL = 0;
    public static final int STATE_MODIFIED = 1;
    public static final int STATE_NEW = 2;
    public static final int STATE_DELETED = 3;
    public static final int STATE_UNKNOWN = 3;

    static final long serialVersionUID = -4943423260864724752L;

    /**
     * The owner supplies the column count, the per-column metadata and the name-to-index lookup.
     * It is transient, and readObject restores it only when the input stream implements
     * NdDbMapClassI.
     */
    private transient NdDbMapClass dbMapClass;
    private transient Object[] values;
    private transient Object[] originalValues;
    private transient Object[] defaultValues;
    /**
     * Starts as STATE_UNKNOWN. setMapColValue moves only STATE_NORMAL to STATE_MODIFIED, and
     * setUpdated puts the row back to STATE_NORMAL.
     */
    private int state;

    /**
     * Stays -1 until setSerialNumber gives it a value.
     */
    private long serialNumber;

    /**
     * jdbcValues may be null, in which case every column takes its default. It may also be shorter
     * than the column count, but it must not be longer, because the copy loop writes by the source
     * length.
     */
    NdDbMapObject(NdDbMapClass ownerDbMapClass, Object[] jdbcValues)
      {
        dbMapClass = ownerDbMapClass;
        initValues(jdbcValues);

        state = STATE_UNKNOWN;
        serialNumber = -1;
      }

    NdDbMapObject(NdDbMapClass ownerDbMapClass)
      {
        this(ownerDbMapClass, null);
      }

    public NdDbMapClass getDbMapClass()
      {
        return dbMapClass;
      }

    public int getState()
      {
        return state;
      }

    void setState(int newState)
      {
        state = newState;
      }

    /**
     * The row is removed from the owner's cache before its state is marked deleted.
     * changedClassKey may be null, as the no-argument overload passes.
     */
    public void delete(NdDbMapClassKey changedClassKey)
      {
        dbMapClass.deleteObjectFromCache(changedClassKey, this);
        state = STATE_DELETED;
      }

    public void delete()
      {
        delete(null);
      }

    /**
     * Adds the row to the owner's cache under the given key; the row's state is not changed here.
     */
    public void insert(NdDbMapClassKey changedClassKey, NdDbMapPrimaryKey primaryKey)
      {
        dbMapClass.insertObjectIntoCache(changedClassKey, this, primaryKey);
      }

    public void insert(NdDbMapPrimaryKey primaryKey)
      {
        insert(null, primaryKey);
      }

    public void setUpdated()
      {
        state = STATE_NORMAL;
      }

    /**
     * Builds one default per database column, each created by that column's metadata, in column
     * order.
     */
    private void initDefaultValues()
      {
        int nDbCols = dbMapClass.getNumDbCols();
        defaultValues = new Object[nDbCols];

        for (int i = 0 ; i < nDbCols ; i++)
          {
            NdDbTableColInfo colInfo = dbMapClass.getNthDbColInfo(i);
            defaultValues[i] = colInfo.createDefaultValue();
          }
      }

    /**
     * Example: with 5 columns and 3 JDBC values, slots 0 to 2 take the JDBC values and slots 3 and
     * 4 take the defaults; with null, all five slots come from the defaults.
     */
    private void initValues(Object[] jdbcValues)
      {
        int nDbCols = dbMapClass.getNumDbCols();
        values = new Object[nDbCols];

        // Defaults are built only when not yet present, so they are created once and reused.
        if (defaultValues == null)
          initDefaultValues();

        Object[] srcValues = jdbcValues == null ? defaultValues : jdbcValues;
        for (int i = 0 ; i < srcValues.length ; i++)
          values[i] = srcValues[i];

        for (int i = srcValues.length ; i < nDbCols ; i++)
          values[i] = defaultValues[i];
      }

    /**
     * The snapshot is taken only once, and later calls leave it alone. It therefore keeps the
     * values as they stood before the first change. The copy is element by element, so both arrays
     * point to the same value objects.
     */
    private void saveOriginalValues()
      {
        if (originalValues == null)
          {
            originalValues = new Object[values.length];
            for (int i = 0 ; i < values.length ; i++)
              originalValues[i] = values[i];
          }
      }

    public Object getMapColValue(int mapColIndex)
      {
        return values[mapColIndex];
      }

    public Object getMapColValue(String mapColName)
      {
        return getMapColValue(dbMapClass.getMapColIndex(mapColName));
      }

    /**
     * The snapshot is taken here as well, so reading an original value before any change returns
     * the current value. It is taken only when the owner has useOriginalValues turned on.
     */
    public Object getMapColOriginalValue(int mapColIndex)
      {
        if (dbMapClass.useOriginalValues())
          saveOriginalValues();

        return originalValues[mapColIndex];
      }

    public Object getMapColOriginalValue(String mapColName)
      {
        if (dbMapClass.useOriginalValues())
          saveOriginalValues();

        return getMapColOriginalValue(dbMapClass.getMapColIndex(mapColName));
      }

    /**
     * The snapshot has to be taken before the slot is overwritten so that it records the value
     * from before this first change. Rows in the NEW or DELETED state keep their state.
     */
    public void setMapColValue(int mapColIndex, Object value)
      {
        if (dbMapClass.useOriginalValues())
          saveOriginalValues();

        values[mapColIndex] = value;

        if (state == STATE_NORMAL)
          state = STATE_MODIFIED;
      }

    public void setMapColValue(String mapColName, Object value)
      {
        setMapColValue(dbMapClass.getMapColIndex(mapColName), value);
      }

    public void setMapColValue(NdDbMapColInfo mapColInfo, Object value)
      {
        setMapColValue(dbMapClass.getMapColIndex(mapColInfo.getMapColName()), value);
      }

    /**
     * Produces text such as "State = 1 Values = a, b, c" by calling toString on each value, so
     * every value must be non-null.
     */
    public String dump()
      {
        String dumpstring = "State = " + state + " Values = ";

        int nDbCols = dbMapClass.getNumDbCols();
        for (int i = 0 ; i < nDbCols ; i++)
          {
            dumpstring += values[i].toString();

            if (i < nDbCols - 1)
              dumpstring += ", ";
          }

        return dumpstring;
      }

    long getSerialNumber()
    {
        return serialNumber;
    }

    public void setSerialNumber(long num)
    {
        serialNumber = num;
    }

    /**
     * The arrays are new, but their elements are shared with the original, and super.clone shares
     * the owner reference as well. Changing a slot in the clone does not affect the original, but
     * a mutable value object changed through either one is seen by both.
     */
    @Override
    public Object clone() throws CloneNotSupportedException
      {
        NdDbMapObject newClassObject = (NdDbMapObject) super.clone();

        if (values != null)
          {
            newClassObject.values = new Object[values.length];
            for (int i = 0 ; i < values.length ; i++)
              newClassObject.values[i] = values[i];
          }

        if (originalValues != null)
          {
            newClassObject.originalValues = new Object[originalValues.length];
            for (int i = 0 ; i < originalValues.length ; i++)
              newClassObject.originalValues[i] = originalValues[i];
          }

        if (defaultValues != null)
          {
            newClassObject.defaultValues = new Object[defaultValues.length];
            for (int i = 0 ; i < defaultValues.length ; i++)
              newClassObject.defaultValues[i] = defaultValues[i];
          }

        return newClassObject;
      }

    /**
     * Reads in the same order writeObject writes: values, then original values, then default
     * values, and after them the default fields such as state and serialNumber.
     */
    private void readObject(ObjectInputStream s)
            throws IOException, ClassNotFoundException
      {
        // If the stream does not implement NdDbMapClassI, dbMapClass stays null after
        // deserialization.
        if (s instanceof NdDbMapClassI)
          {
            dbMapClass = ((NdDbMapClassI) s).getDbMapClass();
          }

        values = (Object[]) NdDotNETLib.readObjectHelper(s);
        originalValues = (Object[]) NdDotNETLib.readObjectHelper(s);
        defaultValues = (Object[]) NdDotNETLib.readObjectHelper(s);

        NdDotNETLib.defaultReadObjectHelper(s, this);
      }

    /**
     * The three arrays are transient, so they are written explicitly before the default fields;
     * this order must match readObject.
     */
    private void writeObject(ObjectOutputStream s)
            throws IOException
      {
        NdDotNETLib.writeObjectHelper(s, values);
        NdDotNETLib.writeObjectHelper(s, originalValues);
        NdDotNETLib.writeObjectHelper(s, defaultValues);

        NdDotNETLib.defaultWriteObjectHelper(s, this);
      }
}
