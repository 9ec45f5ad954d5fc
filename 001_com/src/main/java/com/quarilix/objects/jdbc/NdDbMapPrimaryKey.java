/*
 * Holds the values of a map class's primary-key columns in an array sized from the owner's key
 * column info. Values are read and written either by position or by mapped column name, and a name
 * is resolved by a linear scan of the key columns. Cloning copies the value array, and
 * deserialization takes the owner from the stream when the stream provides one.
 */
package com.quarilix.objects.jdbc;

import com.quarilix.objects.dotnet.NdDotNETLib;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class NdDbMapPrimaryKey implements Serializable, Cloneable {

    /**
     * Transient; readObject restores it only from a stream that implements NdDbMapClassI.
     */
    private transient NdDbMapClass dbMapClass;
    private MapClassKeyColumns keyInfo;
    private Object[] keyValues;
    static final long serialVersionUID = 813574883801989353L;

    /**
     * The owner must be non-null. The new key starts with one null slot per key column.
     */
    public NdDbMapPrimaryKey(NdDbMapClass ownerDbMapClass) {
        dbMapClass = ownerDbMapClass;

        keyInfo = dbMapClass.getMapPrimaryKeyInfo();

        keyValues = new Object[keyInfo.getKeyColumnCount()];
    }

    NdDbMapClass getOwnerMapClass() {
        return dbMapClass;
    }

    public NdDbMapClass getDbMapClass() {
        return getOwnerMapClass();
    }

    public Object getNthKeyColValue(int n) {
        return keyValues[n];
    }

    public void setNthKeyColValue(int n, Object value) {
        keyValues[n] = value;
    }

    /**
     * Compares each key column's mapped name with colName using case-sensitive equals. Example:
     * with key columns "id" and "code", "code" gives 1, and any other name leaves count equal to
     * the column count, which throws DbException.
     */
    private int findKeyColIndex(String colName) {

        //Loop while the number of fields in the key is greater than count and the field name
        //is not the named field.
        int count = 0;
        while (count < keyInfo.getKeyColumnCount()) {
            if (keyInfo.getKeyColumn(count).getMapColName().equals(colName))
                break;

            count++;
        }


        if (count >= keyInfo.getKeyColumnCount()) {
            throw new DbException(NdStrings.format("IsNotKeyColumnOrItDoesNotExist", colName));
        }

        //the field must be this one
        return count;
    }

    public Object getNamedKeyColValue(String colName) {
        return getNthKeyColValue(findKeyColIndex(colName));
    }

    public void setNamedKeyColValue(String colName, Object value) {
        setNthKeyColValue(findKeyColIndex(colName), value);
    }

    /**
     * The value array is copied, but keyInfo and the value objects themselves are shared with the
     * original.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        NdDbMapPrimaryKey newMapPrimaryKey = (NdDbMapPrimaryKey) super.clone();

        if (keyValues != null) {
            newMapPrimaryKey.keyValues = new Object[keyValues.length];
            for (int i = 0; i < keyValues.length; i++) {
                newMapPrimaryKey.keyValues[i] = keyValues[i];
            }
        }

        return newMapPrimaryKey;
    }

    /**
     * keyInfo and keyValues come back through the default helper; the transient owner is set only
     * when the stream implements NdDbMapClassI.
     */
    private void readObject(ObjectInputStream s)
            throws IOException, ClassNotFoundException {
        if (s instanceof NdDbMapClassI) {
            dbMapClass = ((NdDbMapClassI) s).getDbMapClass();
        }

        NdDotNETLib.defaultReadObjectHelper(s, this);
    }

    private void writeObject(ObjectOutputStream s)
            throws IOException {
        NdDotNETLib.defaultWriteObjectHelper(s, this);
    }
}
