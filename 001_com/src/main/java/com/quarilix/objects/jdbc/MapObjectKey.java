package com.quarilix.objects.jdbc;

import java.io.Serializable;

/**
 * When a Map Object is stored in a Map Field, the <code>MapObjectKey</code>
 * is automatically updated to reference the <code>MapObject</code>.
 * <p> A <code>MapObjectKey</code> is also used by the client
 * library to store client-side <code>NdDbMapObject</code>
 * instances in a client-side cache.
 * <p> Applications should not call the constructor for this class.
 */
public class MapObjectKey implements Serializable {
    /*
    ** Class Methods
    */
    static final long serialVersionUID = -1460307968717849640L;

    /*
    ** Constructors
    */

    MapObjectKey(NdDbMapObject mapObject) {
        super();

        this.mapObject = mapObject;

        return;
    }

    /*
    ** BEGIN API FUNCTIONS
    */

    /**
     * Generates the hash code for a persistent
     * <code>MapObjectKey</code>. This method is called on the client by the
     * Blaze Objects Java client API.
     */
    public int hashCode() {
        // Must agree with equals: both use the primary key columns when the map class has any,
        // otherwise the serial number.
        int hashCode = 0;

        NdDbMapClass mapClass = mapObject.getDbMapClass();
        if (mapClass.hasPrimaryKey()) {
            MapClassKeyColumns keyColumns = mapClass.getMapPrimaryKeyInfo();
            int nKeyColumns = keyColumns.getKeyColumnCount();
            for (int i = 0; i < nKeyColumns; i++) {
                String fieldName = keyColumns.getKeyColumn(i).getMapColName();
                Object objectValue = mapObject.getMapColValue(fieldName);
                if (objectValue != null)
                    hashCode += objectValue.hashCode() / nKeyColumns;
            }
        } else { // Hash on Serial Number Value
            long serialNumber = mapObject.getSerialNumber();
            // Folds the high 32 bits into the low ones as Long.hashCode does; serial 0x100000001
            // gives 0.
            hashCode = (int) (serialNumber ^ (serialNumber >> 32));
        }

        return hashCode;
    }

    /**
     * Compares two <code>MapObjectKey</code> instances
     * for equality. This method is called on the client by the Blaze Objects
     * Java client API.
     * <ul>
     * <li>1) If the object is not an instance of
     * <code>MapObjectKey</code> , return false.
     * <li>2) Return true if all persistent primary key fields are equal in this
     * <code>MapObjectKey</code> , false otherwise. Without a primary key, the
     * serial numbers are compared.
     * </ul>
     */
    public boolean equals(Object object) {
        boolean isEqual = true;

        // 1
        if (!(object instanceof MapObjectKey)) {
            isEqual = false;
        } else {
            // 2 ) Compare Primary Keys
            MapObjectKey otherKey = (MapObjectKey) object;
            NdDbMapObject otherMapObject = otherKey.mapObject;
            // The key columns come from this object's map class only; the other object is assumed
            // to have the same fields.
            NdDbMapClass mapClass = mapObject.getDbMapClass();
            if (mapClass.hasPrimaryKey()) {
                MapClassKeyColumns keyColumns = mapClass.getMapPrimaryKeyInfo();
                int nKeyColumns = keyColumns.getKeyColumnCount();
                for (int i = 0; i < nKeyColumns; i++) {
                    String fieldName = keyColumns.getKeyColumn(i).getMapColName();
                    Object objectValue1 = mapObject.getMapColValue(fieldName);
                    Object objectValue2 = otherMapObject.getMapColValue(fieldName);
                    // Two nulls in the same column count as equal; a null paired with a value does
                    // not.
                    if (objectValue1 != null) {
                        if (objectValue2 == null)
                            isEqual = false;
                        else if (!objectValue1.equals(objectValue2))
                            isEqual = false;
                    } else if (objectValue2 != null)
                        isEqual = false;
                    // Stops at the first differing key column because the result cannot change
                    // after that.
                    if (!isEqual)
                        break;
                }
            } else { // Compare Serial Number Values
                long serialNumber1 = mapObject.getSerialNumber();
                long serialNumber2 = otherMapObject.getSerialNumber();
                if (serialNumber1 != serialNumber2)
                    isEqual = false;
            }
        }

        return isEqual;
    }

    /*
    ** END API FUNCTIONS
    */

    private NdDbMapObject mapObject;
}
