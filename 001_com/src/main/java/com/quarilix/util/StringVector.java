/*
 * A Vector of strings whose typed methods delegate to the inherited Vector operations and cast
 * results to String. Each method holds the vector's monitor, but the inherited untyped methods
 * still accept any object, so a non-String element makes the casting getters throw
 * ClassCastException.
 */
package com.quarilix.util;

import java.util.NoSuchElementException;
import java.util.Vector;

public class StringVector extends Vector
{
	public static final String revision = "$Revision$";

	private StringVector(Vector vector)
	{
	}

	public StringVector()
	{
	}

	public StringVector(int initialCapacity)
	{
		super(initialCapacity);
	}

	public StringVector(int initialCapacity, int capacityIncrement)
	{
		super(initialCapacity, capacityIncrement);
	}

	/**
	 * The array must have room for every element, else copyInto throws; a non-String element gives
	 * ArrayStoreException.
	 */
	public synchronized void copyToArray(String[] array)
	{
		copyInto(array);
	}

	public synchronized StringEnumerator getElements()
	{
		return new StringEnumerator(this.elements());
	}

	public synchronized boolean containsString(String str)
	{
		return this.contains(str);
	}

	public synchronized int indexOfString(String str)
	{
		return this.indexOf(str);
	}

	public synchronized int indexOfStringFrom(String str, int index)
	{
		return this.indexOf(str, index);
	}

	public synchronized int lastIndexOfString(String str)
	{
		return this.lastIndexOf(str);
	}

	/**
	 * Searches backward from index inclusive; an index at or past the current size throws.
	 */
	public synchronized int lastIndexOfStringFrom(String str, int index)
	{
		return this.lastIndexOf(str, index);
	}

	public synchronized String getStringAt(int index)
		throws ArrayIndexOutOfBoundsException
	{
		return (String)this.elementAt(index);
	}

	/**
	 * On an empty vector this throws NoSuchElementException rather than returning null.
	 */
	public synchronized String firstString()
		throws NoSuchElementException
	{
		return (String)this.firstElement();
	}

	public synchronized String lastString()
		throws NoSuchElementException
	{
		return (String)this.lastElement();
	}

	public synchronized void setStringAt(String str, int index)
		throws ArrayIndexOutOfBoundsException
	{
		this.setElementAt(str, index);
	}

	public synchronized void removeStringAt(int index)
		throws ArrayIndexOutOfBoundsException
	{
		this.removeElementAt(index);
	}

	public synchronized void insertStringAt(String str, int index)
		throws ArrayIndexOutOfBoundsException
	{
		this.insertElementAt(str, index);
	}

	public synchronized void addString(String str)
	{
		this.addElement(str);
	}
	
	/**
	 * Removes only the first element equal to str and returns false if none matches.
	 */
	public synchronized boolean removeString(String str)
	{
		return this.removeElement(str);
	}
}
