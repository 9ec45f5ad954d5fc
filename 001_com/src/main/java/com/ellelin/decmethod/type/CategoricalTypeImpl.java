package com.ellelin.decmethod.type;

import java.util.List;

class CategoricalTypeImpl extends EnumeratedTypeImpl implements CategoricalType
{
    /**
     * The sort passed here is stored by EnumeratedTypeImpl, so the type reports categorical.
     */
    CategoricalTypeImpl(TypeContext context, String name, boolean isDefined)
    {
        super(context, SORT_CATEGORICAL, name, isDefined);
    }

    public List getCategories()
    {
        return super.getItems();
    }

    // overrides implementation in EnumeratedTypeImpl
    CategoryType createItem(String itemName, String description, boolean isDefined)
    {
        TypeContext context = _context;
        CategoryTypeImpl item =
            new CategoryTypeImpl(context, this, itemName, description,
                                 _items.size(), isDefined);
        _items.add(item);
        _name2Item.put(itemName, item);
        return item;
    }

}
