/*
 * Holds the value type and argument type codes for a replaced collection feature, plus a forced
 * flag and a name-special flag. The argument types are copied at construction, and only
 * nameSpecial has a setter, which is package-private.
 */
package com.quarilix.objects.java;

public class ReplaceFeatureDescriptor implements NdCollectionFeatureDescriptor
{
    private int valueType;
    private Integer[] argTypes;
    private boolean forced;
    private boolean nameSpecial;

    private void init(int valueType, Integer[] argTypes, boolean forced)
    {
        this.valueType = valueType;
        // A null array throws NullPointerException here; the copy keeps later changes to the
        // caller's array out.
        this.argTypes = new Integer[argTypes.length];
        System.arraycopy(argTypes, 0, this.argTypes, 0, argTypes.length);
        this.forced = forced;
    }
    public ReplaceFeatureDescriptor(int valueType, Integer[] argTypes, boolean forced)
    {
        init(valueType, argTypes, forced);
    }
    public ReplaceFeatureDescriptor(int valueType, Integer[] argTypes)
    {
        this(valueType, argTypes, false);
    }
    public int replaceValueType()
    {
        return valueType;
    }
    public Integer[] replaceArgTypes()
    {
        return argTypes;
    }
    public int replaceArgType(int i)
    {
        return argTypes[i];
    }
    public boolean isNameSpecial()
    {
        return nameSpecial;
    }
    void setNameSpecial(boolean p)
    {
        nameSpecial = p;
    }
    public boolean isForced()
    {
        return forced;
    }
}
