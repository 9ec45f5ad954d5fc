package com.quarilix.objects.jdbc;

/**
 * Bound value info that also carries a name.
 */
public class NamedBoundValueInfo extends NdDbBoundValueInfo implements Cloneable
{
	/**
	 * A size of 0 is used when none is given.
	 */
	public NamedBoundValueInfo (String name, int javaTypeCode, int dbTypeCode)
	{
		this (name, javaTypeCode, dbTypeCode, 0);
	}


	public NamedBoundValueInfo (String name, int javaTypeCode, int dbTypeCode, int size)
	{
		// The bound value binds by database type, with the size as its scale; it has no Java type.
		super (dbTypeCode, size);
		this.name = name;
	}


	public String getName ()
	{
		return name;
	}


	public void setName (String newName)
	{
		name = newName;
	}


	public Object clone () throws CloneNotSupportedException
	{
		// Shallow copy; the name string is shared with the original.
		return (NamedBoundValueInfo)super.clone ();
	}

	private String name;
}
