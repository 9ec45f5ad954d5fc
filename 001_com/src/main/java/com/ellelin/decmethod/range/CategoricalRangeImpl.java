/*
 * Categorical range over a CategoricalType. It hands the element list to EnumeratedRangeImpl and
 * also installs it as the entity's children.
 */
package com.ellelin.decmethod.range;

import com.ellelin.decmethod.SourceLocation;
import com.ellelin.decmethod.type.CategoricalType;

import java.util.List;

public class CategoricalRangeImpl extends EnumeratedRangeImpl implements CategoricalRange {

    public CategoricalRangeImpl(CategoricalType type, List elements, SourceLocation location) {
        super(type, elements, location);
        setChildren(elements);
    }
}
