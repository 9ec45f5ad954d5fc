package com.ellelin.decmethod.type;

import java.util.List;

/**
 * A categorical type is a specialization of an enumerated type.
 */
public interface CategoricalType extends EnumeratedType
{
    /**
     * Returns the same items as getItems, in index order.
     */
    public List getCategories();
}
