package com.ellelin.decmethod.type;

/**
 * Implemented by <code>EnumeratedItemTypeImpl</code>.
 */
public interface EnumeratedItemType extends Type
{
    /**
     * Return the type of this enumerated item type.
     *
     * @return the type of this enumerated item type
     */
    public EnumeratedType getEnumeratedType();

    /**
     * Returns the index of this enumerated item type. Each element
     * of a collection of enumerated item types is assigned a
     * consecutive integer index, starting from zero, by the order in
     * which the type is declared with the declaration of the first
     * element.
     *
     * @return the index of this enumerated item type
     */
    public int getIndex();

    /**
     * Returns the name of this enumerated item type.
     */
    public String getName();
    
    /**
     * Returns the label of this enumerated item type.
     */
    public String getLabel();

}
