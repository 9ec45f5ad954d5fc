package com.ellelin.decmethod.type;

import com.ellelin.decmethod.Attribute;

/**
 * A category type is used to represent a category in a categorical type. 
 */
public interface CategoryType extends EnumeratedItemType
{
    /**
     * The categorical type is the enumerated type this category was created in.
     */
    public CategoricalType getCategoricalType();

    public String getDescription();

    public Attribute getAttribute(String name);
}
