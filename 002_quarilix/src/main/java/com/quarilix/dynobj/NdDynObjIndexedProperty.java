/*
 * Describes a dynamic-object property that also records an element count, and counts that length
 * in equality.
 */
package com.quarilix.dynobj;

public class NdDynObjIndexedProperty
    extends NdDynObjProperty
{
    private int length;

    public NdDynObjIndexedProperty(int type, String name, int length)
    {
        super(type, name);
        this.length = length;
    }

    public NdDynObjIndexedProperty(String dynObjClassName, String name, int length)
    {
        super(dynObjClassName, name);
        this.length = length;
    }

    public int getLength()
    {
        return length;
    }

    /**
     * Equal only to another indexed property that the base comparison accepts and whose length
     * matches; the factory's lookups rely on this by always using a length of 0.
     */
    public boolean equals(Object obj)
    {
        if(!(obj instanceof NdDynObjIndexedProperty))
            return false;
        NdDynObjIndexedProperty IdnoProperty = (NdDynObjIndexedProperty) obj;
        if(!super.equals(IdnoProperty))
            return false;
        if(length != IdnoProperty.length)
            return false;
        return true;
    }
}
