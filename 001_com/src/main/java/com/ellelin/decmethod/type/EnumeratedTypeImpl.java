/*
 * An enumerated type that keeps its items in two views: a list ordered by index and a map from
 * name to item. createItem appends to both and takes the list size as the new index, so indexes
 * run 0, 1, 2 in creation order. createItem itself does not reject duplicate names;
 * DefaultTypeContext calls findItem first.
 */
package com.ellelin.decmethod.type;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class EnumeratedTypeImpl extends TypeImpl implements EnumeratedType
{
    /**
     * List position must equal each item's index, which holds because items are only appended.
     */
    protected final List _items = new ArrayList();
    /**
     * Must be updated together with the list so that findItem and getItems see the same items.
     */
    protected final Map _name2Item = new HashMap();

    protected EnumeratedTypeImpl(TypeContext context, int sort,
                                 String name, boolean isDefined)
    {
        // The sort argument is passed on, so subclasses such as categorical types report their
        // own sort.
        super(context, sort, name, isDefined);
    }

    EnumeratedTypeImpl(TypeContext context, String name, boolean isDefined)
    {
        this(context, SORT_ENUMERATED, name, isDefined);
    }

    EnumeratedItemType createItem(String itemName, String description, boolean isDefined)
    {
        TypeContext context = _context;
        EnumeratedItemTypeImpl item =
            new EnumeratedItemTypeImpl(context, SORT_ENUMERATED_ITEM, this, itemName, description,
                                       _items.size(), isDefined);
        _items.add(item);
        _name2Item.put(itemName, item);
        return item;
    }

    public List getItems()
    {
        // Callers get a read-only view that still reflects items added later.
        return Collections.unmodifiableList(_items);
    }

    public EnumeratedItemType findItem(String name)
    {
        return (EnumeratedItemType) _name2Item.get(name);
    }
}
