/*
 * Describes one property of a dynamic class by type code and name; the constructor taking a class
 * name uses type code 8 and keeps that class name. Equality and hash use name and type, with type
 * 8 also comparing the class name, and copyProperty returns a shallow clone, or null if cloning is
 * refused.
 */
package com.quarilix.dynobj;

import java.io.Serializable;

/**
* NdDynObjProperty is the base class for properties in NdDynObjClass.
* 
*/
public class NdDynObjProperty implements Cloneable, Serializable
{
	private int type;				// type of the property
	private String name;
	private String dynObjClassName; // if type is DynObj, the name of that dynamic class.
	
	public NdDynObjProperty(int type, String name)
	{
		this.type = type;
		dynObjClassName = null;
		this.name = name;
	}
	
	public NdDynObjProperty(String dynObjClassName, String name)
	{
		this(8,name);
		this.dynObjClassName = dynObjClassName;
	}

	public static NdDynObjProperty copyProperty(NdDynObjProperty np)
	{
		try
		{
			return (NdDynObjProperty) np.clone();
		}
		catch (CloneNotSupportedException e)
		{
			return null;
		}
	}
	
	public int getType()
	{
		return type;
	}
	
	public String getName()
	{
		return name;
	}
	
	public String getDynObjClassName()
	{
		return dynObjClassName;
	}

	public int hashCode()
	{
		return name.hashCode() + type;
	}
	
	public boolean equals(Object o)
	{
		if (!(o instanceof NdDynObjProperty))
			return false;
		NdDynObjProperty np = (NdDynObjProperty) o;
		if (!name.equals(np.name))
			return false;
		if (type != np.type)
			return false;
		if (type == 8 
		&& !dynObjClassName.equals(np.dynObjClassName))
			return false;
		return true;
	}
}
