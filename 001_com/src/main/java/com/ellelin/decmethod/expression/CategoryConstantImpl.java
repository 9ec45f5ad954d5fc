/*
 * Represents a constant holding one category, typed by that category's categorical type and
 * ordered by the category's index.
 */
package com.ellelin.decmethod.expression;

import com.ellelin.decmethod.SourceLocation;
import com.ellelin.decmethod.type.CategoryType;
import com.ellelin.decmethod.type.TypeContext;
import com.ellelin.decmethod.util.Assert;

/**
 * A constant that maintains a category value, and that can be compared to other constants.
 *
 */
class CategoryConstantImpl extends ConstantImpl implements CategoryConstant {
    private final CategoryType value;

    public CategoryConstantImpl(TypeContext _context, CategoryType val, SourceLocation sl) {
        super(DECMETHOD_CATEGORY_CONSTANT, _context, val.getCategoricalType(), sl);
        this.value = val;
    }

    /**
     * Only indexes are compared, using explicit tests rather than subtraction; for example,
     * indexes 2 and 5 give -1, and 5 and 5 give 0. The argument's categorical type is not checked.
     */
    @Override
    public int compareTo(Object o) {
        Assert.assertTrue(o instanceof CategoryConstant);
        final long self = value.getIndex();
        final long that = ((CategoryConstant) o).getValue().getIndex();
        return self < that ? -1 : self == that ? 0 : 1;
    }

    @Override
    public CategoryType getValue() {
        return value;
    }
}
