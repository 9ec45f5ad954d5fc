/*
 * Collects, at construction, the key columns of a map class in their original column order and
 * serves them by index. The map class is transient: on deserialization it is taken from the stream
 * when the stream supplies one, while the key column array is read back from the stream.
 */
package com.quarilix.objects.jdbc;

import com.quarilix.objects.dotnet.NdDotNETLib;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class MapClassKeyColumns
	implements Serializable
{

	public MapClassKeyColumns(NdDbMapClass mapClass)
	{
		this.mapClass = mapClass;
		collectKeyColumns();
	}

	/**
	 * Two passes: the first counts key columns to size the array, the second fills it. For columns
	 * [key, data, key], the array holds the first and third.
	 */
	private void collectKeyColumns()
	{
		NdDbMapClassInfo mapClassInfo = mapClass.getMapClassInfo();
		int keyCount = 0;
		NdDbMapColInfo mapColInfos[] = mapClassInfo.getMapColInfos();
		int col = 0;
		do
		{
			if(col >= mapColInfos.length)
				break;
			if(mapColInfos[col].isDbColKey())
				keyCount++;
			col++;
		} while(true);
		// With no key columns the array is empty, so getKeyColumnCount returns 0.
		keyColumns = new NdDbMapColInfo[keyCount];
		if(keyCount > 0)
		{
			col = 0;
			int keyCol = 0;
			do
			{
				if(col >= mapColInfos.length)
					break;
				if(mapColInfos[col].isDbColKey())
					keyColumns[keyCol++] = mapColInfos[col];
				col++;
			} while(true);
		}
	}

	public NdDbMapClass getMapClass()
	{
		return mapClass;
	}

	public int getKeyColumnCount()
	{
		return keyColumns.length;
	}

	public NdDbMapColInfo getKeyColumn(int index)
	{
		return keyColumns[index];
	}

	private void readObject(ObjectInputStream in)
		throws IOException, ClassNotFoundException
	{
		// Otherwise mapClass stays null after reading.
		if(in instanceof NdDbMapClassI)
			mapClass = ((NdDbMapClassI)in).getDbMapClass();
		NdDotNETLib.defaultReadObjectHelper(in, this);
	}

	private void writeObject(ObjectOutputStream out)
		throws IOException
	{
		NdDotNETLib.defaultWriteObjectHelper(out, this);
	}

	static final long serialVersionUID = 6394777663268726761L;
	private transient NdDbMapClass mapClass;
	private NdDbMapColInfo keyColumns[];
}
