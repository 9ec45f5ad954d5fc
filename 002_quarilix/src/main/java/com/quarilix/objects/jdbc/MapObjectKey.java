/*
 * Hashtable key that identifies a mapped object by its primary key column values, or by its serial
 * number when its class has no primary key. It wraps the live object rather than a snapshot, so
 * the hash follows the object's current key values, and those must not change while the key sits
 * in a Hashtable.
 */
package com.quarilix.objects.jdbc;

import java.io.Serializable;

public class MapObjectKey implements Serializable
{
	static final long serialVersionUID = -1460307968717849640L;


	MapObjectKey (NdDbMapObject mapObject)
	{
		this.object = mapObject;
	}


	public int hashCode ()
	{
		int hashCode = 0;

		NdDbMapClass mapClass = object.getDbMapClass ();
		if (mapClass.hasPrimaryKey ())
		{
			PrimaryKeyInfo keyInfo = mapClass.getMapPrimaryKeyInfo ();
			int keyColCount = keyInfo.getKeyColCount ();
			for (int i = 0; i < keyColCount; i++)
			{
				String mapColName = keyInfo.getKeyColInfo (i).getMapColName ();
				Object keyValue = object.getMapColValue (mapColName);
				if (keyValue != null)
				{
					// Each value's hash is divided by the column count before summing, with
					// integer truncation, and nulls add nothing. Example: two key columns hashing
					// to 10 and 7 give 5 + 3 = 8.
					hashCode += (keyValue.hashCode () / keyColCount);
				}
			}
		}
		else
		{
			long serialNumber = object.getSerialNumber ();
			// The 64-bit serial is folded into an int by XOR of its high and low halves; serial 5
			// gives 5.
			hashCode = (int)(serialNumber ^ (serialNumber >> 32));
		}
		return hashCode;
	}


	public boolean equals (Object object)
	{
		if (!(object instanceof MapObjectKey))
		{
			return false;
		}

		boolean isEqual = true;

		MapObjectKey otherKey = (MapObjectKey)object;
		NdDbMapObject otherObject = otherKey.object;

		// Only this key's class decides between the primary key and the serial number; columns are
		// looked up by name in both objects.
		NdDbMapClass mapClass = this.object.getDbMapClass ();
		if (mapClass.hasPrimaryKey ())
		{
			PrimaryKeyInfo keyInfo = mapClass.getMapPrimaryKeyInfo ();
			for (int i = 0; i < keyInfo.getKeyColCount (); i++)
			{
				String mapColName = keyInfo.getKeyColInfo (i).getMapColName ();
				Object localKeyColValue = this.object.getMapColValue (mapColName);
				// Two null values in a column count as a match; a null against a non-null value
				// does not.
				Object otherKeyColValue = otherObject.getMapColValue (mapColName);

				// one is null and the other isn't
				if ((localKeyColValue != null && otherKeyColValue == null) ||
					(localKeyColValue == null && otherKeyColValue != null))
				{
					return false;
				}
				// both unequal
				else if (localKeyColValue != null && otherKeyColValue != null &&
						!localKeyColValue.equals (otherKeyColValue))
				{
					return false;
				}
			}
		}
		// no primary key, so use generated value
		else
		{
			isEqual = (this.object.getSerialNumber () == otherObject.getSerialNumber ());
		}

		return isEqual;
	}

	private NdDbMapObject object;
}
