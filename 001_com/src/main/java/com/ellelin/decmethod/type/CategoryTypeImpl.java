/*
 * Models a category inside one categorical type, carrying its index, a description and a map of
 * attributes by name. The inherited constructor is used without a separate label, so the
 * category's label equals its name. getCategoricalType can cast the stored owner because the
 * constructor only accepts a CategoricalType. getAttribute returns null for any name not in the
 * map, and the map starts empty.
 */
package com.ellelin.decmethod.type;

import com.ellelin.decmethod.Attribute;

import java.util.HashMap;
import java.util.Map;

class CategoryTypeImpl extends EnumeratedItemTypeImpl implements CategoryType
{
    private final String description;

    protected Map _name2Attribute;

    CategoryTypeImpl(TypeContext context, CategoricalType cat, String name,
                     String description, int index, boolean isDefined)
    {
        super(context, SORT_CATEGORICAL_ITEM, cat, name, index, isDefined);
        this.description = description;
        _name2Attribute = new HashMap();
    }

    public CategoricalType getCategoricalType()
    {
        return (CategoricalType) getEnumeratedType();
    }

    public String getDescription()
    {
        return description;
    }

    public Attribute getAttribute(String attributeName)
    {
        return (Attribute) _name2Attribute.get(attributeName);
    }

    public String toString()
    {
        return "category " + getName() + "(" + getIndex() + ")";
    }
}
