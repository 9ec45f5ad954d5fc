/*
 * Presents one level of a nested array as an indexed collection, with depth naming the level. The
 * dimensions and element-type arrays describe every level and are shared, not copied, by all views
 * derived through elementAt.
 */
package com.quarilix.objects.java;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.util.NdBaseObject;

public class NestedArrayView
    extends NdNativeIndexedCollectionBase
{
    private int[] dimensions;
    private int[] elementTypes;
    private int depth;
    public NestedArrayView(Object collection, int depth, int[] dimensions, int[] elementTypes)
    {
        super(collection);
        this.depth = depth;
        this.dimensions = dimensions;
        this.elementTypes = elementTypes;
    }
    public boolean equals(Object p)
    {
        boolean ret = false;
        if (p instanceof NestedArrayView)
        {
            ret = (NdBaseObject.areEqual(getJavaArray(), 
                        ((NestedArrayView)p).getJavaArray()));
        }
        else
        {
            ret = (NdBaseObject.areEqual(getJavaArray(), p));
        }
        return ret;
    }
    public int hashCode()
    {
        return getJavaArray().hashCode();
    }
    public Object elementAt(int index)
    {
        Object ret = NdDotNETLib.getArrayReflectorForArray(getJavaArray())
                        .getElement(getJavaArray(), index);
        // Wraps a non-null element in a deeper view only while two or more levels remain: with
        // three dimensions, depth 1 yields a depth-2 view, and depth 2 returns the raw element.
        if ((ret != null) && (dimensions.length - depth > 1))
            ret = new NestedArrayView(ret, depth + 1, dimensions, elementTypes);
        return ret;
    }
    public int getCurrentElementType()
    {
        return elementTypes[depth];
    }
    public int[] getElementTypes()
    {
        // Returns the types from this level down; at depth 1 of three levels there are two
        // entries.
        int len = elementTypes.length - depth;
        int[] ret = new int[len];
        System.arraycopy(elementTypes, depth, ret, 0, len);
        return ret;
    }
    public int[] getDimensions()
    {
        int len = dimensions.length - depth;
        int[] ret = new int[len];
        System.arraycopy(dimensions, depth, ret, 0, len);
        return ret;
    }
}
