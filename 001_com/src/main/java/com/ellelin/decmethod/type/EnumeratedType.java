package com.ellelin.decmethod.type;

import java.util.List;

/**
 * An enumerated type is similar to a Java language enum. An
 * enumerated type is composed of an indexed collection of enumerated
 * items. An enumerated item is identified by the type and index of
 * the item. An enumerated item must be an element of a single
 * enumerated type.
 */
public interface EnumeratedType extends Type
{
    /**
     * Return the enumerated items of this enumerated type in
     * increasing order of the index of each item.
     * 
     * @return an immutable, ordered collection of the enumerated items of this
     *         enumerated type
     */
    public List getItems();

    /**
     * Returns null when no item has that name.
     */
    public EnumeratedItemType findItem(String name);
}
