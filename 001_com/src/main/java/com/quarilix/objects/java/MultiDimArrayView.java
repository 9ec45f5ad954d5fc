/*
 * Presents one level of a Java array of arrays as an indexed collection. depth marks which
 * dimension this view stands for. Elements above the last dimension are wrapped in a new view one
 * level deeper, which shares the same dimensions and bases arrays. getBases and getDimensions
 * answer copies of the entries from depth onward. Equality compares the underlying arrays.
 */
package com.quarilix.objects.java;

import com.quarilix.util.NdBaseObject;

import java.lang.reflect.Array;

public class MultiDimArrayView extends NdNativeIndexedCollectionBase
//-------------------------------------------------------------------------------------------
	{
	private int[] dimensions;
	private int[] bases;
	private int			depth;

	public MultiDimArrayView(Object theArray, int ndx, int[] dim, int[] base)
		{
		super(theArray);
		depth      = ndx;
		dimensions = dim;
		bases      = base;
		}
	
	public boolean equals(Object other)
	{
		boolean result;
		if(other instanceof MultiDimArrayView)
			result = NdBaseObject.areEqual(getJavaArray(), ((MultiDimArrayView) other).getJavaArray());
		else
			result = NdBaseObject.areEqual(getJavaArray(), other);
		return result;
	}
	
	public int hashCode()
		{return getJavaArray().hashCode();}

	public Object elementAt(int ndx)
		{
		Object e = Array.get(getJavaArray(), ndx);
		// Only non-null elements with another dimension below are wrapped: with three dimensions,
		// depth 1 wraps its elements, while depth 2 returns them as they are.
		if (e != null && dimensions.length - depth > 1) {
			return new MultiDimArrayView(e, depth + 1, dimensions, bases);} else return e;}
	
	public int getBase()
		{return bases[depth];}
	
	public int[] getBases()
		{
		// With bases {1,0,5} at depth 1, len is 2 and the copy is {0,5}.
		int len = bases.length - depth;
		int[] out = new int[len];
		System.arraycopy(bases, depth, out, 0, len);
		return out;
		}
	
	public int[] getDimensions()
		{
		int len = dimensions.length - depth;
		int[] out = new int[len];
		System.arraycopy(dimensions, depth, out, 0, len);
		return out;
		}
	}
