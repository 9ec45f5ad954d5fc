/*
 * An item of an enumerated type, storing its owning type, its zero-based position and a label. The
 * six-argument constructor uses the name as the label. The longer one takes a separate label,
 * which EnumeratedTypeImpl.createItem fills with the item's description. getQualifiedName joins
 * the owner's name and the item's name with a dot, so item red in type Color gives Color.red.
 */
package com.ellelin.decmethod.type;

class EnumeratedItemTypeImpl
	extends TypeImpl
	implements EnumeratedItemType
{
    private final EnumeratedType type;
    private final int index;
    private String label;

    EnumeratedItemTypeImpl(TypeContext context, int sort,
                           EnumeratedType type,
                           String name, String label, int index,
                           boolean isDefined)
    {
        super(context, sort, name, isDefined);
        this.type = type;
        this.label = label;
        this.index = index;
    }

    EnumeratedItemTypeImpl(TypeContext context, int sort,
                           EnumeratedType type,
                           String name, int index, boolean isDefined)
    {
        this(context, sort, type, name, name, index, isDefined); 
    }

    public EnumeratedType getEnumeratedType()
    {
        return type;
    }

    public String getLabel()
    {
        return label;
    }

    public String getQualifiedName()
    {
        return type.getName() + "." + getName();
    }

    public int getIndex()
    {
        return index;
    }

    public String toString()
    {
        return "item " + getName() + "(" + index + ")";
    }
}
