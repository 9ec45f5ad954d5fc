/*
 * Collects, in column order, the column infos of a map class that are marked as database key
 * columns, and serves them by position. The collected array is serialized, while the map class
 * reference is transient and is restored only from streams that supply it.
 */
package com.quarilix.objects.jdbc;

import com.quarilix.objects.dotnet.NdDotNETLib;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class PrimaryKeyInfo implements Serializable
{
	static final long serialVersionUID = 6394777663268726761L;


	/**
	 * mapClass must be non-null, because its class info is read right away.
	 */
	public PrimaryKeyInfo (NdDbMapClass mapClass)
	{
		this.dbMapClass = mapClass;

		initKeyColInfos ();
	}


	/**
	 * Uses two passes: the first counts the key columns to size the array exactly, and the second
	 * fills it. Example: columns id, name and code with id and code keyed give the array [id,
	 * code].
	 */
	private void initKeyColInfos ()
	{
		NdDbMapClassInfo classInfo = dbMapClass.getMapClassInfo ();

		// count the number of primary key columns
		int keyColCount = 0;
		NdDbMapColInfo[] colInfos = classInfo.getMapColInfos ();
		for (int i = 0; i < colInfos.length; i++)
		{
			if (colInfos[i].isDbColKey ())
			{
				keyColCount++;
			}
		}

		keyColInfos = new NdDbMapColInfo[keyColCount];

		int keyColNumber = 0;
		// With no key columns the array stays empty and getKeyColCount returns 0.
		if (keyColCount > 0)
		{
			// fill in the column informations for the primary keys
			for (int i = 0; i < colInfos.length; i++)
			{
				if (colInfos[i].isDbColKey ())
				{
					keyColInfos[keyColNumber++] = colInfos[i];
				}
			}
		}
	}


	public NdDbMapClass getDbMapClass2 ()
	{
		return dbMapClass;
	}


	public int getKeyColCount ()
	{
		return keyColInfos.length;
	}


	/**
	 * The valid range is 0 to getKeyColCount()-1; outside it the array throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public NdDbMapColInfo getKeyColInfo (int keyColNumber)
	{
		return keyColInfos[keyColNumber];
	}


	private void readObject (ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		if (in instanceof NdDbMapClassI)
		{
			this.dbMapClass = ((NdDbMapClassI)in).getDbMapClass ();
		}

		// keyColInfos is read back as it was stored, not recomputed from the class.
		NdDotNETLib.defaultReadObjectHelper (in, this);
	}


	private void writeObject (ObjectOutputStream out) throws IOException
	{
		NdDotNETLib.defaultWriteObjectHelper (out, this);
	}

	private transient NdDbMapClass dbMapClass;
	private NdDbMapColInfo[] keyColInfos;
}
